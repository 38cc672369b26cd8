/*
 * Car-mode screen with large rows for play/pause, voice search, recents, favourites, share and
 * exit, which reads and drives playback state kept in static fields of Radio_Service,
 * Player_Activity and Constant. onCreate binds the views and disables voice search when no speech
 * recognizer activity resolves. It also registers a receiver that redraws the play row whenever
 * another screen broadcasts RECIEVER_PLAY_REFRESH. Play/pause flips Player_Activity.play and sends
 * ACTION_PLAY_STICKING to the services, and voice results are forwarded to SearchActivity. Leaving
 * through back or the exit row sends two broadcasts so the main and player screens can react.
 */
package com.app.iloveradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;

import java.util.List;

public class CarModeActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout lin_search, lin_recents, lin_recommend, lin_share;
    private RelativeLayout lin_playpause, rel_exitmode;
    private TextView txt_radioname, txt_catname, txt_selectradio;
    private ImageView img_playpause;
    protected static final int RESULT_SPEECH = 1;
    Play_Reciever_Refresh reciever_refresh;
    /**
     * Action that other screens broadcast after changing station or play state; FaviorateActivity
     * sends it right after starting a new stream.
     */
    public static String RECIEVER_PLAY_REFRESH = "com.app.radioespana.play.refresh";
    /**
     * Request code that onActivityResult matches to recognize the voice search reply.
     */
    private static final int REQUEST_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_mode);
        lin_playpause = findViewById(R.id.upperlayout);
        lin_search = findViewById(R.id.searchlayout);
        lin_recents = findViewById(R.id.recentslayout);
        lin_recommend = findViewById(R.id.favouritelayout);
        lin_share = findViewById(R.id.sharelayout);
        rel_exitmode = findViewById(R.id.bottom_layout);
        txt_radioname = findViewById(R.id.radionametxt);
        txt_catname = findViewById(R.id.catname);
        img_playpause = findViewById(R.id.playpauseicon);
        txt_selectradio = findViewById(R.id.selecttxt);

        //check whether a speech recognizer is available
        PackageManager pm = getPackageManager();
        // Asks the package manager for activities that handle speech recognition; an empty list
        // means a tap on search would have nothing to launch.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            lin_search.setEnabled(false);
            Toast.makeText(this, "Recognizer not present",
                    Toast.LENGTH_LONG).show();
        }

        //player refresh-listner
        reciever_refresh = new Play_Reciever_Refresh();
        // Registered here and removed in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(reciever_refresh, new IntentFilter(RECIEVER_PLAY_REFRESH));

        // No player instance means no station has been chosen yet, so the play row is disabled and
        // its taps never reach the exoPlayer calls in onClick, and a hint to select a radio is
        // shown.
        if (Radio_Service.exoPlayer == null) {
            lin_playpause.setEnabled(false);
            txt_selectradio.setVisibility(View.VISIBLE);
        } else {
            lin_playpause.setEnabled(true);
            txt_selectradio.setVisibility(View.GONE);
        }
        // The icon mirrors the shared flag: pause while playing, play while stopped.
        if (Player_Activity.play) {
            img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_grey));
        } else if (!Player_Activity.play) {
            img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_grey));
        }
        // Only the station name is set here; the category line is filled by the refresh receiver.
        txt_radioname.setText(Constant.radio_name);
        lin_playpause.setOnClickListener(this);
        lin_search.setOnClickListener(this);
        lin_recents.setOnClickListener(this);
        lin_recommend.setOnClickListener(this);
        lin_share.setOnClickListener(this);
        rel_exitmode.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells the main screen and the player screen that car mode is closing; their receivers
        // are declared in those classes.
        sendBroadcast(new Intent(MainActivity.RECIEVER_PLAYER_CARMODE));
        sendBroadcast(new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO));
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(reciever_refresh);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_layout:
                onBackPressed();
                break;
            case R.id.upperlayout:
                // Stopping halts the player directly, clears the shared flag, then starts
                // Notification_Service twice, first with no action and then with
                // ACTION_PLAY_STICKING.
                if (Player_Activity.play) {
                    Radio_Service.exoPlayer.stop();
                    Player_Activity.play = false;
                    img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_grey));

                    startService(new Intent(this, Notification_Service.class));


                    Intent serviceIntent = new Intent(getApplicationContext(), Notification_Service.class);
                    serviceIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(serviceIntent);
                } else if (!Player_Activity.play) {
                    Player_Activity.play = true;
                    img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_grey));

                    Intent playerIntent = new Intent(getApplicationContext(), Radio_Service.class);
                    playerIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(playerIntent);

                    Intent serviceIntent = new Intent(getApplicationContext(), Notification_Service.class);
                    serviceIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(serviceIntent);
                }
                break;
            case R.id.searchlayout:
                startVoiceRecognitionActivity();
                break;
            case R.id.sharelayout:
                share();
                break;
            case R.id.recentslayout:
                Intent ii = new Intent(CarModeActivity.this, RecentActivity.class);
                startActivity(ii);
                break;
            case R.id.favouritelayout:
                Intent i = new Intent(CarModeActivity.this, FaviorateActivity.class);
                startActivity(i);
                break;
        }
    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits spoken station names rather than short command phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Search...");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to this screen's own request is handled; a cancelled recognizer
        // returns another result code and nothing is launched.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer lists matches in decreasing confidence, so the first one becomes the
            // query, and the "carmode" action extra tells SearchActivity where it came from.
            String voicetext = matches.get(0);
            Intent i = new Intent(CarModeActivity.this, SearchActivity.class);
            i.putExtra("action", "carmode");
            i.putExtra("voicesearch", voicetext);
            startActivity(i);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void share() {
        // Share the link to other
        String shareBody;
        // Falls back to a generic sentence when no station has been played yet and radio_name is
        // still null.
        if (Constant.radio_name != null) {
            shareBody = "Estoy escuchando " + Constant.radio_name + " through " + getString(R.string.app_name) + ", descargar el app en: https://play.google.com/store/apps/details?id=" + getPackageName();
        } else {
            shareBody = "Estoy escuchando la radio através " + getString(R.string.app_name) + ", descargar el app en: https://play.google.com/store/apps/details?id=" + getPackageName();
        }
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Compartir en…"));
    }

    /**
     * Non-static inner class so it can reach this activity's views; it repeats onCreate's state
     * sync and also fills the category name from Constant.category_Name.
     */
    public class Play_Reciever_Refresh extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Radio_Service.exoPlayer == null) {
                lin_playpause.setEnabled(false);
                txt_selectradio.setVisibility(View.VISIBLE);
            } else {
                lin_playpause.setEnabled(true);
                txt_selectradio.setVisibility(View.GONE);
            }

            if (Player_Activity.play) {
                img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_grey));
            } else if (!Player_Activity.play) {
                img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_grey));
            }
            txt_radioname.setText(Constant.radio_name);
            txt_catname.setText(Constant.category_Name);
        }
    }
}

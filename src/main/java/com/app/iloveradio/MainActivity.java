/*
 * Hosts the app's main screen: a tabbed pager of fragments, a navigation drawer, a banner and an
 * optional interstitial ad, and a bottom mini-player bar that mirrors playback. Playback is driven
 * through the static Radio_Service.exoPlayer and the shared Player_Activity.play flag, and by
 * starting Radio_Service and Notification_Service with play or pause actions. Seven inner
 * receivers are registered in onCreate and unregistered in onDestroy. They react to broadcasts
 * from the player, the notification buttons and the pager listener, and refresh the bar or change
 * tab. A phone-state listener stops the player while a call rings or is active and restarts it
 * when the line goes idle.
 */
package com.app.iloveradio;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.iloveradio.fragments.FavoritasFragment;
import com.app.iloveradio.fragments.HomeFragment;
import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.fragments.RecentsFragment;
import com.app.iloveradio.fragments.RecordingFragment;
import com.app.iloveradio.utils.Constant;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on the toolbar icons, the play/pause image and the bottom bar all arrive in the single
 * onClick, which dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the inner receivers and the pager listener can show or hide the mini-player bar;
     * it is reassigned on every onCreate to the view of the newest instance.
     */
    public static RelativeLayout rel_bottom;
    /**
     * Page indexes are fixed by SetPager: 0 is the home page and 1 is the player page, and the
     * code below jumps to those numbers directly.
     */
    public static ViewPager viewpager;
    /**
     * Null unless the adsintersticial string resource is "true"; onBackPressed checks the same
     * resource before touching it, so the two checks must stay in step.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Each of these action strings is used as the filter of one inner receiver, registered as not
     * exported in onCreate.
     */
    public static String RECIEVER_NOTI_SHARE = "com.app.radioespana.noti.share";
    public static String RECIEVER_NOTI_PLAYPAUSE = "com.app.radioespana.noti.playpause";
    public static String RECIEVER_NOTI_CROSS = "com.app.radioespana.noti.cross";
    public static String RECIEVER_PLAYER = "com.app.radioespana.player";
    public static String RECIEVER_PLAYER_CARMODE = "com.app.radioespana.player.carmode";
    public static String RECIEVER_PLAYER_FRESH = "com.app.radioespana.player.fresh";
    public static String RECIEVER_SCREEN = "com.app.radioespana.player.screen";
    public static int count = 1;
    Typeface custom_font;
    NavigationView navigationView;
    TabLayout tabs;
    PopupWindow pwindo_exit, pwindo_logout;
    ImageView userimageview;
    Share_Reciever reciever_share;
    PlayPause_Receiver reciever_playpause;
    Cross_Receiver reciever_cross;
    Player_Reciever reciever;
    Player_Reciever_CarMode reciever_carmode;
    Player_Reciever_Fresh reciever_fresh;
    Reciever_screen reciever_screen;
    PhoneStateListener callStateListener;
    /**
     * Set to "back" only when onBackPressed shows the interstitial; onAdClosed reads it to decide
     * whether the exit popup follows the ad, then resets it to "".
     */
    String back = "";
    /**
     * Logged-in user id from the MyPref preferences; the empty string means nobody is logged in,
     * which makes the drawer's profile and logout items show the login prompt.
     */
    String uid = "";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ImageView img_menu, img_search, img_share, img_mikeicon, img_radio, img_playpause;
    private TextView txt_songname, txt_radioname, txt_username, txt_1, txt_2;
    /**
     * These three flags start false and are only set in the request-code-200 branch; if any of
     * them is still false when the permission callback ends, the activity finishes.
     */
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    private boolean permissionToReadAccepted = false;
    /**
     * The order of this array fixes the order of grantResults in onRequestPermissionsResult.
     * READ_PHONE_STATE, the fourth entry, is not read from the results but checked again by
     * calldetect.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view lookup below must follow setContentView, and the static rel_bottom and
        // viewpager are replaced here with this instance's views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation_view);
        txt_1 = findViewById(R.id.textview1);
        txt_2 = findViewById(R.id.textview2);
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.vpPager);

        img_menu = findViewById(R.id.menuicon);
        img_search = findViewById(R.id.searchicon);
        img_share = findViewById(R.id.shareicon);
        img_mikeicon = findViewById(R.id.mikeicon);
        rel_bottom = findViewById(R.id.bottomlayout);

        img_radio = findViewById(R.id.radio_image);
        img_playpause = findViewById(R.id.playpause_image);
        txt_songname = findViewById(R.id.songname);
        txt_radioname = findViewById(R.id.radioname);

        // The drawer header is the first header view (index 0); the user name and picture live
        // inside it, not in the activity layout.
        View headerView = navigationView.getHeaderView(0);
        txt_username = headerView.findViewById(R.id.nametxtview);
        userimageview = headerView.findViewById(R.id.userimageview);

        // Runtime permissions exist from API 23; the call returns at once and the answer arrives
        // later in onRequestPermissionsResult with request code 200.
        if (Build.VERSION.SDK_INT >= 23)
            requestPermissions(permissions, 200);

        AdView mAdView = findViewById(R.id.adView);
        // The banner is loaded only when the string resource equals "true" ignoring case;
        // otherwise it is set to GONE so it takes no layout space.
        if (getResources().getString(R.string.adsbanner).equalsIgnoreCase("true")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        if (getResources().getString(R.string.adsintersticial).equalsIgnoreCase("true")) {
            // The ad is created and its first load starts here; an interstitial can be shown once
            // per load, so the listener below starts a new load after every close.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.adsintersticial_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // After a close that followed a back press, the exit popup appears and the
                    // flag is cleared; after any other close only the reload happens, so the next
                    // back press finds an ad ready if loading succeeded.
                    if (back.equalsIgnoreCase("back")) {
                        initiatePopupWindow_exit();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        back = "";
                    } else {
                        back = "";
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }

                // The remaining callbacks only delegate to the base listener and add no behaviour.
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
        }


        // All values come from the same MyPref file that logout_pref clears, so after logout each
        // of them reads back as the empty default.
        uid = getSharedPreferences("MyPref", MODE_PRIVATE).getString("id", "");

        String name = getSharedPreferences("MyPref", MODE_PRIVATE).getString("first_name", "");
        String l_name = getSharedPreferences("MyPref", MODE_PRIVATE).getString("last_name", "");
        // Despite the variable name, this holds the "image" preference, which is appended to
        // Constant.Base_URL below to load the profile picture.
        String country = getSharedPreferences("MyPref", MODE_PRIVATE).getString("image", "");

        if (uid.equalsIgnoreCase("")) {
            // With no user id the name line becomes a login link; the click opens LoginActivity
            // and finishes this activity, so Back does not return to the logged-out screen.
            txt_username.setText("Clic aquí para iniciar sesión");
            txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }
            });
        } else {
            // First and last name are joined with one space; if a name is missing the text simply
            // has a leading or trailing space.
            txt_username.setText(name + " " + l_name);
        }
        // Glide shows the microphone placeholder while loading and when the load fails, and crops
        // the result to a circle.
        Glide.with(getApplicationContext()).load(Constant.Base_URL + country).placeholder(R.drawable.microphone_icon).circleCrop().into(userimageview);

        // Seven receivers are registered from here on, one per action string; onDestroy
        // unregisters exactly these seven, so adding one here needs a matching line there.
        reciever = new Player_Reciever();
        IntentFilter filter = new IntentFilter(RECIEVER_PLAYER);
        ContextCompat.registerReceiver(this, reciever, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        reciever_carmode = new Player_Reciever_CarMode();
        IntentFilter filter_carmode = new IntentFilter(RECIEVER_PLAYER_CARMODE);
        ContextCompat.registerReceiver(this, reciever_carmode, filter_carmode, ContextCompat.RECEIVER_NOT_EXPORTED);

        reciever_fresh = new Player_Reciever_Fresh();
        IntentFilter filter_fresh = new IntentFilter(RECIEVER_PLAYER_FRESH);
        ContextCompat.registerReceiver(this, reciever_fresh, filter_fresh, ContextCompat.RECEIVER_NOT_EXPORTED);

        reciever_screen = new Reciever_screen();
        IntentFilter filter_screen = new IntentFilter(RECIEVER_SCREEN);
        ContextCompat.registerReceiver(this, reciever_screen, filter_screen, ContextCompat.RECEIVER_NOT_EXPORTED);

        reciever_share = new Share_Reciever();
        IntentFilter filter_share = new IntentFilter(RECIEVER_NOTI_SHARE);
        ContextCompat.registerReceiver(this, reciever_share, filter_share, ContextCompat.RECEIVER_NOT_EXPORTED);

        reciever_playpause = new PlayPause_Receiver();
        IntentFilter filter_playpause = new IntentFilter(RECIEVER_NOTI_PLAYPAUSE);
        ContextCompat.registerReceiver(this, reciever_playpause, filter_playpause, ContextCompat.RECEIVER_NOT_EXPORTED);

        reciever_cross = new Cross_Receiver();
        IntentFilter filter_cross = new IntentFilter(RECIEVER_NOTI_CROSS);
        ContextCompat.registerReceiver(this, reciever_cross, filter_cross, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The font is loaded from the app's assets and applied only to the two header text views.
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/staravenue.ttf");
        txt_1.setTypeface(custom_font);
        txt_2.setTypeface(custom_font);

        // The drawer and the pager are set up after all views are found, since both methods use
        // the fields assigned above.
        initNavigationDrawer();
        SetPager();

        // If READ_PHONE_STATE is not yet granted this returns without registering;
        // onRequestPermissionsResult calls it again once the user has answered.
        calldetect();
        toolbar.setTitleTextColor(Color.WHITE);

        img_menu.setOnClickListener(this);
        img_search.setOnClickListener(this);
        img_share.setOnClickListener(this);
        img_playpause.setOnClickListener(this);
        rel_bottom.setOnClickListener(this);
        img_mikeicon.setOnClickListener(this);

        // A non-null player in the service means a station was started earlier, so the bar is
        // rebuilt from the values kept in Constant; this restores it after the activity is
        // recreated.
        if (Radio_Service.exoPlayer == null) {
            rel_bottom.setVisibility(View.GONE);
        } else {
            rel_bottom.setVisibility(View.VISIBLE);
            if (Constant.song_name != null) {
                // The "Título no disponible" song name hides the song line instead of showing that
                // text; the same check appears in every receiver that refreshes the bar.
                if (Constant.song_name.equalsIgnoreCase("Título no disponible")) {
                    txt_songname.setVisibility(View.GONE);
                } else {
                    txt_songname.setText(Constant.song_name);
                }
            }
            if (Constant.radio_name != null) {
                txt_radioname.setText(Constant.radio_name);
            }
            if (Constant.radio_img != null) {
                // An OutOfMemoryError from the image load is caught and printed so the screen
                // still opens without the station image.
                try {
                    Glide.with(this).load(Constant.Base_URL + Constant.radio_img).placeholder(R.drawable.microphone_icon).into(img_radio);
                } catch (OutOfMemoryError ee) {
                    System.out.println(ee);
                }
            }
        }

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // onPageScrolled reports the left page of the scroll, repeatedly while
                    // dragging. Dragging from page 0 to page 1 reports 0 until page 1 settles;
                    // dragging from page 1 to page 2 keeps reporting 1, so the bar and banner stay
                    // hidden until page 2 is reached.
                    if (position == 1) {
                        // The hide is posted 10 ms later through a Handler created on the UI
                        // thread, so it runs after the current scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rel_bottom.setVisibility(View.GONE);
                                mAdView.setVisibility(View.GONE);
                            }
                        }, 10);
                    } else {
                        // Away from the player page the banner is made visible again, and the bar
                        // appears only when the service holds a player.
                        if (Radio_Service.exoPlayer == null) {
                            rel_bottom.setVisibility(View.GONE);
                            mAdView.setVisibility(View.VISIBLE);
                        } else {
                            rel_bottom.setVisibility(View.VISIBLE);
                            mAdView.setVisibility(View.VISIBLE);
                            if (Constant.song_name != null) {
                                if (Constant.song_name.equalsIgnoreCase("Título no disponible")) {
                                    txt_songname.setVisibility(View.GONE);
                                }
                            }
                            // Handled by Player_Reciever_Fresh in this activity, which refreshes
                            // the song line and the play/pause icon; the broadcast is sent on
                            // every scroll callback that takes this branch.
                            Intent i = new Intent(RECIEVER_PLAYER_FRESH);
                            sendBroadcast(i);
                        }
                    }
                } catch (Exception e) {
                    // Any exception during these visibility changes is printed and the scroll
                    // continues.
                    System.out.println(e);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shown when a logged-out user picks profile or logout in the drawer; unlike the header link,
     * "yes" opens LoginActivity without finishing this activity.
     */
    public void alart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Por favor ingresa primero");
        // Set the positive/yes button click listener
        builder.setPositiveButton("yes", (dialog, which) -> {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        });

        // Set the negative/no button click listener
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
        });
        // Finally, make the alert dialog using builder
        AlertDialog dialog = builder.create();
        dialog.setTitle("Alert!");
        // Display the alert dialog on app interface
        dialog.show();
    }

    /**
     * Playback is stopped while the phone rings and during a call. The player object itself is
     * kept. Nothing is registered until the phone-state permission is granted.
     */
    public void calldetect() {
        // Without the permission nothing is registered and callStateListener stays null, which is
        // how onRequestPermissionsResult and onDestroy tell whether a listener exists.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Kept in a field so onDestroy can detach it with LISTEN_NONE; the listener is created on
        // the UI thread, so its callbacks run there too.
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Stop playback while the phone rings.
                    if (Radio_Service.exoPlayer != null) {
                        Radio_Service.exoPlayer.stop();
                    }
                }

                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // Stop playback during the call.
                    if (Radio_Service.exoPlayer != null) {
                        Radio_Service.exoPlayer.stop();
                    }
                }

                // CALL_STATE_IDLE also arrives once, as soon as listen() registers. So opening
                // this screen, or granting the permission, with an existing player sends the play
                // action to both services and sets the shared play flag. After a call, playback
                // restarts through Radio_Service, because the player was stopped rather than paused.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (Radio_Service.exoPlayer != null) {
                        Player_Activity.play = true;
                        Intent intent = new Intent(getApplicationContext(), Radio_Service.class);
                        intent.setAction(Constant.ACTION_PLAY_STICKING);
                        startService(intent);
                        Intent intent1 = new Intent(getApplicationContext(), Notification_Service.class);
                        intent1.setAction(Constant.ACTION_PLAY_STICKING);
                        startService(intent1);
                    }
                }
            }
        };
        // From this call on, call-state changes reach the listener, starting with the current
        // state.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These match the seven registrations in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two lists must
        // stay matched.
        unregisterReceiver(reciever);
        unregisterReceiver(reciever_carmode);
        unregisterReceiver(reciever_fresh);
        unregisterReceiver(reciever_screen);
        unregisterReceiver(reciever_share);
        unregisterReceiver(reciever_playpause);
        unregisterReceiver(reciever_cross);
        // Only present when calldetect ran with the permission granted; LISTEN_NONE stops further
        // call-state callbacks.
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // finishAffinity also closes the other activities of this task, so leaving the main screen
        // ends the app's visible screens.
        if (Build.VERSION.SDK_INT > 16) {
            finishAffinity();
        }
        // Playback is stopped before both services are stopped and the notification is cancelled.
        // stopService picks the service by its class, so the action on these intents plays no
        // part.
        if (Radio_Service.exoPlayer != null) {
            Radio_Service.exoPlayer.stop();
        }
        Intent intent = new Intent(getApplicationContext(), Radio_Service.class);
        intent.setAction(Constant.ACTION_PAUSE_STICKING);
        stopService(intent);
        Intent intent11 = new Intent(getApplicationContext(), Notification_Service.class);
        intent11.setAction(Constant.ACTION_PAUSE_STICKING);
        stopService(intent11);
        clearNotification();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 200 is the request code used in onCreate; the existing early return covers an
            // interrupted request.
            case 200:
                // An interrupted request returns no results; it is asked again on the next start.
                if (grantResults.length == 0) return;
                // If the phone-state permission was just granted, the call listener is registered
                // now instead of waiting for the next start.
                if (callStateListener == null) calldetect();
                // The first three entries of grantResults, in the order of the permissions array,
                // feed the three flags; the fourth entry, phone state, is handled only through
                // calldetect.
                permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                permissionToReadAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                // Both branches create the same folder, Constant.DOWNLOAD_PATH followed by the app
                // name; mkdirs also creates missing parents and its result is not checked.
                if (Environment.getExternalStorageState().equals(Environment
                        .MEDIA_MOUNTED)) {
                    File sd = new File(Constant.DOWNLOAD_PATH + getResources().getString(R.string
                            .app_name));
                    if (!sd.isDirectory()) {
                        sd.mkdirs();
                    }
                } else {
                    File sd = new File(Constant.DOWNLOAD_PATH + getResources().getString(R.string
                            .app_name));
                    if (!sd.isDirectory()) {
                        sd.mkdirs();
                    }
                }
                break;
        }
        // This runs for every request code; any flag left false, including after a request code
        // other than 200, finishes the activity.
        if (!permissionToRecordAccepted) finish();
        if (!permissionToWriteAccepted) finish();
        if (!permissionToReadAccepted) finish();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menuicon:
                // The drawer is opened from the right edge, so the navigation view must sit on
                // that side in the layout.
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.searchicon:
                Intent intent = new Intent(this, SearchActivity.class);
                // The "action" extra with value "normal" is passed to SearchActivity.
                intent.putExtra("action", "normal");
                startActivity(intent);
                break;
            case R.id.bottomlayout:
                // Tapping the bar jumps to page 1, the player page; the pager listener then hides
                // the bar and the banner.
                viewpager.setCurrentItem(1);
                break;
            case R.id.playpause_image:
                // When playing, the player is stopped rather than paused and the shared flag is
                // cleared; otherwise the flag is set and both services get the play action.
                // Notification_Service is started with the play action in both branches, after the
                // flag has already changed.
                if (Player_Activity.play) {
                    Radio_Service.exoPlayer.stop();
                    Player_Activity.play = false;
                    img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_white_icon));
                    Intent intent1 = new Intent(getApplicationContext(), Notification_Service.class);
                    intent1.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(intent1);
                } else if (!Player_Activity.play) {
                    Player_Activity.play = true;
                    img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_white_icon));
                    Intent intent1 = new Intent(getApplicationContext(), Radio_Service.class);
                    intent1.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(intent1);
                    Intent intent2 = new Intent(getApplicationContext(), Notification_Service.class);
                    intent2.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(intent2);
                }
                // Sent after either branch so the player page can update its own display to match
                // the new flag.
                Intent iii = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                sendBroadcast(iii);
                break;
            case R.id.shareicon:
                share();
                break;

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed here, so the system volume does not change; instead the
        // player page's seek bar moves one step, e.g. progress 7 becomes 8 on volume up. SeekBar
        // clamps values below 0 or above its maximum.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            int progress = Player_Activity.seekbar.getProgress();
            // Increase progress by 1
            Player_Activity.seekbar.setProgress(progress + 1);
            return true;

        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            int progress = Player_Activity.seekbar.getProgress();
            // Decrease progress by 1
            Player_Activity.seekbar.setProgress(progress - 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Page order is the same in both layouts, so indexes 0 and 1 used elsewhere stay valid. With
     * the recordings resource "true" a fifth tab is added and the tabs scroll; otherwise four tabs
     * share the width.
     */
    private void SetPager() {
        if (getResources().getString(R.string.recordings).equalsIgnoreCase("true")) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFrag(new HomeFragment(), "Inicio");
            adapter.addFrag(new Player_Activity(), "Reproductor");
            adapter.addFrag(new RecentsFragment(), "Recientes");
            adapter.addFrag(new FavoritasFragment(), "Favoritos");
            adapter.addFrag(new RecordingFragment(), "Grabaciones");
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            viewpager.setAdapter(adapter);
            tabs.setupWithViewPager(viewpager);
        } else {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFrag(new HomeFragment(), "Inicio");
            adapter.addFrag(new Player_Activity(), "Reproductor");
            adapter.addFrag(new RecentsFragment(), "Recientes");
            adapter.addFrag(new FavoritasFragment(), "Favoritos");
            tabs.setTabMode(TabLayout.MODE_FIXED);
            viewpager.setAdapter(adapter);
            tabs.setupWithViewPager(viewpager);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes the activity directly; leaving
        // always goes through the exit popup, either at once or after the interstitial closes.
        if (getResources().getString(R.string.adsintersticial).equalsIgnoreCase("true")) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // The flag is set only after show(), and onAdClosed reads it to open the exit
                // popup once the ad is dismissed.
                back = "back";
            } else {
                initiatePopupWindow_exit();
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        } else {
            initiatePopupWindow_exit();
        }
    }

    private void share() {
        String appname = getString(R.string.app_name);
        String value;
        // The message names the current station when Constant.radio_name is set and falls back to
        // a generic sentence otherwise; both end with the app's store link built from the package
        // name.
        if (Constant.radio_name != null) {
            value = "Estoy escuchando " + Constant.radio_name + " através de " + appname + ", descargar el app en: https://play.google.com/store/apps/details?id=" + getPackageName();
        } else {
            value = "Estoy escuchando la radio através de " + appname + ", descargar el app en: https://play.google.com/store/apps/details?id=" + getPackageName();
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, value);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "Share on…"));
    }

    /**
     * Two parallel lists indexed by page position; addFrag is the only writer and appends to both,
     * so a title always exists for every fragment. The fragment instances are created once in
     * SetPager and returned as they are.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The transaction is posted to the UI thread, so this can be called from any thread. The
     * fragment is added on top of R.id.frame and put on the back stack, so Back removes it. A
     * failing commit, such as one after the state was saved, is logged instead of thrown.
     */
    public void CreateFragment(Fragment fragment) {
        runOnUiThread(() -> {
            try {
                getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).addToBackStack(null).commit();
                Log.e("CREATE_FRAGMENT", "CLICK");
            } catch (Exception e) {
                Log.e("ERROR_CREATE_FRAGMENT", e + "");
            }
        });

    }

    /**
     * Cancels this app's notification with id 1; it is called on every exit path so no player
     * notification remains.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    public void initNavigationDrawer() {

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Logout needs a logged-in user; without a user id the login prompt is shown
                    // instead of the confirmation popup.
                    case R.id.logout:
                        drawerLayout.closeDrawers();
                        if (uid.equalsIgnoreCase("")) {
                            alart();
                        } else {
                            initiatePopupWindow_logout();
                        }
                        break;
                    case R.id.profile:
                        if (uid.equalsIgnoreCase("")) {
                            alart();
                        } else {
                            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                        }
                        drawerLayout.closeDrawers();
                        break;

                    case R.id.home:
                        // Home only switches the pager to page 0; no new activity is started.
                        viewpager.setCurrentItem(0);
                        drawerLayout.closeDrawers();
                        break;

                    case R.id.rate:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.mas:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_apps))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_apps))));
                        }
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.carmode:
                        startActivity(new Intent(MainActivity.this, CarModeActivity.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.configure:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, Config_Activity.class));
                        break;
                }
                // Returning true marks every handled item as the selected drawer entry.
                return true;
            }
        });
        // The toggle links the toolbar's drawer icon to the drawer; syncState below sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void initiatePopupWindow_exit() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh layout and a new PopupWindow, replacing the pwindo_exit
            // reference.
            View layout = inflater.inflate(R.layout.popup_exit, findViewById(R.id.exitpopup));
            final RelativeLayout popup = layout.findViewById(R.id.exitpopup);
            // Tapping the dim background dismisses the popup and also clears the back flag set for
            // the interstitial.
            popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pwindo_exit.dismiss();
                    back = "";
                }
            });
            final LinearLayout liner = layout.findViewById(R.id.yeslayout);
            liner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "Yes" runs the full shutdown in order: notification cancelled, player
                    // stopped, both services stopped, then this activity finished.
                    pwindo_exit.dismiss();
                    clearNotification();
                    if (Radio_Service.exoPlayer != null) {
                        Radio_Service.exoPlayer.stop();
                    }
                    Intent intent = new Intent(getApplicationContext(), Radio_Service.class);
                    intent.setAction(Constant.ACTION_PAUSE_STICKING);
                    stopService(intent);
                    Intent intent1 = new Intent(getApplicationContext(), Notification_Service.class);
                    intent1.setAction(Constant.ACTION_PAUSE_STICKING);
                    stopService(intent1);
                    finish();
                }
            });
            final LinearLayout liner1 = layout.findViewById(R.id.nolayout);
            liner1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo_exit.dismiss();
                }
            });
            // Full-screen and focusable, so the popup takes touches and the Back key while shown;
            // any failure while building or showing it is only printed.
            pwindo_exit = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo_exit.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initiatePopupWindow_logout() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Built the same way as the exit popup, with its own background, yes and no handlers.
            View layout = inflater.inflate(R.layout.popup_logout, findViewById(R.id.logoutpopup));
            final RelativeLayout popup = layout.findViewById(R.id.logoutpopup);
            popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pwindo_logout.dismiss();
                }
            });
            final LinearLayout liner = layout.findViewById(R.id.yeslayout);
            liner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pwindo_logout.dismiss();
                    // "Yes" clears the stored login and leaves for the login screen; "no" and the
                    // background only dismiss.
                    logout_pref();
                }
            });
            final LinearLayout liner1 = layout.findViewById(R.id.nolayout);
            liner1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo_logout.dismiss();
                }
            });
            pwindo_logout = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo_logout.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout_pref() {
        // clear removes every key in MyPref, not just the login ones; commit writes synchronously,
        // so LoginActivity starts with empty preferences.
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        // Playback services and the notification are stopped before switching to the login screen,
        // so nothing keeps playing after logout.
        Intent intent = new Intent(getApplicationContext(), Radio_Service.class);
        intent.setAction(Constant.ACTION_PAUSE_STICKING);
        stopService(intent);
        Intent intent1 = new Intent(getApplicationContext(), Notification_Service.class);
        intent1.setAction(Constant.ACTION_PAUSE_STICKING);
        stopService(intent1);
        clearNotification();

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Does nothing until a song name is known. Station name and image come from the intent's
     * "radio_name" and "radio_img" extras, while the song comes from Constant.song_name. The song
     * line is made visible first and hidden again for the unavailable-title value.
     */
    public class Player_Reciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("-----player reciever-----");
            if (Constant.song_name != null) {
                rel_bottom.setVisibility(View.VISIBLE);
                txt_songname.setVisibility(View.VISIBLE);
                if (Constant.song_name != null) {
                    if (Constant.song_name.equalsIgnoreCase("Título no disponible")) {
                        txt_songname.setVisibility(View.GONE);
                    }
                }
                String radioname = intent.getStringExtra("radio_name");
                String radioimage = intent.getStringExtra("radio_img");
                txt_songname.setText(Constant.song_name);
                txt_radioname.setText(radioname);
                try {
                    Glide.with(MainActivity.this).load(Constant.Base_URL + radioimage).placeholder(R.drawable.microphone_icon).into(img_radio);
                } catch (OutOfMemoryError ee) {
                    System.out.println(ee);
                }
                // The icon shows pause while Player_Activity.play is true and play otherwise.
                if (Player_Activity.play) {
                    img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_white_icon));
                } else if (Player_Activity.play == false) {
                    img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_white_icon));
                }
            }
        }
    }

    /**
     * Refreshes the bar from Constant and the shared flag, with no intent extras, and then moves
     * to page 0; it acts only when the service holds a player and a song name is set.
     */
    public class Player_Reciever_CarMode extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("-----player reciever-----");
            if (Radio_Service.exoPlayer != null) {
                if (Constant.song_name != null) {
                    rel_bottom.setVisibility(View.VISIBLE);
                    if (Constant.song_name != null) {
                        if (Constant.song_name.equalsIgnoreCase("Título no disponible")) {
                            txt_songname.setVisibility(View.GONE);
                        }
                    }
                    txt_songname.setText(Constant.song_name);
                    if (Player_Activity.play) {
                        img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_white_icon));
                    } else if (Player_Activity.play == false) {
                        img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_white_icon));
                    }
                    viewpager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * The same refresh as the car-mode receiver but without changing the page; the pager listener
     * sends this while the user is away from the player page.
     */
    public class Player_Reciever_Fresh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("-----player reciever-----");
            if (Radio_Service.exoPlayer != null) {
                if (Constant.song_name != null) {
                    rel_bottom.setVisibility(View.VISIBLE);
                    if (Constant.song_name != null) {
                        if (Constant.song_name.equalsIgnoreCase("Título no disponible")) {
                            txt_songname.setVisibility(View.GONE);
                        }
                    }
                    txt_songname.setText(Constant.song_name);
                    if (Player_Activity.play) {
                        img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_white_icon));
                    } else if (Player_Activity.play == false) {
                        img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_white_icon));
                    }
                }
            }
        }
    }

    /**
     * Any broadcast with this action moves the pager to page 0.
     */
    public class Reciever_screen extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewpager.setCurrentItem(0);
        }
    }

    public class Image_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----image Event-----");
            Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // From Android 12 the platform refuses this broadcast from apps.
            if (Build.VERSION.SDK_INT < 31) context.sendBroadcast(i);
        }
    }

    /**
     * Below Android 12, ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade first so the
     * chooser is visible. The chooser is started from this activity.
     */
    public class Share_Reciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----share Event-----");
            Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // From Android 12 the platform refuses this broadcast from apps.
            if (Build.VERSION.SDK_INT < 31) context.sendBroadcast(i);
            // The share text is built here again, the same way as in share(), and the chooser is
            // started from this activity rather than the receiver's context.
            String appname = getString(R.string.app_name);
            String value;
            if (Constant.radio_name != null) {
                value = "Estoy escuchando " + Constant.radio_name + " através de " + appname + ", descargar el app en: https://play.google.com/store/apps/details?id=" + getPackageName();
            } else {
                value = "Estoy escuchando la radio através " + appname + ", descargar el app en: https://play.google.com/store/apps/details?id=" + getPackageName();
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, value);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, "Compartir en…"));
        }
    }

    /**
     * Mirrors the play/pause case in onClick, but is triggered by the notification's button: stop
     * and clear the flag, or start both services and set the flag. The bar is then shown, and both
     * the player page and CarModeActivity are told to refresh.
     */
    public class PlayPause_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value-----" + Player_Activity.play);
            if (Player_Activity.play) {
                Radio_Service.exoPlayer.stop();
                Player_Activity.play = false;
                System.out.println("----playpause Event true-----");
                Intent intent1 = new Intent(getApplicationContext(), Notification_Service.class);
                intent1.setAction(Constant.ACTION_PLAY_STICKING);
                startService(intent1);
                img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_white_icon));
            } else if (!Player_Activity.play) {
                Intent intent1 = new Intent(getApplicationContext(), Radio_Service.class);
                intent1.setAction(Constant.ACTION_PLAY_STICKING);
                startService(intent1);
                Intent intent2 = new Intent(getApplicationContext(), Notification_Service.class);
                intent2.setAction(Constant.ACTION_PLAY_STICKING);
                startService(intent2);
                Player_Activity.play = true;
                System.out.println("----playpause Event false-----");
                img_playpause.setImageDrawable(getResources().getDrawable(R.drawable.pause_white_icon));
            }
            rel_bottom.setVisibility(View.VISIBLE);
            Intent i = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
            sendBroadcast(i);
            Intent i1 = new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH);
            sendBroadcast(i1);
        }
    }

    /**
     * Handles the notification's close button: the shade is collapsed where allowed, both services
     * are stopped, the notification is cancelled, and then the process is killed.
     */
    public class Cross_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----cross Event-----");
            Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // From Android 12 the platform refuses this broadcast from apps.
            if (Build.VERSION.SDK_INT < 31) context.sendBroadcast(i);
            Intent intent2 = new Intent(getApplicationContext(), Radio_Service.class);
            intent2.setAction(Constant.ACTION_PAUSE_STICKING);
            stopService(intent2);
            Intent intent3 = new Intent(getApplicationContext(), Notification_Service.class);
            intent3.setAction(Constant.ACTION_PAUSE_STICKING);
            stopService(intent3);
            clearNotification();
            // Killing the process ends it at once, so onDestroy does not run and every static
            // value, such as the player reference and the play flag, is gone on the next launch.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            System.exit(1);
        }
    }

}

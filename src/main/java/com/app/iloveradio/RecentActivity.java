/*
 * Shows the stations kept in the recent-history store as a vertical list and plays the one the
 * user taps. A tap first passes a recording guard and an interstitial counter shared with
 * MainActivity. It then starts the radio and notification services, adds the station to the
 * recents again, stores it in shared Constant fields, broadcasts to receivers named by
 * MainActivity, CarModeActivity and Player_Activity, and closes the screen.
 */
package com.app.iloveradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.adapter.RecyclerviewFavoritesAdapter;
import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecentPreference;
import com.app.iloveradio.utils.RecyclerItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class RecentActivity extends AppCompatActivity {

    private RecyclerView gridview;
    private TextView txt_nodata;
    /**
     * Starts empty, then HistoryApi replaces it with whatever the recent store returns, which may
     * be null. Tap positions index into it, so it must stay the list the adapter was built from.
     */
    private List<Muse_Model> list1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        gridview = findViewById(R.id.favlistview1);
        txt_nodata = findViewById(R.id.nofavourite1);
        gridview.setLayoutManager(new LinearLayoutManager(RecentActivity.this));

        findViewById(R.id.lin_back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The banner is requested only when the adsbanner string resource reads "true", in any
        // letter case. Any other value hides the view and no ad is loaded.
        AdView mAdView = findViewById(R.id.adView);
        String strAds = getResources().getString(R.string.adsbanner);
        if (strAds.equalsIgnoreCase("true")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        // Loads the recents once. The list is not reloaded while this screen is open, so a station
        // added by a tap here shows only the next time it opens.
        HistoryApi();

        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), gridview, (itemView, position) -> {
            // While a recording runs, the tap only shows a toast and changes no state.
            if (Constant.isrecording) {
                Toast.makeText(getApplicationContext(), "Please stop recording first to play another station.", Toast.LENGTH_LONG).show();
            } else {
                // When the counter has reached ads_count, the tap shows the interstitial and
                // resets the counter to 1 instead of playing. With ads_count 3 and count 1, the
                // first two taps play and raise count to 2 and 3. The third shows the ad and plays
                // nothing, so the user must tap again.
                if (MainActivity.count == Constant.ads_count) {
                    MainActivity.mInterstitialAd.show();
                    MainActivity.count = 1;
                } else {
                    MainActivity.count++;
                    String str_url = list1.get(position).getStream();
                    // The stream URL is handed to the service before the play action starts it.
                    Radio_Service.initialize(getApplicationContext(), str_url);
                    Player_Activity.play = true;
                    Intent serviceIntent = new Intent(getApplicationContext(), Radio_Service.class);
                    serviceIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(serviceIntent);

                    Player_Activity.play = true;

                    // A fresh model holding the six fields of the tapped item is what goes into
                    // the recent store.
                    Muse_Model model = new Muse_Model();
                    model.setId(list1.get(position).getId());
                    model.setThumbnailImage(list1.get(position).getThumbnailImage());
                    model.setTitle(list1.get(position).getTitle());
                    model.setDescription(list1.get(position).getDescription());
                    model.setStream(list1.get(position).getStream());
                    model.setType(list1.get(position).getType());
                    RecentPreference.getInstance(getApplicationContext()).addRecent(getApplicationContext(), model);


                    // Stores the tapped station's stream, title, image, id and type in shared
                    // static fields.
                    Constant.str_station_url = list1.get(position).getStream();
                    Constant.radio_name = list1.get(position).getTitle();
                    Constant.radio_img = list1.get(position).getThumbnailImage();
                    Constant.radio_ID = list1.get(position).getId();
                    Constant.type = list1.get(position).getType();

                    //Player screen
                    Intent screenIntent = new Intent(MainActivity.RECIEVER_PLAYER);
                    screenIntent.putExtra("radio_name", list1.get(position).getTitle());
                    screenIntent.putExtra("radio_img", list1.get(position).getThumbnailImage());
                    sendBroadcast(screenIntent);

                    //CarMode

                    Intent carModeIntent = new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH);
                    sendBroadcast(carModeIntent);

                    Intent serviceIntentPlayer = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                    // The extra keys are the Constant fields assigned just above, so those
                    // assignments must run first. Each key is then the value that was just stored.
                    serviceIntentPlayer.putExtra(Constant.str_station_url, list1.get(position).getStream());
                    serviceIntentPlayer.putExtra(Constant.radio_name, list1.get(position).getTitle());
                    serviceIntentPlayer.putExtra(Constant.radio_img, list1.get(position).getThumbnailImage());
                    serviceIntentPlayer.putExtra(Constant.radio_ID, list1.get(position).getId());
                    serviceIntentPlayer.putExtra(Constant.type, list1.get(position).getType());
                    sendBroadcast(serviceIntentPlayer);

                    Intent serviceIntent1 = new Intent(getApplicationContext(), Notification_Service.class);
                    serviceIntent1.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(serviceIntent1);

                    // Switches MainActivity's pager to page index 1 before this screen closes.
                    MainActivity.viewpager.setCurrentItem(1);

                    onBackPressed();
                    finish();
                }
            }
        }));
    }

    private void HistoryApi() {
        // A null result shows only the no-data text and sets no adapter, so there are no rows to
        // tap. An empty but non-null list takes the other branch instead: an empty adapter and no
        // no-data text.
        list1 = RecentPreference.getInstance(getApplicationContext()).getRecent(getApplicationContext());
        if (list1 == null) {
            txt_nodata.setVisibility(View.VISIBLE);
        } else {
            RecyclerviewFavoritesAdapter adapter;
            adapter = new RecyclerviewFavoritesAdapter(RecentActivity.this, list1);
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}

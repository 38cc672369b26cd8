/*
 * Lists the signed-in user's favourite stations fetched from a server and starts playback of the
 * tapped one. The user id comes from the "MyPref" preferences, and without it the screen shows a
 * sign-in prompt instead of sending a request. CallApi fills the shared list field and attaches a
 * RecyclerviewFavoritesAdapter, and the item-touch listener later reads that same list by
 * position. A tap either shows an interstitial ad or loads the stream, stores it as a recent,
 * copies its details into Constant, broadcasts the change to the main, car-mode and player
 * screens, starts the notification service and closes this screen.
 */
package com.app.iloveradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.adapter.RecyclerviewFavoritesAdapter;
import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecentPreference;
import com.app.iloveradio.utils.RecyclerItemClickListener;
import com.app.iloveradio.utils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaviorateActivity extends AppCompatActivity {
    private RecyclerView gridview;
    /**
     * Filled only by CallApi's response and read by the item listener, so adapter positions and
     * indexes here always refer to the same entries.
     */
    private List<Muse_Model> list = new ArrayList<>();
    /**
     * Empty when no user id is stored, which chooses between the login prompt and the request.
     */
    String uid;
    private TextView txt_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the recents screen, through its ids that end in 1.
        setContentView(R.layout.activity_recent);

        gridview = findViewById(R.id.favlistview1);
        txt_nodata = findViewById(R.id.nofavourite1);

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        gridview.setLayoutManager(gridLayoutManager);
        SharedPreferences shared = getSharedPreferences("MyPref", MODE_PRIVATE);
        uid = (shared.getString("id", ""));

        findViewById(R.id.lin_back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        //Banner Ads
        AdView mAdView = findViewById(R.id.adView);
        // The adsbanner string resource works as a switch: any value other than "true", case
        // ignored, hides the banner and skips loading an ad.
        if (getResources().getString(R.string.adsbanner).equalsIgnoreCase("true")) {

            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else {

            mAdView.setVisibility(View.GONE);

        }

        // No request is sent without a user id; tapping the prompt opens LoginActivity instead.
        if (uid.equalsIgnoreCase("")) {
            txt_nodata.setVisibility(View.VISIBLE);
            txt_nodata.setText("Por favor ingresa primero");
            txt_nodata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(FaviorateActivity.this, LoginActivity.class));
                }
            });
        } else {
            CallApi(uid);
        }


        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), gridview, (view, position) -> {

            // Switching stations is refused while a recording is in progress.
            if (Constant.isrecording) {
                Toast.makeText(getApplicationContext(), "Primero deja de grabar para reproducir otra estación." , Toast.LENGTH_LONG).show();
            } else {
                // Every ads_count-th tap shows the interstitial instead of playing, and the tapped
                // station is not started. With ads_count 3 and count at 1, taps one and two play
                // as count goes to 2 and then 3, and tap three shows the ad and resets count to 1.
                if (MainActivity.count == Constant.ads_count) {
                    MainActivity.mInterstitialAd.show();
                    MainActivity.count = 1;
                } else {
                    MainActivity.count++;

                    String str = list.get(position).getStream();
                    // Points the service at the new stream before it is started with
                    // ACTION_PLAY_STICKING.
                    Radio_Service.initialize(getApplicationContext(), str);

                    Player_Activity.play = true;

                    Intent playerIntent = new Intent(getApplicationContext(), Radio_Service.class);
                    playerIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(playerIntent);
                    Player_Activity.play = true;

                    // A fresh model with six fields copied for the recents store; fav_id and
                    // station_id are left out.
                    Muse_Model model = new Muse_Model();

                    model.setId(list.get(position).getId());
                    model.setThumbnailImage(list.get(position).getThumbnailImage());
                    model.setTitle(list.get(position).getTitle());
                    model.setDescription(list.get(position).getDescription());
                    model.setStream(list.get(position).getStream());
                    model.setType(list.get(position).getType());

                    RecentPreference.getInstance(getApplicationContext()).addRecent(getApplicationContext(), model);

                    // Other screens read the current station from these static fields, so they are
                    // set before the broadcasts below go out.
                    Constant.str_station_url = list.get(position).getStream();
                    Constant.radio_name = list.get(position).getTitle();
                    Constant.radio_img = list.get(position).getThumbnailImage();
                    Constant.radio_ID = list.get(position).getId();
                    Constant.type = list.get(position).getType();

                    Intent intent = new Intent(MainActivity.RECIEVER_PLAYER);
                    intent.putExtra("radio_name", list.get(position).getTitle());
                    intent.putExtra("radio_img", list.get(position).getThumbnailImage());
                    sendBroadcast(intent);

                    sendBroadcast(new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH));
                    Intent intent1 = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                    intent1.putExtra(Constant.str_station_url, list.get(position).getStream());
                    intent1.putExtra(Constant.radio_name, list.get(position).getTitle());
                    intent1.putExtra(Constant.radio_img, list.get(position).getThumbnailImage());
                    intent1.putExtra(Constant.radio_ID, list.get(position).getId());
                    intent1.putExtra(Constant.type, list.get(position).getType());
                    sendBroadcast(intent1);

                    Intent serviceIntent = new Intent(getApplicationContext(), Notification_Service.class);
                    serviceIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(serviceIntent);

                    // Moves the main pager to its second page before this screen closes.
                    MainActivity.viewpager.setCurrentItem(1);
                    onBackPressed();
                    finish();
                }
            }
        }));
    }

    private void CallApi(String s) {

        // Allows every operation under the calling thread's policy; the request itself is run by
        // the Volley queue.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Every call uses the app's one queue.
        final RequestQueue requestQueue = Utility.requestQueue(this);
        // Appends the user id as an extra query parameter to the favourites endpoint.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.FavList_URL + "&uid=" + s,
                response -> {
                    Log.d("ghg", response);

                    // Cleared first so that a repeated response replaces the entries instead of
                    // adding to them.
                    list.clear();
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        // Any status other than "1" shows the no-data text and leaves the list
                        // empty.
                        if (status.equalsIgnoreCase("1")) {


                            JSONObject object1 = obj.getJSONObject("result");

                            JSONArray array = object1.getJSONArray("favourite");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                // getString throws JSONException on a missing key, which jumps to
                                // the catch, skips setting the adapter and leaves the entries
                                // parsed so far in the list.
                                String id = object.getString("id");
                                String fav_id = object.getString("fav_id");
                                String station_id = object.getString("station_id");
                                String title = object.getString("title");
                                String description = object.getString("description");
                                String stream = object.getString("stream");
                                String thumbnailImage = object.getString("thumbnailImage");
                                String type = object.getString("type");

                                Muse_Model station = new Muse_Model();
                                station.setId(id);
                                station.setFav_id(fav_id);
                                station.setThumbnailImage(thumbnailImage);
                                station.setStation_id(station_id);
                                station.setTitle(title);
                                station.setDescription(description);
                                station.setStream(stream);
                                station.setType(type);
                                list.add(station);

                            }
                        } else {
                            txt_nodata.setVisibility(View.VISIBLE);
                        }
                        // Set after a status of "1" and after any other status alike; this inside
                        // the lambda is the activity, since lambdas do not rebind it. An empty
                        // favourite array gives an empty list without the no-data text.
                        RecyclerviewFavoritesAdapter adapter = new RecyclerviewFavoritesAdapter(this, list);
                        gridview.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> txt_nodata.setVisibility(View.VISIBLE));
        requestQueue.add(stringRequest);
    }
}

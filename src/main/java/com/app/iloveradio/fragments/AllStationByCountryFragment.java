/*
 * Shows the stations of one country as a list that loads more pages as it scrolls, and starts
 * playback when a row is tapped. The country id comes in as the "id" extra and is sent as the
 * "country_id" query parameter. onResume clears list1 and fetches page 1, and the scroll listener
 * fetches later pages up to Total_page. Each JSON response is appended to list1, which the adapter
 * draws from. A tap starts Radio_Service and Notification_Service, saves the station to recents,
 * sets the static Constant fields, broadcasts the choice and closes the activity.
 */
package com.app.iloveradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.CarModeActivity;
import com.app.iloveradio.MainActivity;
import com.app.iloveradio.Notification_Service;
import com.app.iloveradio.R;
import com.app.iloveradio.Radio_Service;
import com.app.iloveradio.adapter.RecyclerviewAllStationAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.EndlessScrollListener;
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

public class AllStationByCountryFragment extends AppCompatActivity {

    private RecyclerView gridview;
    private TextView txt_nodata;
    private RecyclerviewAllStationAdapter adapter;


    /**
     * List given to the adapter below; CAllApi appends to it, onResume empties it, and both then
     * call notifyDataSetChanged.
     */
    List<Muse_Model> list1 = new ArrayList<>();
    private int page = 1;
    private String cid = "";
    /**
     * Page count from the last successful response; it is 0 until the first one arrives, which
     * blocks every load-more request before then.
     */
    private int Total_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_all_station);
        list1.clear();
        gridview = findViewById(R.id.stationlistview);
        txt_nodata = findViewById(R.id.nostation);

        // A missing extra leaves cid null, which would reach the URL as the text "null".
        cid = getIntent().getStringExtra("id");
        page = 1;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        gridview.setLayoutManager(layoutManager);

        AdView mAdView = findViewById(R.id.adView);
        // Only the resource text "true", compared without case, shows the banner and requests an
        // ad.
        if (getResources().getString(R.string.adsbanner).equalsIgnoreCase("true")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // A local variable is enough here because addOnScrollListener below keeps the listener
        // attached to the list.
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount, RecyclerView view) {
                // Asks for the page after the one reported, if it is within Total_page: with
                // Total_page 2, a report of page 1 fetches page 2, and a report of page 2 stops.
                final int newpageNumber = pageNumber + 1;
                if (newpageNumber <= Total_page) {
                    CAllApi(newpageNumber);
                }

            }
        };


        findViewById(R.id.backlayout).setOnClickListener(view -> onBackPressed());
        gridview.addOnScrollListener(scrollListener);
        adapter = new RecyclerviewAllStationAdapter(this, list1);
        gridview.setAdapter(adapter);


        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), gridview, (view1, position) -> {
            // A running recording blocks station changes; the user only sees a toast asking to
            // stop recording first.
            if(Constant.isrecording){
                Toast.makeText(getApplicationContext(), "Detenga la grabación primero para reproducir otra estación.", Toast.LENGTH_LONG).show();
            }else{
                // When count has reached ads_count, the tap shows the interstitial and resets
                // count to 1 without playing; otherwise count goes up by one and the station
                // plays. With ads_count 2 and count 1, one tap plays, and the next shows the ad.
                if (MainActivity.count == Constant.ads_count) {

                    MainActivity.mInterstitialAd.show();
                    MainActivity.count = 1;
                } else {

                    MainActivity.count = MainActivity.count + 1;
                    String url = list1.get(position).getStream();

                    // The service gets the stream URL first and is then started with
                    // ACTION_PLAY_STICKING.
                    Radio_Service.initialize(getApplicationContext(), url);
                    Player_Activity.play = true;

                    Intent intent_notification2 = new Intent(getApplicationContext(), Radio_Service.class);
                    intent_notification2.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(intent_notification2);
                    Player_Activity.play = true;


                    // Only six fields are copied into the recents entry; any other data on the row
                    // is not saved.
                    Muse_Model model = new Muse_Model();
                    model.setId(list1.get(position).getId());
                    model.setThumbnailImage(list1.get(position).getThumbnailImage());
                    model.setTitle(list1.get(position).getTitle());
                    model.setDescription(list1.get(position).getDescription());
                    model.setStream(list1.get(position).getStream());
                    model.setType(list1.get(position).getType());
                    RecentPreference.getInstance(getApplicationContext()).addRecent(getApplicationContext(), model);


                    // The chosen station is kept in static Constant fields so other screens and
                    // services can read it. The broadcast below uses these fields as extra keys,
                    // so they must be assigned first.
                    Constant.str_station_url = list1.get(position).getStream();
                    Constant.radio_name = list1.get(position).getTitle();
                    Constant.radio_img = list1.get(position).getThumbnailImage();
                    Constant.radio_ID = list1.get(position).getId();
                    Constant.type = list1.get(position).getType();

                    // Tells MainActivity's player which station name and image to show.
                    Intent radio = new Intent(MainActivity.RECIEVER_PLAYER);
                    radio.putExtra("radio_name", list1.get(position).getTitle());
                    radio.putExtra("radio_img", list1.get(position).getThumbnailImage());
                    sendBroadcast(radio);

                    Intent intent1 = new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH);
                    sendBroadcast(intent1);

                    Intent radioBroadcast = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                    radioBroadcast.putExtra(Constant.str_station_url, list1.get(position).getStream());
                    radioBroadcast.putExtra(Constant.radio_name, list1.get(position).getTitle());
                    radioBroadcast.putExtra(Constant.radio_img, list1.get(position).getThumbnailImage());
                    radioBroadcast.putExtra(Constant.radio_ID, list1.get(position).getId());
                    radioBroadcast.putExtra(Constant.type, list1.get(position).getType());
                    sendBroadcast(radioBroadcast);


                    Intent intent_notification = new Intent(getApplicationContext(), Notification_Service.class);
                    intent_notification.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(intent_notification);
                    // Switches MainActivity's pager to index 1, its second page, before this
                    // activity closes.
                    MainActivity.viewpager.setCurrentItem(1);

                    onBackPressed();

                    finish();
                }
            }
        }));

    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first start, so the list is always loaded here rather than in
        // onCreate. Every return to the screen starts again from page 1 with an empty list.
        list1.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        CAllApi(1);
    }


    private void CAllApi(int pagenumber) {
        // Lets the current thread do disk and network work without StrictMode flagging it. The
        // request below goes through Volley's queue, and its result arrives in the listeners.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //RequestQueue shared by the whole app
        RequestQueue mRequestQueue = Utility.requestQueue(this);

        // The country id is sent as "country_id": for cid "12" and page 1, the URL is the base URL
        // followed by "&country_id=12&page=1". The base URL must therefore already contain a "?".
        StringRequest postRequest = new StringRequest(Constant.StnByCountryId_URL + "&country_id=" + cid + "&page=" + pagenumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                // The whole response body is written to the debug log under tag "ghgeee".
                Log.d("ghgeee", Response);
                try {
                    JSONObject response = new JSONObject(Response);
                    // Anything other than status "1", in any case, is treated as no data.
                    if (response.getString("status").equalsIgnoreCase("1")) {
                        JSONObject object = response.getJSONObject("result");
                        // Every successful page replaces the stored page count.
                        Total_page = object.getInt("total_pages");
                        JSONArray jsonArray = object.getJSONArray("stations");
                        // A station missing any of the six keys raises JSONException. Earlier rows
                        // from the page stay in list1, but the adapter is not notified.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Muse_Model rData = new Muse_Model();

                            String id = jsonObject.getString("id");
                            String title = jsonObject.getString("title");
                            String description = jsonObject.getString("description");
                            String stream = jsonObject.getString("stream");
                            String thumnail = jsonObject.getString("thumbnailImage");
                            String type = jsonObject.getString("type");

                            rData.setId(id);
                            rData.setThumbnailImage(thumnail);
                            rData.setTitle(title);
                            rData.setDescription(description);
                            rData.setStream(stream);
                            rData.setType(type);
                            list1.add(rData);
                        }
                    } else {
                        // The no-data text can appear even after rows from earlier pages are
                        // shown, and this class never hides it again.
                        txt_nodata.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        },
                new Response.ErrorListener() {
                    // Errors are dropped without any message; the current rows and the page count
                    // stay unchanged.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        );

        mRequestQueue
                .add(postRequest);
    }


}

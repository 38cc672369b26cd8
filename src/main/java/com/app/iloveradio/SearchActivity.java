/*
 * Searches stations by name against a remote endpoint as the user types, or once from a
 * voice-search extra, and plays the station that is tapped. Each text change calls CallSearchApi.
 * It cancels this activity's pending request, posts the text, and on reply refills the shared
 * list1_search and sets a new adapter over it. A tap reads that list by position, starts the radio
 * and notification services, adds the station to the recents, stores it in Constant fields,
 * broadcasts to receivers named by MainActivity, CarModeActivity and Player_Activity, and closes
 * the screen.
 */
package com.app.iloveradio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView listview;
    private RelativeLayout rel_main;
    private EditText edt_search;
    private LinearLayout lin_back;
    /**
     * Filled in place by each search reply. Every adapter this screen sets wraps this same object,
     * so tap positions index into it.
     */
    List<Muse_Model> list1_search = new ArrayList<>();
    private TextView txt_nostation;
    /**
     * Overwritten with the intent extra, which is null when the screen opens without a voice
     * query.
     */
    String str_voicesearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listview = findViewById(R.id.serachlistview);
        edt_search = findViewById(R.id.edttext_search);
        rel_main = findViewById(R.id.mainlayout);
        lin_back = findViewById(R.id.lin_back);
        txt_nostation = findViewById(R.id.textviewnostation);

        lin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The banner loads only when the adsbanner string resource reads "true", ignoring case.
        // Otherwise the view is hidden.
        AdView mAdView = findViewById(R.id.adView);
        String strAds = getResources().getString(R.string.adsbanner);
        if (strAds.equalsIgnoreCase("true")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


        str_voicesearch = getIntent().getStringExtra("voicesearch");
        if (str_voicesearch != null) {
            // setText runs before the TextWatcher is attached below, so it triggers no request of
            // its own. The explicit call is the only search made for the voice text.
            edt_search.setText(str_voicesearch);
            CallSearchApi(str_voicesearch);
        }

        listview.setLayoutManager(new LinearLayoutManager(SearchActivity.this));

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke sends its own request, including an empty string after clearing.
                // Each one cancels the request still pending, so the list follows the last text
                // typed.
                CallSearchApi(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listview.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), listview, (itemView, position) -> {

            // Each adapter set by CallSearchApi wraps list1_search, so this position matches the
            // row that was shown.
            String str_url = list1_search.get(position).getStream();
            Radio_Service.initialize(getApplicationContext(), str_url);
            Player_Activity.play = true;
            Intent serviceIntent = new Intent(getApplicationContext(), Radio_Service.class);
            serviceIntent.setAction(Constant.ACTION_PLAY_STICKING);
            startService(serviceIntent);

            Player_Activity.play = true;

            // A fresh model copying the tapped item's six fields is what goes into the recent
            // store.
            Muse_Model model = new Muse_Model();
            model.setId(list1_search.get(position).getId());
            model.setThumbnailImage(list1_search.get(position).getThumbnailImage());
            model.setTitle(list1_search.get(position).getTitle());
            model.setDescription(list1_search.get(position).getDescription());
            model.setStream(list1_search.get(position).getStream());
            model.setType(list1_search.get(position).getType());
            RecentPreference.getInstance(getApplicationContext()).addRecent(getApplicationContext(), model);


            // Shared static fields describing the station now playing, stored before the
            // broadcasts go out.
            Constant.str_station_url = list1_search.get(position).getStream();
            Constant.radio_name = list1_search.get(position).getTitle();
            Constant.radio_img = list1_search.get(position).getThumbnailImage();
            Constant.radio_ID = list1_search.get(position).getId();
            Constant.type = list1_search.get(position).getType();


            Intent screenIntent = new Intent(MainActivity.RECIEVER_PLAYER);
            screenIntent.putExtra("radio_name", list1_search.get(position).getTitle());
            screenIntent.putExtra("radio_img", list1_search.get(position).getThumbnailImage());
            sendBroadcast(screenIntent);

            //CarMode List
            Intent carModeIntent = new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH);
            sendBroadcast(carModeIntent);

            //Player_Activity
            Intent serviceIntentPlayer = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
            // The keys are the Constant fields just reassigned, so each key is the value stored
            // above. The assignments must therefore come first.
            serviceIntentPlayer.putExtra(Constant.str_station_url, list1_search.get(position).getStream());
            serviceIntentPlayer.putExtra(Constant.radio_name, list1_search.get(position).getTitle());
            serviceIntentPlayer.putExtra(Constant.radio_img, list1_search.get(position).getThumbnailImage());
            serviceIntentPlayer.putExtra(Constant.radio_ID, list1_search.get(position).getId());
            serviceIntentPlayer.putExtra(Constant.type, list1_search.get(position).getType());
            sendBroadcast(serviceIntentPlayer);

            //Notification Play
            Intent serviceIntent1 = new Intent(getApplicationContext(), Notification_Service.class);
            serviceIntent1.setAction(Constant.ACTION_PLAY_STICKING);
            startService(serviceIntent1);


            // Switches MainActivity's pager to page index 1, then closes this screen.
            MainActivity.viewpager.setCurrentItem(1);
            onBackPressed();
            finish();
        }));

    }

    private void CallSearchApi(final String strsearch) {
        // Every call uses the app's one queue.
        RequestQueue queue = Utility.requestQueue(getApplicationContext());
        // Posts the search text as form field name to Search_URL. Volley delivers the reply on the
        // main thread, so the listener can touch views directly.
        StringRequest stringRequest1 = new StringRequest(
                Request.Method.POST,
                Constant.Search_URL,
                response -> {
                    // Cleared before parsing. If parsing throws, a new adapter shows the cleared or
                    // partly refilled list.
                    list1_search.clear();
                    Log.d("Stataus", response);
                    try {
                        JSONObject jsonObjRoot = new JSONObject(response);
                        String str_status = jsonObjRoot.getString("status");
                        // Status "1" parses the stations and hides the no-station text. Status "0"
                        // shows that text. Any other status leaves its visibility as it was and
                        // shows the cleared list.
                        if (str_status.equalsIgnoreCase("1")) {
                            txt_nostation.setVisibility(View.GONE);
                            JSONObject jsonget = jsonObjRoot.getJSONObject("result");
                            JSONArray jmainarray = jsonget.getJSONArray("station");
                            // Each station needs all six keys; a missing one throws, which stops
                            // the loop.
                            for (int j = 0; j < jmainarray.length(); j++) {
                                JSONObject jsonObject = jmainarray.getJSONObject(j);
                                String id = jsonObject.getString("id");
                                String title = jsonObject.getString("title");
                                String description = jsonObject.getString("description");
                                String stream = jsonObject.getString("stream");
                                String thumbnailImage = jsonObject.getString("thumbnailImage");
                                String type = jsonObject.getString("type");

                                Muse_Model model1 = new Muse_Model();
                                model1.setId(id);
                                model1.setThumbnailImage(thumbnailImage);
                                model1.setTitle(title);
                                model1.setDescription(description);
                                model1.setStream(stream);
                                model1.setType(type);
                                list1_search.add(model1);
                            }

                        } else if (str_status.equalsIgnoreCase("0")) {
                            // The list was already cleared, so the adapter set below shows no rows
                            // beside this text.
                            txt_nostation.setVisibility(View.VISIBLE);
                        }

                        // Each reply builds a new adapter rather than notifying the old one. Both
                        // wrap the same list object.
                        RecyclerviewFavoritesAdapter adapter;
                        adapter = new RecyclerviewFavoritesAdapter(SearchActivity.this, list1_search);
                        listview.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listview.setAdapter(new RecyclerviewFavoritesAdapter(SearchActivity.this, list1_search));
                    }
                },
                error -> {
                    // A failed request is only logged. The list, adapter and no-station text keep
                    // the state of the previous reply.
                    Log.d("Apidata", "nuuuuuu");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The text is sent exactly as typed, including an empty string after the field is
                // cleared. What shows then depends on the reply's status.
                params.put("name", strsearch);

                return params;
            }
        };
        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Cancelling by this activity's tag must happen before the new request is added. Adding it
        // first would cancel the new request along with the old ones.
        queue.cancelAll(this);
        stringRequest1.setTag(this);
        queue.add(stringRequest1);
    }

}

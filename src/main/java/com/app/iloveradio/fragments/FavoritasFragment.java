/*
 * Lists the signed-in user's favourite stations and starts playback of the one tapped.
 * onCreateView reads the user id saved under "id" in the "MyPref" preferences. With no id it turns
 * the no-data text into a login link; otherwise CallApi fetches the favourites and installs a
 * fresh adapter over list1. A tap either shows an interstitial ad or plays the station: it hands
 * the station to the radio and notification services, records it as recent, copies it into the
 * shared Constant fields, broadcasts it to the player screens and switches the main pager to page
 * 1.
 */
package com.app.iloveradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.CarModeActivity;
import com.app.iloveradio.LoginActivity;
import com.app.iloveradio.MainActivity;
import com.app.iloveradio.Notification_Service;
import com.app.iloveradio.R;
import com.app.iloveradio.Radio_Service;
import com.app.iloveradio.adapter.RecyclerviewFavoritesAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecentPreference;
import com.app.iloveradio.utils.RecyclerItemClickListener;
import com.app.iloveradio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritasFragment extends Fragment {

    private View view;
    private RecyclerView gridview;
    /**
     * Rebuilt by every reply; tap positions index into it, so it must match the adapter that
     * CallApi installs.
     */
    private List<Muse_Model> list1 = new ArrayList<>();
    private TextView txt_nodata;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favoritas, container, false);

        gridview = view.findViewById(R.id.list);
        txt_nodata = view.findViewById(R.id.txtviewnodata);
        gridview.setLayoutManager(new LinearLayoutManager(getActivity()));

        SharedPreferences prfs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String user_id = prfs.getString("id", "");
        // An empty id means no saved login: no request is made and list1 stays empty, so the list
        // shows no rows to tap.
        if (user_id.equalsIgnoreCase("")) {
            txt_nodata.setVisibility(View.VISIBLE);
            txt_nodata.setText("Por favor ingrese primero");
            txt_nodata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
        } else {
            CallApi(user_id);
        }

        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridview, (view, position) -> {
            // While a recording runs, taps only warn and leave playback untouched.
            if (Constant.isrecording) {
                Toast.makeText(getActivity(), "Deje de grabar para reproducir otra estación.", Toast.LENGTH_LONG).show();
            } else {
                // Taps cycle a counter shared through MainActivity. When it equals
                // Constant.ads_count, the ad is shown, the counter resets to 1 and this tap plays
                // nothing; otherwise the counter rises and the station plays. With ads_count 3,
                // counts 1 and 2 play and count 3 shows the ad.
                if (MainActivity.count == Constant.ads_count) {
                    MainActivity.mInterstitialAd.show();
                    MainActivity.count=1;
                } else {
                    MainActivity.count = MainActivity.count + 1;
                    String stream_url = list1.get(position).getStream();

                    // The stream is handed to Radio_Service first, and the service is then started
                    // with ACTION_PLAY_STICKING.
                    Radio_Service.initialize(getActivity(), stream_url);
                    Player_Activity.play = true;

                    Intent i = new Intent(getActivity(), Radio_Service.class);
                    i.setAction(Constant.ACTION_PLAY_STICKING);
                    getActivity().startService(i);
                    Player_Activity.play = true;

                    // The new Muse_Model copies only the fields the recents list uses; fav_id and
                    // station_id are not carried over.
                    Muse_Model game = new Muse_Model();
                    game.setId(list1.get(position).getId());
                    game.setThumbnailImage(list1.get(position).getThumbnailImage());
                    game.setTitle(list1.get(position).getTitle());
                    game.setDescription(list1.get(position).getDescription());
                    game.setStream(list1.get(position).getStream());
                    game.setType(list1.get(position).getType());
                    RecentPreference.getInstance(getActivity()).addRecent(getActivity(), game);

                    // These static fields hold the current station for other screens; they are
                    // written before the broadcasts so receivers that read Constant see the new
                    // station.
                    Constant.str_station_url = list1.get(position).getStream();
                    Constant.radio_name = list1.get(position).getTitle();
                    Constant.radio_img = list1.get(position).getThumbnailImage();
                    Constant.radio_ID = list1.get(position).getId();
                    Constant.type = list1.get(position).getType();

                    // MainActivity's receiver gets the name and image as extras; the car-mode
                    // broadcast carries no data and only asks that screen to refresh.
                    Intent intent = new Intent(MainActivity.RECIEVER_PLAYER);
                    intent.putExtra("radio_name", list1.get(position).getTitle());
                    intent.putExtra("radio_img", list1.get(position).getThumbnailImage());
                    getActivity().sendBroadcast(intent);
                    getActivity().sendBroadcast(new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH));

                    // Each extra key is a Constant field assigned just above, so every key equals
                    // the value it carries; for example, the stream URL is stored under the stream
                    // URL itself.
                    Intent player_escuchando_intent = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                    player_escuchando_intent.putExtra(Constant.str_station_url, list1.get(position).getStream());
                    player_escuchando_intent.putExtra(Constant.radio_name, list1.get(position).getTitle());
                    player_escuchando_intent.putExtra(Constant.radio_img, list1.get(position).getThumbnailImage());
                    player_escuchando_intent.putExtra(Constant.radio_ID, list1.get(position).getId());
                    player_escuchando_intent.putExtra(Constant.type, list1.get(position).getType());
                    getActivity().sendBroadcast(player_escuchando_intent);

                    // The notification service is started with the same play action as the radio
                    // service.
                    Intent i2 = new Intent(getActivity(), Notification_Service.class);
                    i2.setAction(Constant.ACTION_PLAY_STICKING);
                    getActivity().startService(i2);

                    // Switches the main pager to its page at index 1 once playback has been
                    // started.
                    MainActivity.viewpager.setCurrentItem(1);
                }
            }
        }));

        return view;
    }


    /**
     * Fetches the favourites of uid and, on each reply, rebuilds list1 and installs a new
     * RecyclerviewFavoritesAdapter over it; it runs once per view creation.
     */
    private void CallApi(String uid) {
        // Relaxes the StrictMode thread policy for the calling thread before queuing the request.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The RequestQueue shared by the whole app
        RequestQueue mRequestQueue = Utility.requestQueue(getActivity());
        // uid is appended as raw text after "&uid=", so FavList_URL must already hold a query
        // string.
        String url = Constant.FavList_URL + "&uid=" + uid;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d("ghg", response);
                    // The list is cleared only when a reply arrives, so the old items remain until
                    // then. An error reply keeps the rows and shows the no-data text.
                    list1.clear();

                    try {
                        JSONObject json_main = new JSONObject(response);
                        // Any status other than "1" shows the no-data text; because list1 was just
                        // cleared, the adapter installed below then has no rows.
                        if (json_main.getString("status").equalsIgnoreCase("1")) {
                            JSONObject json = json_main.getJSONObject("result");
                            JSONArray jsonArray = json.getJSONArray("favourite");
                            // Every key is read with getString, so an item missing any of them
                            // throws and aborts the reply before a new adapter is set.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String fav_id = object.getString("fav_id");
                                String station_id = object.getString("station_id");
                                String title = object.getString("title");
                                String description = object.getString("description");
                                String stream = object.getString("stream");
                                String thumbnailImage = object.getString("thumbnailImage");
                                String type = object.getString("type");
                                Muse_Model game = new Muse_Model();
                                game.setId(id);
                                game.setFav_id(fav_id);
                                game.setThumbnailImage(thumbnailImage);
                                game.setStation_id(station_id);
                                game.setTitle(title);
                                game.setDescription(description);
                                game.setStream(stream);
                                game.setType(type);

                                list1.add(game);
                            }
                        } else {
                            txt_nodata.setVisibility(View.VISIBLE);
                        }
                        RecyclerviewFavoritesAdapter adapter = new RecyclerviewFavoritesAdapter(getActivity(), list1);
                        gridview.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> txt_nodata.setVisibility(View.VISIBLE));
        // A network error only shows the no-data text; list1 and the current adapter are left as
        // they were.
        mRequestQueue.add(request);

    }

}

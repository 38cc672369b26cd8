/*
 * Shows the stations stored by RecentPreference and plays one when it is tapped. onCreateView sets
 * up the list, and HistoryApi loads the stored recents into list1 once per view creation. The tap
 * handler mirrors the favourites screen. It shows an interstitial on every ads_count-th tap;
 * otherwise it starts Radio_Service and Notification_Service, adds the station to the recents
 * again, updates the shared Constant fields and broadcasts the station to the player screens.
 */
package com.app.iloveradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.CarModeActivity;
import com.app.iloveradio.MainActivity;
import com.app.iloveradio.Notification_Service;
import com.app.iloveradio.R;
import com.app.iloveradio.Radio_Service;
import com.app.iloveradio.adapter.RecyclerviewFavoritesAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecentPreference;
import com.app.iloveradio.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecentsFragment extends Fragment{

    private View view;
    private RecyclerView gridview;
    /**
     * Replaced wholesale by HistoryApi; the tap handler reads this field at tap time, so it sees
     * the loaded list.
     */
    private List<Muse_Model> list1 = new ArrayList<>();
    private TextView txt_nodata;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recents, container, false);

        gridview = view.findViewById(R.id.list);
        txt_nodata = view.findViewById(R.id.txtviewnodata);
        gridview.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The recents are read once here and not on resume, so stations played later appear only
        // after the view is created again.
        HistoryApi();

        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridview, (view, position) -> {
            // A running recording blocks switching stations; the tap only shows a warning.
            if (Constant.isrecording) {
                    Toast.makeText(getActivity(), "Detenga la grabación primero para reproducir otra estación.", Toast.LENGTH_LONG).show();
            } else {
                // Same shared ad counter as the favourites list: reaching Constant.ads_count shows
                // the ad and resets the counter to 1 instead of playing.
                if (MainActivity.count == Constant.ads_count) {
                    MainActivity.mInterstitialAd.show();
                    MainActivity.count=1;
                } else {
                    MainActivity.count = MainActivity.count + 1;
                    String stream_url = list1.get(position).getStream();

                    Radio_Service.initialize(getActivity(), stream_url);
                    Player_Activity.play = true;

                    Intent i = new Intent(getActivity(), Radio_Service.class);
                    i.setAction(Constant.ACTION_PLAY_STICKING);
                    getActivity().startService(i);
                    Player_Activity.play = true;

                    // The copy keeps only the fields the recents list stores and is passed back to
                    // addRecent, so playing from this list records the station again.
                    Muse_Model game = new Muse_Model();
                    game.setId(list1.get(position).getId());
                    game.setThumbnailImage(list1.get(position).getThumbnailImage());
                    game.setTitle(list1.get(position).getTitle());
                    game.setDescription(list1.get(position).getDescription());
                    game.setStream(list1.get(position).getStream());
                    game.setType(list1.get(position).getType());
                    RecentPreference.getInstance(getActivity()).addRecent(getActivity(), game);

                    // Shared current-station state, written before the broadcasts so their
                    // receivers can read it.
                    Constant.str_station_url = list1.get(position).getStream();
                    Constant.radio_name = list1.get(position).getTitle();
                    Constant.radio_img = list1.get(position).getThumbnailImage();
                    Constant.radio_ID = list1.get(position).getId();
                    Constant.type = list1.get(position).getType();

                    Intent intent = new Intent(MainActivity.RECIEVER_PLAYER);
                    intent.putExtra("radio_name", list1.get(position).getTitle());
                    intent.putExtra("radio_img", list1.get(position).getThumbnailImage());
                    getActivity().sendBroadcast(intent);
                    getActivity().sendBroadcast(new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH));

                    // As in the favourites screen, the extra keys are the Constant values just
                    // assigned, so each key equals the value it carries.
                    Intent player_escuchando_intent = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                    player_escuchando_intent.putExtra(Constant.str_station_url, list1.get(position).getStream());
                    player_escuchando_intent.putExtra(Constant.radio_name, list1.get(position).getTitle());
                    player_escuchando_intent.putExtra(Constant.radio_img, list1.get(position).getThumbnailImage());
                    player_escuchando_intent.putExtra(Constant.radio_ID, list1.get(position).getId());
                    player_escuchando_intent.putExtra(Constant.type, list1.get(position).getType());
                    getActivity().sendBroadcast(player_escuchando_intent);

                    Intent i2 = new Intent(getActivity(), Notification_Service.class);
                    i2.setAction(Constant.ACTION_PLAY_STICKING);
                    getActivity().startService(i2);

                    // Switches the main pager to its page at index 1 after playback has been
                    // started.
                    MainActivity.viewpager.setCurrentItem(1);
                }
            }
        }));

        return view;
    }
    /**
     * Takes the list straight from RecentPreference. A null result shows the no-data text, while
     * an empty list gets an adapter with no rows and the text is not touched.
     */
    private void HistoryApi() {

        list1 = RecentPreference.getInstance(getActivity()).getRecent(getActivity());
        if (list1 == null) {
            txt_nodata.setVisibility(View.VISIBLE);
        } else {
            RecyclerviewFavoritesAdapter adapter = new RecyclerviewFavoritesAdapter(getActivity(), list1);
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

}

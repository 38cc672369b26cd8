/*
 * Shows all station categories in a three-column grid and opens a category's station list when one
 * is tapped. onCreateView inflates the layout, attaches the tap handler and calls CallApi. The
 * response rebuilds list1 and puts a new RecyclerviewHomeAdapter over it. A tap stores the
 * category name in Constant.category_Name and starts AllStationByCategoryFragment with the
 * category id as the "id" extra.
 */
package com.app.iloveradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.R;
import com.app.iloveradio.adapter.RecyclerviewHomeAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecyclerItemClickListener;
import com.app.iloveradio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {


    /**
     * Takes no arguments; the categories are fetched from the network when the view is created.
     */
    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    private RecyclerView gridview;
    View view;
    private TextView txt_nodata;

    /**
     * Rows behind the grid; the adapter and the tap handler both index into this list.
     */
    List<Muse_Model> list1 = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_category, container, false);
        gridview = view.findViewById(R.id.gridview);
        txt_nodata = view.findViewById(R.id.txtviewnodata);
        // The fragment object, and with it this list, can outlive its view, so rows from an
        // earlier view are dropped here.
        list1.clear();
        gridview.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridview, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the grid, so it matches list1 only after the response
                // has filled the list and set the adapter.
                String id = list1.get(position).getId();
                // The name is stored in a static field before the next activity starts; only the
                // id travels in the intent.
                Constant.category_Name = list1.get(position).getCategory_name();
                Intent intent = new Intent(getActivity(), AllStationByCategoryFragment.class);
                intent.putExtra("id", id);
                getActivity().startActivity(intent);
            }
        }));

        // The grid has no adapter until the response arrives, so it stays empty before then.
        CallApi();

        return view;
    }


    private void CallApi() {

        // Lifts StrictMode checks for the calling thread; the request itself is queued with Volley
        // and answered through the listeners.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //RequestQueue shared by the whole app
        RequestQueue mRequestQueue = Utility.requestQueue(getActivity());

        StringRequest postRequest = new StringRequest(Constant.Category_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Log.d("ghg", Response);
                // Each response replaces the rows instead of appending, so a repeated load does
                // not duplicate categories.
                list1.clear();
                try {
                    JSONObject response = new JSONObject(Response);
                    // A status other than "1" (in any case) shows the no-data text. An adapter is
                    // still set below, over an empty list.
                    if (response.getString("status").equalsIgnoreCase("1")) {

                        JSONObject object = response.getJSONObject("result");

                        JSONArray jsonArray = object.getJSONArray("category");

                        // Every category needs all six string keys. A missing key throws
                        // JSONException before setAdapter, so the grid keeps whatever adapter it
                        // had.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Muse_Model rData = new Muse_Model();
                            String id = jsonObject.getString("id");
                            String category_name = jsonObject.getString("category_name");
                            String thumbnail = jsonObject.getString("thumbnailImage");
                            String featured = jsonObject.getString("featured");
                            String alias = jsonObject.getString("alias");
                            String islive = jsonObject.getString("live");


                            rData.setId(id);
                            rData.setCategory_name(category_name);
                            rData.setThumbnailImage(thumbnail);
                            rData.setFeatured(featured);
                            rData.setAlias(alias);
                            rData.setLive(islive);


                            list1.add(rData);
                        }

                    } else {
                        txt_nodata.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is built for every response rather than notifying an existing
                    // one.
                    RecyclerviewHomeAdapter adapter = new RecyclerviewHomeAdapter(getActivity(), list1);
                    gridview.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error shows the no-data text, and the grid keeps
                        // whatever it had.
                        txt_nodata.setVisibility(View.VISIBLE);
                    }
                }

        );

        mRequestQueue
                .add(postRequest);
    }

}

/*
 * Shows countries as a three-column grid filled page by page from a paged server list, and opens a
 * country's stations when one is tapped. onCreateView wires up the grid, adapter, endless-scroll
 * listener and tap handler. onResume then empties list1 and requests page 1, and later pages are
 * requested as the user scrolls. Each reply is parsed on the response callback into Muse_Model
 * items appended to list1, the same list the adapter renders and the tap handler indexes. Each
 * reply also updates Total_page, which caps the scrolling requests.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.R;
import com.app.iloveradio.adapter.RecyclerviewCountryAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.EndlessScrollListener;
import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecyclerItemClickListener;
import com.app.iloveradio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryFragment extends Fragment {

    View view;
    private RecyclerviewCountryAdapter adapter;
    private RecyclerView gridview;
    /**
     * Backing list shared by the adapter and the tap handler; a tapped position indexes straight
     * into it, so it must stay in step with what the adapter shows.
     */
    List<Muse_Model> list1 = new ArrayList<>();
    EndlessScrollListener scrollListener;
    /**
     * Page count from the most recent successful reply; it stays 0 until the first one arrives, so
     * no extra pages are requested before then.
     */
    int Total_page;
    private int page = 1;
    private TextView txt_nodata;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_country, container, false);
        list1.clear();
        gridview = view.findViewById(R.id.gridview);
        txt_nodata = view.findViewById(R.id.txtviewnodata);

        page = 1;
        GridLayoutManager manager_recycle = new GridLayoutManager(getActivity(), 3);
        gridview.setLayoutManager(manager_recycle);
        scrollListener = new EndlessScrollListener(manager_recycle) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only the listener's own page argument is changed here, not the page field: it is
                // raised by one and requested only if it does not exceed Total_page. With
                // total_pages 3, an argument of 2 requests page 3 and an argument of 3 requests
                // nothing.
                page = page + 1;
                if (page <= Total_page) {
                    CAllApi(page);
                }
            }
        };
        gridview.addOnScrollListener(scrollListener);
        adapter = new RecyclerviewCountryAdapter(getActivity(), list1);
        gridview.setAdapter(adapter);
        gridview.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridview, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The country id travels as the "id" extra of an Intent aimed at
                // AllStationByCountryFragment, started through the host activity.
                String Country_id = list1.get(position).getCountry_id();

                Intent i = new Intent(getActivity(), AllStationByCountryFragment.class);
                i.putExtra("id", Country_id);
                getActivity().startActivity(i);

            }
        }));

        return view;
    }

    public static CountryFragment newInstance() {
        return new CountryFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView and on every return, so clearing here restarts from
        // page 1 instead of appending duplicates. The grid is emptied at once, before the response
        // arrives.
        list1.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        CAllApi(page);
    }

    private void CAllApi(int i) {
        // Relaxes the StrictMode thread policy for the calling thread before the request is
        // queued.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The RequestQueue shared by the whole app
        RequestQueue mRequestQueue = Utility.requestQueue(getActivity());
        // The page is joined with "&", so Country_URL is expected to already end in a query
        // string.
        String url = Constant.Country_URL + "&page=" + i;
        // Volley delivers both callbacks on the main thread, so list1 and the views are touched
        // from there. The error handler is empty, so a failed request leaves the grid as it is.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d("ghg", response);


                    try {
                        JSONObject json_main = new JSONObject(response);
                        // Only a status of "1", compared case-insensitively, counts as success;
                        // any other status shows the no-data text and still notifies the adapter.
                        if (json_main.getString("status").equalsIgnoreCase("1")) {
                            JSONObject json = json_main.getJSONObject("result");
                            Total_page = json.getInt("total_pages");
                            JSONArray jsonArray = json.getJSONArray("stations");
                            // Items are appended, not replaced, so successive pages accumulate in
                            // list1 after the clear done in onResume.
                            for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                JSONObject object = jsonArray.getJSONObject(i1);
                                String country_id = object.getString("country_id");
                                String country_name = object.getString("country_name");
                                String flag_pic = object.getString("flag_pic");
                                String Code = object.getString("code");


                                Muse_Model country = new Muse_Model();
                                country.setCountry_id(country_id);
                                country.setCountry_name(country_name);
                                country.setFlag_pic(flag_pic);
                                country.setCode(Code);

                                list1.add(country);
                            }
                        } else {
                            txt_nodata.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        // A missing key or malformed JSON stops parsing midway; the adapter is not
                        // notified and the failure is only printed.
                        e.printStackTrace();
                    }

                },
                error -> {

                });
        mRequestQueue.add(request);

    }

}

/*
 * Shows countries as rows of country name and flag image, using the same row layout as the home
 * category list. The flag path is appended to Constant.Base_URL and loaded by Glide, with a
 * microphone placeholder. The list passed in is held by reference, not copied.
 */
package com.app.iloveradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.R;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.bumptech.glide.Glide;

import java.util.List;

public class RecyclerviewCountryAdapter extends RecyclerView.Adapter<RecyclerviewCountryAdapter.MyViewHolder> {
    private Context context;
    private List<Muse_Model> list;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        MyViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.catname);
            this.icon = view.findViewById(R.id.catimg);
        }
    }

    public RecyclerviewCountryAdapter(Context context, List<Muse_Model> list) {
        this.list = list;
        this.context = context;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inicio_list_item, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // Reads the country fields of the model rather than its title.
        myViewHolder.title.setText(this.list.get(position).getCountry_name());
        // The flag path is joined to the base URL by plain concatenation, so a separating slash
        // must come from one of the two.
        Glide.with(this.context).load(Constant.Base_URL + this.list.get(position).getFlag_pic()).placeholder(R.drawable.microphone_icon).into(myViewHolder.icon);
    }

    public int getItemCount() {
        return this.list.size();
    }
}

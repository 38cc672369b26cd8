/*
 * Shows favourite stations as rows of title and server image, using the same row layout as the
 * all-stations list. The thumbnail path is appended to Constant.Base_URL and loaded by Glide, with
 * the microphone icon while it loads. The list is held by reference, so the caller must notify the
 * adapter after changing it.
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

public class RecyclerviewFavoritesAdapter extends RecyclerView.Adapter<RecyclerviewFavoritesAdapter.MyViewHolder> {
    private Context context;
    private List<Muse_Model> list;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_fav;
        ImageView img_radioimage;
        TextView txt_radioname;

        MyViewHolder(View view) {
            super(view);
            this.txt_radioname = view.findViewById(R.id.radioname_fav);
            this.img_radioimage = view.findViewById(R.id.radioimage_fav);
            this.img_fav = view.findViewById(R.id.fav_icon);
        }
    }

    public RecyclerviewFavoritesAdapter(Context context, List<Muse_Model> list) {
        // Keeps the caller's list itself; size and contents are read from it on every bind.
        this.list = list;
        this.context = context;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_favourite, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        myViewHolder.txt_radioname.setText(this.list.get(position).getTitle());
        // The thumbnail path is appended to the base URL as is, with no separator added.
        Glide.with(this.context).load(Constant.Base_URL + this.list.get(position).getThumbnailImage()).placeholder(R.drawable.microphone_icon).into(myViewHolder.img_radioimage);
    }

    public int getItemCount() {
        return this.list.size();
    }
}

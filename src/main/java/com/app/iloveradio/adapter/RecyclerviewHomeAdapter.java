/*
 * Shows categories as rows of category name and round image from the server. The image path is
 * appended to Constant.Base_URL and loaded by Glide with a microphone placeholder. The caller's
 * list is held by reference, so its size sets the row count at any moment.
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

public class RecyclerviewHomeAdapter extends RecyclerView.Adapter<RecyclerviewHomeAdapter.MyViewHolder> {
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

    public RecyclerviewHomeAdapter(Context context, List<Muse_Model> list) {
        this.list = list;
        this.context = context;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inicio_list_item, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // Uses the category name of the model rather than its title.
        myViewHolder.title.setText(this.list.get(position).getCategory_name());
        // circleCrop crops the loaded image to a circle; no other adapter here does so.
        Glide.with(this.context).load(Constant.Base_URL + this.list.get(position).getThumbnailImage()).placeholder(R.drawable.microphone_icon).circleCrop().into(myViewHolder.icon);
    }

    public int getItemCount() {
        return this.list.size();
    }
}

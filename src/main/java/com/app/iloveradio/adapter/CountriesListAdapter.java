/*
 * Lists country codes as rows, each with the country's name and a flag drawable found by the code.
 * The name comes from Locale, so it appears in the device's default language. Apart from the
 * context, the codes array is the only state the adapter keeps.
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

import java.util.Locale;

public class CountriesListAdapter extends RecyclerView.Adapter<CountriesListAdapter.MyViewHolder> {

    private final Context context;
    /**
     * Country codes, one per row; the array is kept as passed, so its length sets the row count.
     */
    private final String[] values;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.countrynametxt);
            this.imageView = view.findViewById(R.id.flagimageview);
        }
    }

    public CountriesListAdapter(Context context, String[] values) {
        this.context = context;
        this.values = values;
    }

    /**
     * Builds a Locale with only the country part set and gets its display name in the default
     * locale, e.g. 'FR' gives 'France' on an English device.
     */
    private String GetCountryName(String code) {
        return new Locale("", code).getDisplayCountry().trim();
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_country, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // The result is trimmed again here, while the code itself goes to Locale untrimmed.
        myViewHolder.textView.setText(GetCountryName(this.values[position]).trim());
        // The flag drawable name is the trimmed code, lower-cased in the root locale. getIdentifier returns 0 when no
        // drawable of that name exists.
        myViewHolder.imageView.setImageResource(this.context.getResources().getIdentifier("drawable/" + this.values[position].trim().toLowerCase(Locale.ROOT), null, this.context.getPackageName()));
    }

    public int getItemCount() {
        return this.values.length;
    }
}

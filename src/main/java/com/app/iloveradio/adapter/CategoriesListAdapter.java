/*
 * Shows recordings as rows with a title and thumbnail, and lets the user play, rename, share or
 * delete each one. Tapping a row hands the recording's path to Radio_Service, copies its details
 * into shared Constant fields, sends broadcasts and starts the notification service. The overflow
 * icon opens a menu whose Spanish titles choose the action. Rename and delete both work on the
 * file on disk and then change list1. That field holds the same list object the caller passed in,
 * so the caller sees those edits too.
 */
package com.app.iloveradio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.CarModeActivity;
import com.app.iloveradio.MainActivity;
import com.app.iloveradio.Notification_Service;
import com.app.iloveradio.R;
import com.app.iloveradio.Radio_Service;
import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.MyHolderView> {

    Context context;
    ArrayList<Muse_Model> list1;
    /**
     * Rename popup opened most recently; the add and cross handlers read this field, so they
     * dismiss whichever popup was opened last.
     */
    PopupWindow pw;
    CategoriesListAdapter listAdapter;

    public CategoriesListAdapter(Context context, ArrayList<Muse_Model> arrayList) {
        this.context = context;
        this.list1 = arrayList;
    }

    @NonNull
    @Override
    public MyHolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recording_list_row, viewGroup, false);
        return new MyHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolderView holder, @SuppressLint("RecyclerView") final int position) {
        holder.textView.setText(this.list1.get(position).getTitle());
        // The thumbnail value goes to Glide as given, with no base URL prefix; the microphone icon
        // shows while it loads.
        Glide.with(this.context).load(this.list1.get(position).getThumbnailImage()).placeholder(R.drawable.microphone_icon).into(holder.iv_station);
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new menu is built on every tap, anchored to this row's overflow icon.
                PopupMenu popup = new PopupMenu(context, holder.iv_more);
                popup.getMenuInflater().inflate(R.menu.edit_option, popup.getMenu());
                popup.setOnMenuItemClickListener(menuItem -> {
                    // The action is chosen by comparing the menu item title, ignoring case, with
                    // fixed Spanish words; a title that matches none of them does nothing but is
                    // still reported as handled.
                    String title = String.valueOf(menuItem.getTitle());

                    if (title.equalsIgnoreCase("Renombrar")) {
                        try {
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View customView = inflater.inflate(R.layout.add_group_dialog, null);
                            // The rename popup fills the screen; true makes it focusable so the
                            // EditText can take input.
                            pw = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            pw.showAtLocation(customView, Gravity.CENTER, 0, 0);
                            ImageView cross = customView.findViewById(R.id.cross);
                            final EditText group = customView.findViewById(R.id.edit_Group);
                            Button add = customView.findViewById(R.id.add_playerbutton);
                            pw.setFocusable(true);
                            pw.update();
                            add.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // A blank or whitespace-only name puts an error on the field
                                    // and leaves the popup open.
                                    if (group.getText().toString().trim().equalsIgnoreCase("")) {
                                        group.setError("El nombre esta vacio");
                                    } else {
                                        String NewName = group.getText().toString().trim();
                                        // The recordings folder is created if absent; mkdir
                                        // creates only the last directory, so the parent path must
                                        // already exist.
                                        File folder = new File(Constant.DOWNLOAD_PATH + context.getResources().getString(R.string.app_name));
                                        if (!folder.exists()) {
                                            folder.mkdir();
                                        }

                                        // Renames the file named by the row title to the trimmed
                                        // input inside the same folder, e.g. input ' b.mp3 ' turns
                                        // 'a.mp3' into 'b.mp3'.
                                        new File(folder, list1.get(position).getTitle()).renameTo(new File(folder, NewName));
                                        // The whole list is rebuilt from the folder contents
                                        // instead of one entry being edited, so entries not found
                                        // in that folder drop out and the order follows listFiles,
                                        // which promises none.
                                        list1.clear();
                                        File directory = new File(Constant.DOWNLOAD_PATH + context.getResources().getString(R.string.app_name));
                                        Log.d("directory", directory.getName());
                                        File[] listFiles = directory.listFiles();
                                        // listFiles returns null when the folder can't be read,
                                        // and the list then stays empty.
                                        if (listFiles != null) {
                                            for (File listFile : listFiles) {
                                                // Only regular files become entries and subfolders
                                                // are skipped; each entry stores the absolute path
                                                // as stream, the file name as title and a fixed
                                                // thumbnail name.
                                                if (listFile.isFile()) {
                                                    Muse_Model audioFile = new Muse_Model();
                                                    audioFile.setStream(listFile.getAbsolutePath());
                                                    audioFile.setTitle(listFile.getName());
                                                    audioFile.setThumbnailImage("tyr.png");
                                                    list1.add(audioFile);
                                                }
                                            }
                                        }
                                        // The full refresh after this redraws every row, because
                                        // the rebuilt list may differ in size and order.
                                        notifyItemChanged(position);
                                        notifyDataSetChanged();
                                        pw.dismiss();
                                    }
                                }
                            });
                            cross.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    pw.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (title.equalsIgnoreCase("Compartir")) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(list1.get(position).getStream())));
                        share.setType("audio/mp3");
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        context.startActivity(Intent.createChooser(share, "Compartir Audio..."));
                    } else if (title.equalsIgnoreCase("Eliminar")) {
                        showDialogForDelete(position);
                    }
                    return true;
                });
                popup.show();
            }
        });
    }

    public int getItemCount() {
        return this.list1.size();
    }

    /**
     * Asks for confirmation. Yes deletes the file at the entry's stream path if that path is a
     * regular file, then removes the entry at position whether or not a file was deleted, and
     * redraws all rows. No closes the dialog and changes nothing.
     */
    final void showDialogForDelete(final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getResources().getString(R.string.confirm_delete));
        builder.setMessage(this.context.getResources().getString(R.string.file_sure));
        builder.setPositiveButton(this.context.getResources().getString(R.string.yes), (dialog, which) -> {
                File file = new File(list1.get(position).getStream());
                if (file.isFile()) {
                    file.delete();
                }
            list1.remove(position);
            notifyDataSetChanged();
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.no), (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * Holds one row's views; the click handler is set once here and reads the adapter position
     * when clicked, so it follows the item after rows shift.
     */
    class MyHolderView extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView iv_station;
        ImageView iv_more;

        MyHolderView(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.tv_station_name);
            this.iv_station = itemView.findViewById(R.id.iv_ProfilePic);
            this.iv_more = itemView.findViewById(R.id.iv_more);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // While a recording runs, playing another item is refused with a toast and
                    // nothing else changes.
                    if (Constant.isrecording) {
                        Toast.makeText(context, "Detenga la grabaci\u00f3n primero para reproducir otra estaci\u00f3n.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int itemPosition = getAdapterPosition();
                    String filename = list1.get(itemPosition).getStream();
                    // The service is first prepared with the file path and then started with the
                    // play action.
                    Radio_Service.initialize(context, filename);
                    Player_Activity.play = true;
                    Intent myService = new Intent(context, Radio_Service.class);
                    myService.setAction(Constant.ACTION_PLAY_STICKING);
                    context.startService(myService);
                    Player_Activity.play = true;
                    // Copies the item into the shared now-playing fields, marks the type as
                    // 'recording' and clears the song name.
                    Constant.str_station_url = list1.get(itemPosition).getStream();
                    Constant.radio_name = list1.get(itemPosition).getTitle();
                    Constant.radio_img = list1.get(itemPosition).getThumbnailImage();
                    Constant.radio_ID = list1.get(itemPosition).getId();
                    Constant.type = "recording";
                    Constant.song_name = "";
                    Intent intent1 = new Intent(MainActivity.RECIEVER_PLAYER);
                    intent1.putExtra("radio_name", list1.get(itemPosition).getTitle());
                    intent1.putExtra("radio_img", list1.get(itemPosition).getThumbnailImage());
                    context.sendBroadcast(intent1);
                    context.sendBroadcast(new Intent(CarModeActivity.RECIEVER_PLAY_REFRESH));
                    Intent intent2 = new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO);
                    // The extra keys are the Constant fields assigned just above, so each key
                    // equals the item's own value, e.g. the type key is 'recording'; moving those
                    // assignments below this block would change the keys.
                    intent2.putExtra(Constant.str_station_url, list1.get(itemPosition).getStream());
                    intent2.putExtra(Constant.radio_name, list1.get(itemPosition).getTitle());
                    intent2.putExtra(Constant.radio_img, list1.get(itemPosition).getThumbnailImage());
                    intent2.putExtra(Constant.radio_ID, list1.get(itemPosition).getId());
                    intent2.putExtra(Constant.type, "recording");
                    context.sendBroadcast(intent2);

                    // The notification service gets the same play action as Radio_Service.
                    Intent StickyService = new Intent(context, Notification_Service.class);
                    StickyService.setAction(Constant.ACTION_PLAY_STICKING);
                    context.startService(StickyService);

                    // Switches the main pager to its second page, index 1.
                    MainActivity.viewpager.setCurrentItem(1);
                }
            });
        }
    }
}

/*
 * Every refresh reads the now-playing state from Constant and from the static play flag. Clicks
 * act through Radio_Service or by stopping the shared player, then start Notification_Service
 * again and tell MainActivity to redraw. Other parts ask for a redraw with the
 * RECIEVER_PLAYER_ESCUCHANDO broadcast, whose receiver exists from onCreateView to onDestroyView.
 * Recording runs on its own thread and copies the station's bytes while Constant.isrecording stays
 * true.
 */
package com.app.iloveradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.iloveradio.MainActivity;
import com.app.iloveradio.Notification_Service;
import com.app.iloveradio.R;
import com.app.iloveradio.Radio_Service;
import com.app.iloveradio.utils.Constant;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The Reproductor tab: the current station and song, play/pause, the music volume bar and
 * recording of the stream into the recordings folder.
 */
public class Player_Activity extends Fragment implements View.OnClickListener {
    /**
     * Static so it outlives this view; Notification_Service reads it when building its actions.
     */
    public static boolean play = false;
    public static SeekBar seekbar;
    public static String RECIEVER_PLAYER_ESCUCHANDO = "com.app.radioespana.player.escuchando";
    private ImageView img_radio, img_playpause;
    private TextView txt_radioname, txt_songname;
    private Button btn_record;
    Escuchando_Reciever reciever;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        img_radio = view.findViewById(R.id.player_image);
        img_playpause = view.findViewById(R.id.player_playpause);
        txt_radioname = view.findViewById(R.id.player_radioname);
        txt_songname = view.findViewById(R.id.player_songname);
        btn_record = view.findViewById(R.id.recordbutton);
        seekbar = view.findViewById(R.id.volumeseekbar);

        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar runs from 0 to the music stream's maximum and starts at the current volume.
        seekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change sets the volume with flags 0, so no system volume panel appears;
                // the setProgress above runs before this listener is set, so it changes nothing.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        img_playpause.setOnClickListener(this);
        btn_record.setOnClickListener(this);

        reciever = new Escuchando_Reciever();
        // Not exported, so only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(getActivity(), reciever, new IntentFilter(RECIEVER_PLAYER_ESCUCHANDO), ContextCompat.RECEIVER_NOT_EXPORTED);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(reciever);
        super.onDestroyView();
    }

    private void refresh() {
        txt_radioname.setText(Constant.radio_name);
        txt_songname.setText(Constant.song_name);
        // The icon offers the opposite action: pause while playing.
        img_playpause.setImageResource(play ? R.drawable.pause_white_icon : R.drawable.play_white_icon);
        btn_record.setText(Constant.isrecording ? "Detener" : "Grabar");
        if (Constant.radio_img != null) {
            Glide.with(this).load(Constant.Base_URL + Constant.radio_img).placeholder(R.drawable.microphone_icon).into(img_radio);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_playpause:
                // Without a player the click does nothing, not even a refresh.
                if (Radio_Service.exoPlayer == null) {
                    return;
                }
                // The same toggle as MainActivity's mini bar button.
                if (play) {
                    // Pausing is a plain stop; Radio_Service prepares the player again on the next
                    // play.
                    Radio_Service.exoPlayer.stop();
                    play = false;
                } else {
                    // Set before the services start, so the notification built below already shows
                    // the playing state.
                    play = true;
                    Intent intent = new Intent(getActivity(), Radio_Service.class);
                    intent.setAction(Constant.ACTION_PLAY_STICKING);
                    getActivity().startService(intent);
                }
                // The notification is rebuilt in both directions so that its button and ongoing
                // state match.
                Intent intent1 = new Intent(getActivity(), Notification_Service.class);
                intent1.setAction(Constant.ACTION_PLAY_STICKING);
                getActivity().startService(intent1);
                getActivity().sendBroadcast(new Intent(MainActivity.RECIEVER_PLAYER_FRESH));
                break;
            case R.id.recordbutton:
                // Clearing the flag ends the record thread at its next loop check. A new recording
                // starts only for a playing station whose URL begins with http, so a local file
                // path fails that check.
                if (Constant.isrecording) {
                    Constant.isrecording = false;
                    Toast.makeText(getActivity(), "Grabación guardada", Toast.LENGTH_SHORT).show();
                } else if (play && Constant.str_station_url != null && Constant.str_station_url.startsWith("http")) {
                    File folder = new File(Constant.DOWNLOAD_PATH + getString(R.string.app_name));
                    folder.mkdirs();
                    // For example, a station named Rock gives Rock_<milliseconds>.mp3; the suffix
                    // is fixed whatever the stream's format.
                    final File file = new File(folder, Constant.radio_name + "_" + System.currentTimeMillis() + ".mp3");
                    // Copied so that switching station later doesn't redirect a recording already
                    // running.
                    final String url = Constant.str_station_url;
                    // Set before the thread starts so that its first loop check passes.
                    Constant.isrecording = true;
                    new Thread(() -> record(url, file)).start();
                } else {
                    Toast.makeText(getActivity(), "Reproduce una estación para grabarla", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        refresh();
    }

    /** Copies the stream into the file until recording is switched off. */
    private static void record(String url, File file) {
        // Opens its own connection, separate from the player's; both streams close when the loop
        // ends or an IOException is caught.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // The flag is checked before each blocking read, and the end of the stream also stops
            // the copy.
            for (int n; Constant.isrecording && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, not static, so refresh updates this fragment's views.
     */
    public class Escuchando_Reciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}

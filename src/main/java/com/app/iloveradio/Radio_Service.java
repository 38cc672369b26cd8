/*
 * initialize is called statically, without the service running. On first use it creates the one
 * player with a metadata listener; otherwise it stops the existing player. It then sets the new
 * item without preparing it, so playback waits for onStartCommand's play action. A new stream
 * title goes into Constant.song_name, and refresh tells MainActivity, Player_Activity and the
 * notification.
 */
package com.app.iloveradio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

/**
 * Plays the chosen stream or recording. initialize readies the one shared player on a URL or
 * file path; ACTION_PLAY_STICKING plays it, ACTION_PAUSE_STICKING and stopping the service stop
 * it. The stream's ICY title becomes Constant.song_name and every screen is told.
 */
public class Radio_Service extends Service {
    /**
     * Null until the first initialize; commands that arrive before that are ignored.
     */
    public static ExoPlayer exoPlayer;

    public static void initialize(Context context, String url) {
        // The listener keeps the application context, not the caller's activity.
        final Context app = context.getApplicationContext();
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(app).build();
            // The listener is added only when the player is created, so it is never registered
            // twice.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onMetadata(Metadata metadata) {
                    for (int i = 0; i < metadata.length(); i++) {
                        if (metadata.get(i) instanceof IcyInfo) {
                            String title = ((IcyInfo) metadata.get(i)).title;
                            // Blank titles and repeats are skipped, so refresh runs only when the
                            // title really changes.
                            if (title != null && !title.trim().isEmpty() && !title.equals(Constant.song_name)) {
                                Constant.song_name = title;
                                refresh(app);
                            }
                        }
                    }
                }
            });
        } else {
            exoPlayer.stop();
        }
        // Reset for each new item until its stream sends a title.
        Constant.song_name = "Título no disponible";
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
    }

    /**
     * Sends the two broadcasts and starts Notification_Service again so the notification rebuilds
     * with the new title.
     */
    private static void refresh(Context context) {
        Intent intent = new Intent(MainActivity.RECIEVER_PLAYER);
        intent.putExtra("radio_name", Constant.radio_name);
        intent.putExtra("radio_img", Constant.radio_img);
        context.sendBroadcast(intent);
        context.sendBroadcast(new Intent(Player_Activity.RECIEVER_PLAYER_ESCUCHANDO));
        Intent notification = new Intent(context, Notification_Service.class);
        notification.setAction(Constant.ACTION_PLAY_STICKING);
        context.startService(notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a call before initialize, is ignored.
        if (intent != null && exoPlayer != null) {
            if (Constant.ACTION_PLAY_STICKING.equals(intent.getAction())) {
                // Pausing is stop() everywhere, so the player is prepared again before playing.
                exoPlayer.prepare();
                exoPlayer.play();
            } else if (Constant.ACTION_PAUSE_STICKING.equals(intent.getAction())) {
                exoPlayer.stop();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the service also stops the shared player, which stays built for reuse.
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

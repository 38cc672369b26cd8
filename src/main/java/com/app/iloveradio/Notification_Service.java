/*
 * Each start with ACTION_PLAY_STICKING rebuilds notification 1 from the static station, song and
 * play state as they are at that moment, so callers start the service again after every change.
 * Any other action, or a null intent, does nothing.
 */
package com.app.iloveradio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;

/**
 * Shows notification 1 with the station and song, and play/pause, share and close actions that
 * reach MainActivity's receivers.
 */
public class Notification_Service extends Service {
    private static final String CHANNEL = "radio";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Constant.ACTION_PLAY_STICKING.equals(intent.getAction())) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                // The channel is created on every call from API 26 on; creating an existing
                // channel again with the same values does nothing.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            // Title and text are read when the notification is built. While playing it is ongoing
            // and can't be swiped away, and its first action offers the opposite of the current
            // state: pause while playing, play otherwise.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.microphone_icon)
                    .setContentTitle(Constant.radio_name)
                    .setContentText(Constant.song_name)
                    .setOngoing(Player_Activity.play)
                    .addAction(Player_Activity.play ? R.drawable.pause_white_icon : R.drawable.play_white_icon,
                            Player_Activity.play ? "Pausa" : "Reproducir", broadcast(MainActivity.RECIEVER_NOTI_PLAYPAUSE, 1))
                    .addAction(android.R.drawable.ic_menu_share, "Compartir", broadcast(MainActivity.RECIEVER_NOTI_SHARE, 2))
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cerrar", broadcast(MainActivity.RECIEVER_NOTI_CROSS, 3));
            // Id 1 replaces the previous notification instead of adding another.
            manager.notify(1, builder.build());
        }
        return START_NOT_STICKY;
    }

    private PendingIntent broadcast(String action, int requestCode) {
        // setPackage limits delivery to this app's receivers, and each action gets its own request
        // code.
        Intent intent = new Intent(action).setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

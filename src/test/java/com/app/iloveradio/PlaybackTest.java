/*
 * Robolectric tests of playback: starting a station from the list, showing its title on the player
 * views and in notification 1, pausing and resuming from the mini bar, the player and the
 * notification, stopping for a phone call, refusing taps while recording, and the recordings
 * list's play, rename, share and delete. Each test calls Host.reset() first. The tests read
 * playback through playing(), which checks Radio_Service.exoPlayer itself rather than a UI flag,
 * alongside static fields in Constant, Player_Activity and MainActivity.
 */
package com.app.iloveradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.RecentPreference;
import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * True only when the shared player exists, is set to play and is not idle. A paused player, a
     * stopped one or none at all counts as not playing; playWhenReady alone can be true for a
     * player that was never prepared.
     */
    private static boolean playing() {
        return Radio_Service.exoPlayer != null && Radio_Service.exoPlayer.getPlayWhenReady()
                && Radio_Service.exoPlayer.getPlaybackState() != Player.STATE_IDLE;
    }

    /**
     * After Host.play(main, 1, 1), the list activity must close, Radio Pop 2 must become current
     * and first in recents, and the pager must move to tab 1, the player.
     */
    @Test
    public void tappedStationPlaysAndItsTitleReachesEveryScreen() throws Exception {
        MainActivity main = Host.main();
        Activity list = Host.play(main, 1, 1);
        assertTrue(list.isFinishing());
        assertEquals("Radio Pop 2", Constant.radio_name);
        assertEquals("Radio Pop 2", RecentPreference.getInstance(main).getRecent(main).get(0).getTitle());
        assertEquals(1, MainActivity.viewpager.getCurrentItem());
        assertTrue(playing());
        // The stream title arrives after playback starts, so it is awaited, and idling then lets
        // the views update before they are read.
        Host.waitFor(() -> "Sol y Luna - Bailando".equals(Constant.song_name));
        Host.idle(200);
        assertEquals("Sol y Luna - Bailando", ((TextView) main.findViewById(R.id.player_songname)).getText().toString());
        assertEquals("Radio Pop 2", ((TextView) main.findViewById(R.id.radioname)).getText().toString());

        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Radio Pop 2", shadowOf(n).getContentTitle().toString());
        assertEquals("Sol y Luna - Bailando", shadowOf(n).getContentText().toString());
        // The notification holds three actions. Other tests use index 0 as play/pause and index 1
        // as share.
        assertEquals(3, n.actions.length);
    }

    /**
     * Station (1, 2) sends no title. After two seconds the song name falls back to the Spanish
     * not-available text and the song line is hidden; switching to Radio Pop 2 must show the line
     * again with its title.
     */
    @Test
    public void stationWithoutTitleHidesTheSongLineUntilATitleArrives() throws Exception {
        MainActivity main = Host.main();
        Host.play(main, 1, 2);
        Host.idle(2000);
        assertEquals("Título no disponible", Constant.song_name);
        assertEquals(View.GONE, main.findViewById(R.id.songname).getVisibility());
        Host.play(main, 1, 1);
        Host.waitFor(() -> "Sol y Luna - Bailando".equals(Constant.song_name));
        TextView song = main.findViewById(R.id.songname);
        assertEquals(View.VISIBLE, song.getVisibility());
        assertEquals("Sol y Luna - Bailando", song.getText().toString());
    }

    /**
     * While paused, notification action 0 is labelled Reproducir (Play), and sending it must
     * resume. player_playpause must toggle the same state, and bottomlayout must jump to tab 1.
     */
    @Test
    public void miniBarAndNotificationPauseAndResume() throws Exception {
        MainActivity main = Host.main();
        Host.play(main, 1, 1);
        main.findViewById(R.id.playpause_image).performClick();
        Host.idle(200);
        assertFalse(Player_Activity.play);
        assertFalse(playing());

        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Reproducir", n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        Host.idle(300);
        assertTrue(Player_Activity.play);
        assertTrue(playing());

        main.findViewById(R.id.player_playpause).performClick();
        assertFalse(playing());
        main.findViewById(R.id.player_playpause).performClick();
        Host.idle(200);
        assertTrue(playing());

        MainActivity.viewpager.setCurrentItem(0);
        main.findViewById(R.id.bottomlayout).performClick();
        assertEquals(1, MainActivity.viewpager.getCurrentItem());
        // Volume up must move the player seekbar and the system music stream together by exactly
        // one step. For example, 7 must become 8 in both.
        int volume = Player_Activity.seekbar.getProgress();
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(volume + 1, Player_Activity.seekbar.getProgress());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * A ringing call must stop playback once READ_PHONE_STATE is granted and the permission result
     * is delivered. After the activity is destroyed, the call ending must not start the player
     * again.
     */
    @Test
    public void aCallStopsPlaybackOnceThePhonePermissionIsGrantedAndNotAfterTheScreenCloses() throws Exception {
        // Built through a controller rather than Host.main() so the test can destroy the activity
        // later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Host.waitFor(() -> Host.rows(main.findViewById(R.id.gridview)) > 0);
        Host.play(main, 1, 1);
        assertTrue(playing());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // new String[4] holds nulls and new int[4] holds all grants.
        main.onRequestPermissionsResult(200, new String[4], new int[4]);
        Host.idle(100);
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Host.idle(100);
        assertFalse(playing());
        screen.destroy();
        Host.idle(100);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        Host.idle(200);
        assertFalse(playing());
    }

    /**
     * While Constant.isrecording is set, a station tap is refused: the list stays open and no
     * player is created. With MainActivity.count equal to Constant.ads_count, the next tap must
     * reset the count to 1 and still create no player.
     */
    @Test
    public void tapsAreRefusedWhileRecordingAndEveryFifthGoesToTheAd() throws Exception {
        MainActivity main = Host.main();
        Constant.isrecording = true;
        Activity list = Host.play(main, 1, 1);
        assertFalse(list.isFinishing());
        assertNull(Radio_Service.exoPlayer);

        Constant.isrecording = false;
        MainActivity.count = Constant.ads_count;
        Host.tap(list.findViewById(R.id.stationlistview), 1);
        assertEquals(1, MainActivity.count);
        assertNull(Radio_Service.exoPlayer);
    }

    @Test
    public void recordingIsListedPlayedRenamedSharedAndDeleted() throws Exception {
        MainActivity main = Host.main();
        File folder = new File(Constant.DOWNLOAD_PATH + "iloveradio");
        // Deleted first so the folder holds exactly the one recording made below.
        Host.delete(folder);
        Host.play(main, 1, 1);
        main.findViewById(R.id.recordbutton).performClick();
        assertTrue(Constant.isrecording);
        // Records for about 1.5 seconds; the wait below needs a file that is not empty.
        Host.idle(1500);
        main.findViewById(R.id.recordbutton).performClick();
        assertFalse(Constant.isrecording);
        Host.waitFor(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);

        // Tab 4 is Grabaciones, the recordings list.
        MainActivity.viewpager.setCurrentItem(4);
        Host.idle(300);
        RecyclerView list = main.findViewById(R.id.mList);
        assertEquals(1, Host.rows(list));
        Host.tap(list, 0);
        // Playing a recording sets Constant.type to recording and uses the file name as the radio
        // name.
        assertEquals("recording", Constant.type);
        assertEquals(folder.listFiles()[0].getName(), Constant.radio_name);

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_more).performClick();
        // Host.menu picks items of the row's popup menu by their Spanish titles: Renombrar
        // renames, Compartir shares and Eliminar deletes.
        Host.menu("Renombrar");
        View rename = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        ((EditText) rename.findViewById(R.id.edit_Group)).setText("mi_grabacion.mp3");
        rename.findViewById(R.id.add_playerbutton).performClick();
        assertEquals("mi_grabacion.mp3", folder.listFiles()[0].getName());

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_more).performClick();
        Host.menu("Compartir");
        Intent share = Host.shared();
        // Share must send the file as EXTRA_STREAM, whose URI ends with the new name.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("mi_grabacion.mp3"));

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_more).performClick();
        Host.menu("Eliminar");
        // Delete asks for confirmation; the positive button must remove both the file and its row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, Host.rows(list));
    }
}

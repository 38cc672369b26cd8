/*
 * Robolectric tests for the main screen and the screens reached from it: tab titles, toolbar and
 * drawer actions, the permission answer, station search, car mode, voice search, the notification
 * share action and the exit prompt on back. Each test calls Host.reset() before touching the
 * static state the assertions read, such as Constant.radio_name, Player_Activity.play,
 * MainActivity.viewpager and Radio_Service.exoPlayer. Clicks are judged by their outcome: the
 * intents read back through Host.started() and Host.shared(), view state, or that static state.
 * Asynchronous work is awaited with Host.waitFor or advanced with Host.idle.
 */
package com.app.iloveradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics mode makes Robolectric measure and draw views with real graphics rather than
 * stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void tabsToolbarAndDrawer() throws Exception {
        MainActivity main = Host.main();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Expected tab titles in order; both the count and each index are compared, so adding,
        // removing or reordering a tab fails here.
        String[] titles = {"Inicio", "Reproductor", "Recientes", "Favoritos", "Grabaciones"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer);
        ArrayList<View> hamburger = new ArrayList<>();
        // Finds the toolbar's hamburger button by its content description, the drawer_open string;
        // get(0) below throws if nothing matches.
        main.findViewById(R.id.toolbar).findViewsWithText(hamburger, main.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        hamburger.get(0).performClick();
        // The drawer lives on the right edge. The first click must open it, and the second must
        // close it fully, since isDrawerVisible stays true while it is still sliding. The menu
        // icon must then open it again.
        Host.waitFor(() -> Host.draw(main) != null && drawer.isDrawerOpen(Gravity.RIGHT));
        hamburger.get(0).performClick();
        Host.waitFor(() -> Host.draw(main) != null && !drawer.isDrawerVisible(Gravity.RIGHT));
        main.findViewById(R.id.menuicon).performClick();
        Host.waitFor(() -> Host.draw(main) != null && drawer.isDrawerOpen(Gravity.RIGHT));
        main.findViewById(R.id.searchicon).performClick();
        // Search is checked through the started intent's action extra, and share through its text,
        // which must begin with the fixed Spanish phrase naming the app.
        assertEquals("normal", Host.started().getStringExtra("action"));
        main.findViewById(R.id.shareicon).performClick();
        assertTrue(Host.shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("Estoy escuchando la radio através de iloveradio"));

        // Moves away from tab 0 first, so the home entry must really switch the pager back to page
        // 0 for the next assertion to mean anything.
        MainActivity.viewpager.setCurrentItem(2);
        Host.drawer(main, R.id.home);
        assertEquals(0, MainActivity.viewpager.getCurrentItem());
        // Each remaining drawer entry is checked by the intent it starts: car mode by class, rate
        // by the Play Store URL for this package, and more apps by the URL held in the more_apps
        // string.
        Host.drawer(main, R.id.carmode);
        assertEquals(CarModeActivity.class.getName(), Host.started().getComponent().getClassName());
        Host.drawer(main, R.id.rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.app.iloveradio", Host.started().getDataString());
        Host.drawer(main, R.id.mas);
        assertEquals(main.getString(R.string.more_apps), Host.started().getDataString());
        Host.drawer(main, R.id.configure);
        // Configure must open Config_Activity, whose back layout must finish it.
        Config_Activity config = Host.next();
        config.findViewById(R.id.backlayout).performClick();
        assertTrue(config.isFinishing());
    }

    /**
     * Results are sent with request code 200. Empty arrays, which Android sends when a request is
     * cancelled, must neither finish the activity nor create anything. Four zeros, all
     * PERMISSION_GRANTED, must create the recordings folder. One denial among four must finish the
     * activity.
     */
    @Test
    public void permissionAnswersMakeTheRecordingsFolderADenialClosesAndAnEmptyOneIsIgnored() throws Exception {
        MainActivity main = Host.main();
        File folder = new File(Constant.DOWNLOAD_PATH + "iloveradio");
        // Deleted first so the assertion proves that the grant created the folder, not an earlier
        // test.
        Host.delete(folder);
        String[] permissions = {"a", "b", "c", "d"};
        main.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertFalse(main.isFinishing());
        main.onRequestPermissionsResult(200, permissions, new int[4]);
        assertTrue(folder.isDirectory());
        assertFalse(main.isFinishing());
        main.onRequestPermissionsResult(200, permissions, new int[]{0, PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(main.isFinishing());
    }

    /**
     * Each started Volley RequestQueue runs one CacheDispatcher thread, so this count shows how
     * many queues are alive.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
    }

    @Test
    public void searchListsMatchesOrSaysNoneFollowsTheLastTextAndATapPlays() throws Exception {
        long threads = requestThreads();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.serachlistview);
        ((EditText) search.findViewById(R.id.edttext_search)).setText("zzz");
        // A query with no match must show the no-station text and leave the list empty.
        Host.waitFor(() -> search.findViewById(R.id.textviewnostation).getVisibility() == View.VISIBLE);
        assertEquals(0, Host.rows(list));
        // The reply to "Pop" is in before "Rock" is typed, but must not show: 14 rows.
        ((EditText) search.findViewById(R.id.edttext_search)).setText("Pop");
        Thread.sleep(500);
        ((EditText) search.findViewById(R.id.edttext_search)).setText("Rock");
        // Draining the main looper delivers anything queued for Pop. The list must still not show
        // Pop's 14 rows and must then settle on Rock's 3, so a reply for an older query has to be
        // dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(14, Host.rows(list));
        Host.waitFor(() -> Host.rows(list) == 3);
        // Three searches may add at most one request queue in total, not one per query.
        assertTrue(requestThreads() - threads <= 1);
        assertEquals(View.GONE, search.findViewById(R.id.textviewnostation).getVisibility());
        // Tapping the first Rock row must play it, store a Rock name in Constant.radio_name and
        // close search.
        Host.tap(list, 0);
        assertTrue(Constant.radio_name.contains("Rock"));
        assertTrue(Player_Activity.play);
        assertTrue(search.isFinishing());
    }

    /**
     * Car mode is already open when playback starts. Before that it disables the player area and
     * shows the select prompt; after Host.play(main, 1, 1) it must enable the area and show Radio
     * Pop 2 in category Pop.
     */
    @Test
    public void carModeFollowsThePlayerAndLeadsEverywhere() throws Exception {
        MainActivity main = Host.main();
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        assertFalse(car.findViewById(R.id.upperlayout).isEnabled());
        assertEquals(View.VISIBLE, car.findViewById(R.id.selecttxt).getVisibility());

        Host.play(main, 1, 1);
        assertTrue(car.findViewById(R.id.upperlayout).isEnabled());
        assertEquals("Radio Pop 2", ((TextView) car.findViewById(R.id.radionametxt)).getText().toString());
        assertEquals("Pop", ((TextView) car.findViewById(R.id.catname)).getText().toString());
        // The upper layout toggles: the first click pauses and the second resumes. A resumed
        // player may still be buffering, so either isPlaying or playWhenReady is accepted.
        car.findViewById(R.id.upperlayout).performClick();
        assertFalse(Player_Activity.play);
        car.findViewById(R.id.upperlayout).performClick();
        Host.idle(200);
        assertTrue(Radio_Service.exoPlayer.isPlaying() || Radio_Service.exoPlayer.getPlayWhenReady());

        // Recents, favourites and share are checked by the intent each starts; share must name the
        // playing station.
        car.findViewById(R.id.recentslayout).performClick();
        assertEquals(RecentActivity.class.getName(), Host.started().getComponent().getClassName());
        car.findViewById(R.id.favouritelayout).performClick();
        assertEquals(FaviorateActivity.class.getName(), Host.started().getComponent().getClassName());
        car.findViewById(R.id.sharelayout).performClick();
        assertTrue(Host.shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("Estoy escuchando Radio Pop 2"));
        // The bottom layout must finish car mode and return the main pager to tab 0.
        car.findViewById(R.id.bottom_layout).performClick();
        Host.idle(100);
        assertTrue(car.isFinishing());
        assertEquals(0, MainActivity.viewpager.getCurrentItem());
    }

    /**
     * Robolectric's package manager resolves no speech recognizer by default, so one is registered
     * for ACTION_RECOGNIZE_SPEECH before car mode is built, and the search layout must then be
     * enabled.
     */
    @Test
    public void voiceSearchFromCarModeSearchesTheSpokenText() throws Exception {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        assertTrue(car.findViewById(R.id.searchlayout).isEnabled());
        car.findViewById(R.id.searchlayout).performClick();
        Intent ask = shadowOf(car).getNextStartedActivityForResult().intent;
        // Two candidates are returned. Only the first, salsa, must be typed into the search screen
        // that opens, and that query then lists 3 rows.
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("salsa", "sala")));
        shadowOf(car).receiveResult(ask, Activity.RESULT_OK, spoken);
        SearchActivity search = Host.next();
        assertEquals("salsa", ((EditText) search.findViewById(R.id.edttext_search)).getText().toString());
        Host.waitFor(() -> Host.rows(search.findViewById(R.id.serachlistview)) == 3);
    }

    /**
     * Notification 1's action at index 1 is sent directly as a PendingIntent. Both it and the
     * toolbar share icon must share text naming the playing station.
     */
    @Test
    public void notificationShareAndCloseReachMainActivity() throws Exception {
        MainActivity main = Host.main();
        Host.play(main, 1, 1);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(1).actions[1].actionIntent.send();
        assertTrue(Host.shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("Estoy escuchando Radio Pop 2"));
        main.findViewById(R.id.shareicon).performClick();
        assertTrue(Host.shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("Estoy escuchando Radio Pop 2"));
    }

    /**
     * Back must show a popup instead of finishing. No dismisses it and keeps the activity. Yes
     * finishes the activity and stops playback: the player must not be both set to play and out of
     * state 1, ExoPlayer's idle state, and notification 1 must be gone.
     */
    @Test
    public void backAsksBeforeExitingAndYesStopsEverything() throws Exception {
        MainActivity main = Host.main();
        Host.play(main, 1, 1);
        // The stream title is awaited so that metadata has already arrived when the exit runs.
        Host.waitFor(() -> "Sol y Luna - Bailando".equals(Constant.song_name));
        main.onBackPressed();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.nolayout).performClick();
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.yeslayout).performClick();
        Host.idle(100);
        assertTrue(main.isFinishing());
        assertFalse(Radio_Service.exoPlayer.getPlayWhenReady() && Radio_Service.exoPlayer.getPlaybackState() != 1);
        assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }
}

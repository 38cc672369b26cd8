/*
 * Robolectric tests for browsing: the category and country grids, their station lists with paging,
 * the recent stations in the tab and in RecentActivity, and favourites with and without a
 * signed-in user. Data comes from the stub server, and each tap is a down and up touch event sent
 * through Host.tap. The station that starts playing is read from Constant.radio_name, which
 * Host.reset clears before each test.
 */
package com.app.iloveradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.fragments.AllStationByCountryFragment;
import com.app.iloveradio.fragments.FavoritasFragment;
import com.app.iloveradio.fragments.RecentsFragment;
import com.app.iloveradio.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static String title(RecyclerView list, int row, int id) {
        // findViewByPosition returns null for a row that isn't laid out, so callers wait or tap
        // first.
        return ((TextView) list.getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
    }

    @Test
    public void categoryGridOpensItsStationsPagedOnScroll() throws Exception {
        MainActivity main = Host.main();
        RecyclerView grid = main.findViewById(R.id.gridview);
        // The server gives six categories, and row 1 is Pop.
        assertEquals(6, Host.rows(grid));
        assertEquals("Pop", title(grid, 1, R.id.catname));
        Host.tap(grid, 1);
        assertEquals("Pop", Constant.category_Name);
        ActivityController<Activity> screen = reopened();
        Activity stations = screen.get();
        // Pop is opened with the id "2".
        assertEquals("2", stations.getIntent().getStringExtra("id"));
        RecyclerView list = stations.findViewById(R.id.stationlistview);
        // Pop has 14 stations in two pages: the second comes only through the scroll listener.
        Host.waitFor(() -> Host.rows(list) == 14);
        // After reaching 14, more looper time passes and the count is checked again, so no extra
        // page was added.
        Host.idle(500);
        assertEquals(14, Host.rows(list));
        // Coming back empties the list and reloads it from page 1, paged again on scroll; a tap
        // lands once the rows are back.
        screen.pause().resume();
        Host.tap(list, 0);
        assertEquals("Cadena Pop 1", Constant.radio_name);
        Host.waitFor(() -> Host.rows(list) == 14);
    }

    /** Builds the app's activity that was started next, with its lifecycle in the test's hands. */
    private static ActivityController<Activity> reopened() throws Exception {
        Intent intent = Host.started();
        // Resuming MainActivity repeats its permission request to the system.
        while (intent.getComponent() == null) intent = Host.started();
        // setup runs the new activity up to resumed, and the controller is returned so the caller
        // can pause and resume it.
        return Host.build(intent);
    }

    @Test
    public void countryGridIsPagedAndOpensThatCountrysStationsAlsoRightAfterComingBack() throws Exception {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Host.waitFor(() -> Host.rows(main.findViewById(R.id.gridview)) > 0);
        ((Spinner) main.findViewById(R.id.filter_spinner)).setSelection(1);
        Host.waitFor(() -> Host.rows(main.findViewById(R.id.gridview)) == 20);
        RecyclerView grid = main.findViewById(R.id.gridview);
        assertEquals("Argentina", title(grid, 0, R.id.catname));
        // Pausing and resuming before the tap checks that the grid still opens a country right
        // after coming back.
        screen.pause().resume();
        Host.tap(grid, 0);
        ActivityController<Activity> stations = reopened();
        // Country stations are opened as an activity of this class.
        assertEquals(AllStationByCountryFragment.class, stations.get().getClass());
        RecyclerView list = stations.get().findViewById(R.id.stationlistview);
        Host.waitFor(() -> Host.rows(list) > 0);
        assertTrue(title(list, 0, R.id.radioname_fav).length() > 0);
        stations.pause().resume();
        Host.tap(list, 0);
        assertEquals(title(list, 0, R.id.radioname_fav), Constant.radio_name);
    }

    @Test
    public void unknownCountryShowsNoStations() {
        // The server knows no country "999", so the empty-list message must appear.
        Intent intent = new Intent(Host.app(), AllStationByCountryFragment.class).putExtra("id", "999");
        Activity stations = Robolectric.buildActivity(AllStationByCountryFragment.class, intent).setup().get();
        Host.waitFor(() -> stations.findViewById(R.id.nostation).getVisibility() == View.VISIBLE);
        assertEquals(0, Host.rows(stations.findViewById(R.id.stationlistview)));
    }

    @Test
    public void recentsListNewestFirstInTheTabAndInCarMode() throws Exception {
        MainActivity main = Host.main();
        // Station 0 plays, then station 1; with newest first, Radio Pop 2 is row 0 and Cadena Pop
        // 1 is row 1.
        Host.play(main, 1, 0);
        Host.play(main, 1, 1);
        // A new MainActivity reads the saved list from the start.
        MainActivity again = Host.main();
        // viewpager is static and points at the newest MainActivity; page 2 is Recents.
        MainActivity.viewpager.setCurrentItem(2);
        Host.idle(300);
        RecyclerView tab = Host.fragment(again, RecentsFragment.class).getView().findViewById(R.id.list);
        assertEquals(2, Host.rows(tab));
        assertEquals("Radio Pop 2", title(tab, 0, R.id.radioname_fav));

        // RecentActivity reads the same saved list, in the same order.
        RecentActivity recents = Robolectric.buildActivity(RecentActivity.class).setup().get();
        RecyclerView list = recents.findViewById(R.id.favlistview1);
        Host.idle(100);
        assertEquals("Cadena Pop 1", title(list, 1, R.id.radioname_fav));
        Host.tap(list, 1);
        assertEquals("Cadena Pop 1", Constant.radio_name);
        // Picking a station also finishes the screen.
        assertTrue(recents.isFinishing());
    }

    @Test
    public void favouritesNeedASignedInUser() throws Exception {
        // With no "id" in MyPref, the prompt is shown instead of a list.
        FaviorateActivity out = Robolectric.buildActivity(FaviorateActivity.class).setup().get();
        TextView prompt = out.findViewById(R.id.nofavourite1);
        assertEquals("Por favor ingresa primero", prompt.getText().toString());
        prompt.performClick();
        assertEquals(LoginActivity.class.getName(), Host.started().getComponent().getClassName());

        // commit writes at once, so the next activity sees the id when it is created.
        Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("id", "1").commit();
        FaviorateActivity in = Robolectric.buildActivity(FaviorateActivity.class).setup().get();
        RecyclerView list = in.findViewById(R.id.favlistview1);
        // The server has three favourites for user 1.
        Host.waitFor(() -> Host.rows(list) == 3);
        Host.idle(100);
        assertEquals("Radio Pop 2", title(list, 0, R.id.radioname_fav));
        Host.tap(list, 2);
        // The tapped row's name becomes Constant.radio_name.
        assertEquals(Constant.radio_name, title(list, 2, R.id.radioname_fav));
    }

    @Test
    public void favouritesTabListsTheUsersStationsOrPromptsToLogIn() throws Exception {
        MainActivity out = Host.main();
        // Page 3 is the favourites tab.
        MainActivity.viewpager.setCurrentItem(3);
        Host.idle(300);
        TextView prompt = Host.fragment(out, FavoritasFragment.class).getView().findViewById(R.id.txtviewnodata);
        assertEquals("Por favor ingrese primero", prompt.getText().toString());

        Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("id", "1").commit();
        // A new MainActivity is built so the tab loads with the id now stored.
        MainActivity in = Host.main();
        MainActivity.viewpager.setCurrentItem(3);
        Host.waitFor(() -> Host.rows(Host.fragment(in, FavoritasFragment.class).getView().findViewById(R.id.list)) == 3);
    }
}

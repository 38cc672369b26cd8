/*
 * Robolectric tests of the splash screen's routing and of the recents store. routeAfterSplash can
 * store a login value in the MyPref preferences, then runs the splash past its delay and reports
 * the activity it started. The tests cover a missing, true and false login, leaving before the
 * delay, being offline, and the order of recents.
 */
package com.app.iloveradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import com.app.iloveradio.utils.Muse_Model;
import com.app.iloveradio.utils.RecentPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * commit writes synchronously, so the value is stored before the splash reads it. By 3100 ms,
     * just past three seconds, the splash must have finished. Any started class other than
     * MainActivity is reported as LoginActivity.
     */
    private Class<?> routeAfterSplash(String login) {
        if (login != null) Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("login", login).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(3100);
        assertTrue(splash.isFinishing());
        return Host.started().getComponent().getClassName().equals(MainActivity.class.getName())
                ? MainActivity.class : LoginActivity.class;
    }

    @Test
    public void noStoredLoginOpensLogin() {
        assertEquals(LoginActivity.class, routeAfterSplash(null));
    }

    @Test
    public void storedLoginOpensMain() {
        assertEquals(MainActivity.class, routeAfterSplash("true"));
    }

    @Test
    public void loggedOutOpensLogin() {
        assertEquals(LoginActivity.class, routeAfterSplash("false"));
    }

    /**
     * Destroying the splash before the delay must cancel the pending jump, so nothing is started.
     */
    @Test
    public void leavingBeforeTheDelayOpensNothing() {
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Host.idle(3100);
        assertNull(Host.started());
    }

    /**
     * With no active network the popup is showing by about one second; its yes button must close
     * the splash without starting anything.
     */
    @Test
    public void offlineShowsPopupWhoseYesLeaves() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(1100);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.yeslayout).performClick();
        assertTrue(splash.isFinishing());
        assertNull(Host.started());
    }

    /**
     * Before any save getRecent returns null, not an empty list. After adding Uno then Dos, Dos
     * comes first.
     */
    @Test
    public void recentsAreNullBeforeAnySaveThenNewestFirst() {
        RecentPreference recents = RecentPreference.getInstance(Host.app());
        assertNull(recents.getRecent(Host.app()));
        for (String title : new String[]{"Uno", "Dos"}) {
            Muse_Model m = new Muse_Model();
            m.setTitle(title);
            recents.addRecent(Host.app(), m);
        }
        List<Muse_Model> list = recents.getRecent(Host.app());
        assertEquals("Dos", list.get(0).getTitle());
        assertEquals("Uno", list.get(1).getTitle());
    }
}

package com.app.iloveradio;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.app.iloveradio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: SplashActivity inside Robolectric, with Host playing the system. It goes on
 * to LoginActivity, enters without an account, shows MainActivity and its drawer, and plays a Pop
 * station from the Inicio grid, writing a screenshot of each screen to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Host.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(200);
        Host.screenshot(splash, "1-splash");
        Host.idle(3000);
        LoginActivity login = Host.next();
        Host.screenshot(login, "2-login");
        login.findViewById(R.id.skiptxtview).performClick();
        MainActivity main = Host.next();
        Host.waitFor(() -> Host.rows(main.findViewById(R.id.gridview)) > 0);
        Host.idle(1000);
        Host.screenshot(main, "3-main");
        main.findViewById(R.id.menuicon).performClick();
        Host.idle(500);
        Host.screenshot(main, "4-drawer");
        Host.drawer(main, R.id.home);
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        Host.waitFor(() -> Host.draw(main) != null && !drawer.isDrawerVisible(Gravity.RIGHT));
        Host.screenshot(Host.play(main, 1, 1), "5-stations");
        Host.waitFor(() -> !"Título no disponible".equals(Constant.song_name));
        Host.idle(500);
        Host.screenshot(main, "6-player");
    }
}

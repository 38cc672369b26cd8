package com.app.iloveradio;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: SplashActivity inside Robolectric, with Host playing the system. It goes on
 * to LoginActivity, enters without an account and shows MainActivity and its drawer, writing a
 * screenshot of each screen to target/screens. Run it with the README's start command.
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
        Host.waitFor(() -> {
            RecyclerView grid = main.findViewById(R.id.gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        Host.idle(1000);
        Host.screenshot(main, "3-main");
        main.findViewById(R.id.menuicon).performClick();
        Host.idle(500);
        Host.screenshot(main, "4-drawer");
    }
}

package com.app.iloveradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.fragments.Player_Activity;
import com.app.iloveradio.utils.Constant;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part around the app under Robolectric: starts the stub API server, builds
 * each activity and service the app starts, runs the main looper, taps and takes screenshots.
 */
public class Host {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void startServer() throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception e) {
                if (i == 0) {
                    Process server = new ProcessBuilder("python3", "stubs/server.py")
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with time for the app's network and player threads. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) idle(50);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The next activity intent the app started, after its pending work has run. */
    public static Intent started() {
        idle(100);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The intent the app handed to the share chooser it started next. */
    public static Intent shared() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Picks an item of MainActivity's drawer menu. */
    public static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Builds the activity this intent starts, as the system would, with its lifecycle in the caller's hands. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> build(Intent intent) throws Exception {
        if (intent == null || intent.getComponent() == null) throw new AssertionError("no activity started: " + intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Builds the activity that the app started last. */
    public static <T extends Activity> T next() throws Exception {
        T activity = Host.<T>build(shadowOf(app()).getNextStartedActivity()).get();
        idle(100);
        return activity;
    }

    /** Creates and starts each service the app started, and destroys those it stopped. */
    public static void runServices() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                try {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(name, c);
            }
            c.withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
    }

    /** Clears the app's static state between tests, as a fresh process would have it. */
    public static void reset() throws Exception {
        startServer();
        services.clear();
        // The last test's player is dropped, not released: its playback thread is gone.
        Radio_Service.exoPlayer = null;
        Player_Activity.play = false;
        MainActivity.count = 1;
        Constant.isrecording = false;
        Constant.song_name = Constant.radio_name = Constant.radio_img = Constant.radio_ID = null;
        Constant.type = Constant.str_station_url = Constant.category_Name = null;
    }

    public static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> rows(main.findViewById(R.id.gridview)) > 0);
        return main;
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static int rows(View list) {
        RecyclerView.Adapter<?> adapter = list == null ? null : ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Opens a category from the Inicio grid and taps one of its stations; returns the list screen. */
    public static Activity play(MainActivity main, int category, int station) throws Exception {
        tap(main.findViewById(R.id.gridview), category);
        Activity list = next();
        RecyclerView stations = list.findViewById(R.id.stationlistview);
        waitFor(() -> rows(stations) > station);
        tap(stations, station);
        idle(200);
        return list;
    }

    /** Taps a row once the list shows it at that position. */
    public static void tap(RecyclerView list, int position) {
        waitFor(() -> {
            View row = list.getLayoutManager().findViewByPosition(position);
            return row != null && list.getChildAdapterPosition(row) == position;
        });
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Picks the item with this title in the popup menu that is showing. */
    public static void menu(String title) {
        idle(100);
        ListView items = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItemAtPosition(i)).equals(title)) {
                items.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** Draws the screen, which also runs view animations such as the drawer's slide. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = draw(activity);
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package app.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tab tests share: the launcher opened on a tab, and waiting for background work. */
public final class Tabs {

    /** Starts the app's launcher as a signed-in user does, then taps the bottom navigation item. */
    public static ActivityController<LauncherActivity> open(int tabId) {
        // setup() takes the activity through create, start and resume, as a launch does.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.navigation);
        navigation.setSelectedItemId(tabId);
        // The main looper must run for the tab selection to show its fragment.
        step();
        return controller;
    }

    /** Runs the main looper 10 ms on (bounded, so endless animations can't hang it). */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}

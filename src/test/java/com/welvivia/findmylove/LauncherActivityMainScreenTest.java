/*
 * Exercises the launcher's main screen for a signed-in user. It covers the drawer header's name,
 * picture and plus badge, each drawer item and the screen it starts, and back with the drawer
 * open. It also covers the five bottom tabs and the options menu. launch builds the activity and
 * advances the main looper two seconds so delayed startup work runs, and next reads the class of
 * the next started activity. settle, which LauncherActivityBannerTest uses too, draws the window
 * over and over while time advances, because the drawer's slide moves only as frames are drawn.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.PrefsHelper;
import restserver.ApiServer;

/** The main screen: drawer header and items, bottom tabs, back, options menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityMainScreenTest {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Two seconds covers the work the launcher posts with a delay after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    String next(LauncherActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so an assert on it fails instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Lets the drawer's closing slide run: it advances as the window draws. */
    static void settle(LauncherActivity activity) {
        // A 10x10 canvas is enough, because only the drawing pass matters, not its pixels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        // 20 rounds of 50 ms give the slide one second of simulated time and twenty frames.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void theDrawerShowsTheUserAndItsItemsOpenTheirScreens() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        LauncherActivity activity = launch();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha", ((TextView) header.findViewById(R.id.userInfoUserName)).getText().toString());
        assertNotNull(((ImageView) header.findViewById(R.id.userInfoUserImage)).getDrawable());
        // Without a paid subscription the plus badge is hidden.
        assertEquals(View.GONE, header.findViewById(R.id.userPlusBadgeNavHeader).getVisibility());

        // a tap on the header opens the own profile
        header.findViewById(R.id.rootContainer).performClick();
        assertEquals(Profile_Activity.class.getName(), next(activity));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Each item is paired by index with the screen it must start; five settings items share
        // SettingsActivity.
        int[] items = {R.id.nav_profile, R.id.nav_notification_settings, R.id.nav_privacy_settings,
                R.id.nav_chat_settings, R.id.nav_data_usage_settings, R.id.nav_language_settings,
                R.id.nav_feedback, R.id.nav_invite};
        Class<?>[] screens = {Profile_Activity.class, SettingsActivity.class, SettingsActivity.class,
                SettingsActivity.class, SettingsActivity.class, SettingsActivity.class,
                FeedBackReportActivity.class, InviteContactsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Passing false opens the drawer without animation, so each item starts from a fully
            // open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(activity));
            // The item closes the drawer with a slide, so the drawing loop runs before the closed
            // state is checked.
            settle(activity);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        // back closes an open drawer first, then leaves the screen
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // The second back, with the drawer closed, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidUserHasThePlusBadge() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // With this subscription key stored as true, the header shows the plus badge.
        PrefsHelper.putBoolean2(org.robolectric.RuntimeEnvironment.getApplication(),
                "PREF_SKU_fml_plus_subscription_1_month", true);
        LauncherActivity activity = launch();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.userPlusBadgeNavHeader).getVisibility());
    }

    @Test
    public void theBottomTabsSwitchAndKeepTheirFragments() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        LauncherActivity activity = launch();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_home, R.id.navigation_nearme, R.id.navigation_chats,
                R.id.navigation_notifications, R.id.navigation_dashboard};
        // Fragments from the first round, by tab index; the second round must find the same
        // instances.
        Fragment[] seen = new Fragment[tabs.length];
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.length; i++) {
                navigation.setSelectedItemId(tabs[i]);
                // Lets the fragment transaction commit.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Fragment current = activity.currentFragment;
                assertTrue(current.isVisible());
                if (round == 0) seen[i] = current;
                else assertSame(seen[i], current);
                // Only the current fragment is visible; the others are hidden, not removed.
                for (Fragment other : seen) {
                    if (other != null && other != current) assertTrue(other.isHidden());
                }
            }
        }
        // Exactly five fragments after both rounds: one per tab, with none added again.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theOptionsMenuOpensSettingsAndFeedback() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        LauncherActivity activity = launch();
        // Each menu click starts one screen, which is read before the next click.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next(activity));
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals(FeedBackReportActivity.class.getName(), next(activity));
    }
}

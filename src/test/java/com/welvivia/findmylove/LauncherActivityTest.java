/*
 * Checks the launcher's first decision against a local test server. With nobody signed in, it
 * starts RegisterActivityPRE and finishes. With a signed-in user who has a profile, it stays open
 * on the dashboard tab and shows the user's name in the drawer header.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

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

    @Test
    public void aNewUserIsSentToTheWelcomeScreen() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The redirect happens during setup, so the started intent is already recorded.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivityPRE.class.getName(), next.getComponent().getClassName());
        // Finishing keeps the launcher off the back stack behind the welcome screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSignedInUserWithAProfileOpensOnTheDashboardWithTheirName() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // the startup checks run one second after the screen resumes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The dashboard is the starting tab, and its fragment is the one shown.
        assertEquals(R.id.navigation_dashboard, navigation.getSelectedItemId());
        assertTrue(activity.dashboardFragment.isVisible());
        TextView name = activity.findViewById(R.id.nav_view).findViewById(R.id.userInfoUserName);
        assertEquals("Asha", name.getText().toString());
    }
}

/*
 * Checks the first-launch path with a fresh local API server and no sign-in in setUp. The launcher
 * starts the welcome screen, whose mobile register button starts phone registration and finishes
 * the welcome screen.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityPRETest {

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
    public void registerOpensPhoneRegistrationAndTheWelcomeScreenIsGone() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The first activity the launcher starts is taken as the welcome screen, which is then
        // built from that intent.
        Intent welcome = shadowOf(launcher).getNextStartedActivity();
        RegisterActivityPRE pre = Robolectric.buildActivity(RegisterActivityPRE.class, welcome).setup().get();

        pre.findViewById(R.id.register_mobile).performClick();

        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes as registration starts.
        assertTrue(pre.isFinishing());
    }
}

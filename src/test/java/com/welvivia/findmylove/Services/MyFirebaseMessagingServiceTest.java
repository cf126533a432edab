/*
 * Feeds data messages straight into the push-message service and checks what each message type
 * does. The side effects checked are rows in the local match and notification tables, preference
 * values, broadcasts, system notifications, and a start of the main service thread. Every test
 * begins signed in, with u-ravi's profile stored remotely. push builds the Bundle and idles, so
 * handling has finished before the assertions run. broadcasts() drains the recorded broadcasts on
 * each call, so a later call sees only what was sent since the previous one; getNextStartedService
 * likewise consumes one started service per assertion.
 */
package com.welvivia.findmylove.Services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.Profile_Activity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.TestDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    ApiServer server;
    String uid;
    Application app;
    MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        TestDb.storeProfile("u-ravi", "Ravi", "+919800000001", "null");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a data message as FCM does: the message's data as the extras of a Bundle. */
    void push(String... keysAndValues) {
        // Arguments come as key, value pairs, and an odd count throws on the missing value; "from"
        // is always set alongside them.
        Bundle data = new Bundle();
        data.putString("from", "sender-id");
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        AppTestSupport.idle();
    }

    /**
     * Clears after reading, so two calls in a row never report the same broadcast.
     */
    List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    void assertServiceThreadStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainServiceThread.class.getName(), started.getComponent().getClassName());
    }

    List<Map<String, String>> matches() {
        return TestDb.rows("SELECT * FROM match_table WHERE match_userid=?", "u-ravi");
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMatchIsStoredNotifiedAndBroadcastThenRemoved() {
        // Type 21 stores a match with match_type 2 and the given percent, 87 here.
        push("type", "21", "userid", "u-ravi", "timestamp", "1700000000000", "percent", "87");

        List<Map<String, String>> rows = matches();
        assertEquals(1, rows.size());
        assertEquals("2", rows.get(0).get("match_type"));
        assertEquals("87", rows.get(0).get("match_percent"));
        assertTrue(broadcasts().contains("MATCH_UPDATED"));
        // the unknown sender is fetched and stored first, then notified by name
        assertEquals("Ravi", TestDb.rows("SELECT name FROM user_data WHERE userid=?", "u-ravi").get(0).get("name"));
        Notification n = notifications().get(0);
        // The title and text are built from the fetched name and the percent, so "87" gives "You
        // have 87% Match with Ravi".
        assertEquals("Found New Match - Ravi !", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("You have 87% Match with Ravi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertServiceThreadStarted();

        // Type 22 for the same user removes the match row and broadcasts again.
        push("type", "22", "userid", "u-ravi");
        assertTrue(matches().isEmpty());
        assertTrue(broadcasts().contains("MATCH_UPDATED"));
        assertServiceThreadStarted();
    }

    @Test
    public void secretCrushAndMutualLikeMatchesHaveTheirOwnTypes() {
        // Type 11 stores match_type 1 and saves crushWaitTime, 3600000, as a long preference.
        push("type", "11", "userid", "u-ravi", "timestamp", "1700000000000", "crushWaitTime", "3600000");
        assertEquals("1", matches().get(0).get("match_type"));
        assertEquals(3600000L, PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_SECRET_CRUSH_WAIT_TIME", 0));
        assertTrue(broadcasts().contains("SECRET_CRUSH_UPDATED"));

        push("type", "31", "userid", "u-ravi", "timestamp", "1700000000001");
        // The mutual-like match is added as a second row for the same user rather than replacing
        // the first.
        assertEquals(2, matches().size());
        boolean liked = false;
        // Scans all notifications, because the earlier secret-crush message may also have posted
        // one.
        for (Notification n : notifications()) liked |= "Liked each other!".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(liked);

        push("type", "12", "userid", "u-ravi");
        assertTrue(broadcasts().contains("SECRET_CRUSH_UPDATED"));
        push("type", "32", "userid", "u-ravi");
        // After types 12 and 32, no match row for the user remains.
        assertTrue(matches().isEmpty());
    }

    @Test
    public void likesAndViewsAreStoredCountedAndBroadcast() {
        push("type", "500", "userid", "u-ravi", "timestamp", "1700000000");
        // Types 500 and 600 each store a row with their type and timestamp string, raise the
        // active count and send one NOTIFICATION_UPDATED.
        push("type", "600", "userid", "u-ravi", "timestamp", "1700000100");

        List<Map<String, String>> rows = TestDb.rows("SELECT * FROM notification_table ORDER BY notification_type");
        assertEquals(2, rows.size());
        assertEquals("500", rows.get(0).get("notification_type"));
        assertEquals("600", rows.get(1).get("notification_type"));
        assertEquals("1700000100", rows.get(1).get("notification_timestamp"));
        // Two messages give two increments of the count from 0.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_ACTIVE_NOTIFICATION_COUNT", 0));
        assertEquals(2, java.util.Collections.frequency(broadcasts(), "NOTIFICATION_UPDATED"));
    }

    @Test
    public void aMessageFromABlockedUserIsDroppedButTheServiceThreadStillStarts() {
        push("type", "600", "userid", "u-ravi", "timestamp", "1700000000");
        // Cleared so that the later assertion sees the start caused by the blocked message, not
        // this one.
        shadowOf(app).clearStartedServices();
        // blocked from the user's profile
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class,
                new Intent(app, Profile_Activity.class).putExtra("userid", "u-ravi")).setup().get();
        profile.findViewById(R.id.blockButton).performClick();
        // Discards the broadcasts left by the earlier message and by blocking.
        broadcasts();

        push("type", "500", "userid", "u-ravi", "timestamp", "1700000200");
        // Filters on type 500 because the type-600 row from before the block is still there.
        assertTrue(TestDb.rows("SELECT * FROM notification_table WHERE notification_type=500").isEmpty());
        assertFalse(broadcasts().contains("NOTIFICATION_UPDATED"));
        assertServiceThreadStarted();
    }

    @Test
    public void aNewTokenReachesTheProfileAndTheServer() throws InterruptedException {
        service.onNewToken("token-1");
        // The token is sent to the server and written to the user's profile, and PREF_USER_TOKEN
        // ends up empty. Each step finishes asynchronously, so each is awaited.
        AppTestSupport.waitFor(() -> server.user(uid) != null && "token-1".equals(server.user(uid).fbToken));
        assertEquals("token-1", TestDb.value("user_profile/" + uid + "/device_token"));
        AppTestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_USER_TOKEN", null) == null);
    }
}

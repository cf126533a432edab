/*
 * Robolectric tests for how incoming chat messages, match alerts and per-user or global alert
 * settings become notifications. setUp resets shared app state, starts a local API server, signs a
 * user in, stores and follows the profile "u-ravi", and waits for that profile to load. Only then
 * does it start MainServiceThread, so messages sent through MainServiceThreadTest reach a running
 * service that posts notification id 1. The first test reads what the service posted through the
 * NotificationManager shadow. The second test never posts anything: it applies ChatNotifier's
 * alert settings to a fresh builder and reads the values back.
 */
package app.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.Services.MainServiceThread;
import com.welvivia.findmylove.Services.MainServiceThreadTest;
import com.welvivia.findmylove.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatNotifierTest {

    ApiServer server;
    String uid;
    Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // currentChatUserId is a static field, so it is set to null here instead of carrying over
        // whatever an earlier test left in it.
        ChatWindow.currentChatUserId = null;
        TestDb.storeProfile("u-ravi", "Ravi", "+919800000001", "null");
        MainServiceThread.followUser(app, "u-ravi", null, null);
        // followUser completes asynchronously. Polling until loadUser finds the profile keeps the
        // service from starting before "u-ravi" exists locally.
        AppTestSupport.waitFor(() -> UserHelper.loadUser(app, "u-ravi") != null);
        // The service goes through onCreate and then onStartCommand with flags 0 and start id 1,
        // as the system would drive it.
        Robolectric.buildService(MainServiceThread.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so stopping it here keeps the next test's
        // server from clashing with this one.
        server.stop();
    }

    NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The service posts asynchronously, so this polls until notification id 1 appears before
     * returning it.
     */
    Notification messageNotification() throws InterruptedException {
        AppTestSupport.waitFor(() -> shadowOf(manager()).getNotification(1) != null);
        return shadowOf(manager()).getNotification(1);
    }

    @Test
    public void aMessageNotificationOnItsChannelOpensTheChat() throws InterruptedException {
        MainServiceThreadTest.messageFrom("u-ravi", uid, "Hello there", 5);
        Notification n = messageNotification();

        assertEquals("Chat_Channel", n.getChannelId());
        assertNotNull(manager().getNotificationChannel("Chat_Channel"));
        assertEquals("Ravi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The count in the text starts at 1 for the first message. The second message below must
        // update the same id 1 to "2 Messages" rather than post a new notification.
        assertEquals("1 Messages", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatWindow.class.getName(), open.getComponent().getClassName());
        assertEquals("u-ravi", open.getStringExtra("userid"));

        MainServiceThreadTest.messageFrom("u-ravi", uid, "Are you there?", 6);
        AppTestSupport.waitFor(() -> "2 Messages".equals(String.valueOf(
                shadowOf(manager()).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));

        // a match notification opens the launcher
        ChatNotifier.showMatchNotification(app, "u-ravi", 90, 2);
        // The match notification is found by its title among everything posted. If none matches,
        // match stays null and the assertion below fails with a NullPointerException.
        Notification match = null;
        for (Notification each : shadowOf(manager()).getAllNotifications()) {
            if ("Found New Match - Ravi !".equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TITLE)))) match = each;
        }
        assertEquals(LauncherActivity.class.getName(), shadowOf(match.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The alert settings as applied to a builder (from Android 8 the channel's own settings sound). */
    Notification alerts() throws Exception {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "Chat_Channel");
        ChatNotifier.applyAlertSettings(app, builder, UserHelper.loadUser(app, "u-ravi"));
        // NotificationCompat.Builder keeps the values set on it in its private mNotification.
        // Reading that field gets what applyAlertSettings set without calling build().
        java.lang.reflect.Field settings = NotificationCompat.Builder.class.getDeclaredField("mNotification");
        settings.setAccessible(true);
        return (Notification) settings.get(builder);
    }

    @Test
    public void aUsersOwnAlertSettingsWinOverTheGlobalOnes_whichApplyOtherwise_andMutingSilencesBoth() throws Exception {
        // Global prefs only: vibration "1" yields the pattern {0, 200, 200, 200} and light "4"
        // yields Color.BLUE.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_chat_notification_sound", "content://media/internal/audio/media/7")
                .putString("pref_chat_vibration", "1")
                .putString("pref_chat_notification_light", "4")
                .commit();
        Notification global = alerts();
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), global.sound);
        assertArrayEquals(new long[]{0, 200, 200, 200}, global.vibrate);
        assertEquals(Color.BLUE, global.ledARGB);

        // The same vibration code 1 stored on the user gives a different pattern, {50, 100, 150,
        // 200, 250}, and light 3 gives Color.GREEN. This shows per-user values go through their
        // own mapping, not the global one.
        UserHelper.updateNotificationSettings(app, "u-ravi", "content://media/internal/audio/media/12", 1, 3, null);
        Notification own = alerts();
        assertEquals(Uri.parse("content://media/internal/audio/media/12"), own.sound);
        assertArrayEquals(new long[]{50, 100, 150, 200, 250}, own.vibrate);
        assertEquals(Color.GREEN, own.ledARGB);

        // A mute time one hour ahead (3,600,000 ms) clears sound and vibrate and leaves ledARGB at
        // 0.
        UserHelper.updateChatMute(app, "u-ravi", System.currentTimeMillis() + 3600000L);
        Notification muted = alerts();
        assertNull(muted.sound);
        assertNull(muted.vibrate);
        assertEquals(0, muted.ledARGB);
        // no new mute time leaves the mute as it was
        assertEquals(0, UserHelper.updateChatMute(app, "u-ravi", null));
        assertNull(alerts().sound);
        // With the user's mute time set to 0, only the global pref_chat_mute flag is set when
        // sound is checked again.
        UserHelper.updateChatMute(app, "u-ravi", 0L);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_chat_mute", true).commit();
        assertNull(alerts().sound);
    }
}

/*
 * Tests presence in both directions: what the signed-in user writes to online_status, and how the
 * chat screen shows another user's status. The first test runs LauncherActivity and moves the main
 * looper's clock to check that "online" is rewritten every ten seconds. After the screen pauses,
 * it checks that "offline" is written and the poller stops. The second test merges fields into
 * u-ravi's online_status through Firebase and reads ChatWindow's lastSeenText after each change.
 */
package app.billing;

import static com.welvivia.findmylove.AppTestSupport.idleFor;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.MainActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MainServiceThread;
import com.welvivia.findmylove.TestDb;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PresenceRegistryTest {

    ApiServer server;
    String uid;
    Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // the poller's loop and the status throttle are process-wide; each test starts without them
        PresenceRegistry.OnlineStatusPoller.handler = null;
        MainActivity.lastStatusUpdate = 0L;
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Map<?, ?> myStatus() {
        // Reads the user's online_status map as a whole. The tests compare its "status" and
        // "timestamp" entries.
        return (Map<?, ?>) TestDb.value("user_profile/" + uid + "/online_status");
    }

    @Test
    public void onlineIsWrittenEveryTenSecondsWhileAScreenIsInFrontAndOfflineWhenItLeaves() throws Exception {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AppTestSupport.idle();
        assertEquals("online", myStatus().get("status"));
        // This first timestamp is the baseline the later writes are compared against.
        long first = ((Number) myStatus().get("timestamp")).longValue();

        // the 2 s write throttle counts wall-clock time, which the test's looper clock does not move
        MainActivity.lastStatusUpdate = 0L;
        // Nine seconds of looper time is short of the ten-second period, so no new write may
        // happen yet.
        idleFor(9000);
        assertEquals(first, ((Number) myStatus().get("timestamp")).longValue());
        // Sleeping moves the wall clock forward, so the write at the ten-second mark must carry a
        // strictly larger timestamp than the first.
        Thread.sleep(5);
        idleFor(1000);
        assertEquals("online", myStatus().get("status"));
        assertTrue(((Number) myStatus().get("timestamp")).longValue() > first);

        // Pausing makes the next tick write "offline" and clear the poller's handler. Thirty more
        // seconds must then leave the timestamp as it was.
        launcher.pause();
        MainActivity.lastStatusUpdate = 0L;
        idleFor(10000);
        assertEquals("offline", myStatus().get("status"));
        long last = ((Number) myStatus().get("timestamp")).longValue();
        assertNull(PresenceRegistry.OnlineStatusPoller.handler);
        idleFor(30000);
        assertEquals(last, ((Number) myStatus().get("timestamp")).longValue());
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
     * updateChildren merges the given keys and leaves the others in place. The idle then delivers
     * the change to ChatWindow's listeners.
     */
    void otherStatus(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        FirebaseDatabase.getInstance().getReference().child("user_profile").child("u-ravi").child("online_status").updateChildren(map);
        AppTestSupport.idle();
    }

    @Test
    public void theOtherUsersLineReadsOnlineTypingRecordingOrLastSeen() throws InterruptedException {
        TestDb.storeProfile("u-ravi", "Ravi", "+919800000001", "null");
        MainServiceThread.followUser(app, "u-ravi", null, null);
        AppTestSupport.waitFor(() -> UserHelper.loadUser(app, "u-ravi") != null);
        long now = System.currentTimeMillis();
        otherStatus("status", "online", "timestamp", now);

        ChatWindow chat = Robolectric.buildActivity(ChatWindow.class,
                new Intent(app, ChatWindow.class).putExtra("userid", "u-ravi")).setup().get();
        AppTestSupport.idle();
        TextView line = chat.findViewById(R.id.lastSeenText);
        assertEquals(app.getString(R.string.online), line.getText().toString());

        // typing_status 1 aimed at this user reads as typing. The next call changes only the
        // status to 2, keeping the same target, which reads as recording.
        otherStatus("typing_status", 1, "typing_target", uid, "typing_timestamp", System.currentTimeMillis());
        assertEquals(app.getString(R.string.typing), line.getText().toString());
        otherStatus("typing_status", 2, "typing_timestamp", System.currentTimeMillis());
        assertEquals(app.getString(R.string.recording), line.getText().toString());

        // typing aimed at someone else is not shown
        otherStatus("typing_status", 1, "typing_target", "u-someone-else", "timestamp", System.currentTimeMillis());
        assertEquals(app.getString(R.string.online), line.getText().toString());

        // Offline with a current timestamp reads as "last seen" followed by the just-now text.
        otherStatus("status", "offline", "timestamp", System.currentTimeMillis());
        assertEquals(app.getString(R.string.last_seen) + " " + app.getString(R.string.just_now), line.getText().toString());
        // "online" with a timestamp an hour old is still shown as last seen, and not as just now.
        // A stale online status does not count as online.
        otherStatus("status", "online", "timestamp", System.currentTimeMillis() - 3600000L);
        String lastSeen = line.getText().toString();
        assertTrue(lastSeen.startsWith(app.getString(R.string.last_seen) + " "));
        assertFalse(lastSeen.endsWith(app.getString(R.string.just_now)));
    }
}

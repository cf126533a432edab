/*
 * Tests MainActivity's static status writers against the Firebase Realtime Database set up by
 * AppTestSupport, reading user_profile/<uid>/online_status back with a one-time listener.
 * lastStatusUpdate holds the time of the last write, and writes made soon after it are skipped, so
 * the tests reset it to 0 to let the next write through. A separate test checks that going offline
 * right after a typing write still leaves the status offline. Another checks the title text set by
 * the bottom tabs.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // The field is static and survives between tests, so it is cleared to let the first write
        // through.
        MainActivity.lastStatusUpdate = 0L;
    }

    Map<?, ?> onlineStatus(String uid) {
        // A one-element array lets the anonymous listener store the value; the listener runs when
        // the queued work is idled.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(uid).child("online_status")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
                    @Override public void onCancelled(DatabaseError error) {}
                });
        AppTestSupport.idle();
        // Returns null when nothing is stored at that path.
        return (Map<?, ?>) value[0];
    }

    @Test
    public void statusIsWrittenForTheSignedInUserAndThrottledForTwoSeconds() {
        String uid = AppTestSupport.signIn("+919812345678");
        MainActivity.setOnlineStatus(false);
        AppTestSupport.idle();
        assertEquals("offline", onlineStatus(uid).get("status"));

        // Right after the offline write, both calls fall inside the throttle window, so neither
        // reaches the database.
        MainActivity.setOnlineStatus(true);
        MainActivity.setTypingStatus(1, "someone");
        AppTestSupport.idle();
        assertEquals("offline", onlineStatus(uid).get("status"));
        assertNull(onlineStatus(uid).get("typing_status"));

        // Clearing the timestamp reopens the window for the next write.
        MainActivity.lastStatusUpdate = 0L;
        MainActivity.setTypingStatus(1, "someone");
        AppTestSupport.idle();
        // The database returns whole numbers as Long, so 1L is compared.
        assertEquals(1L, onlineStatus(uid).get("typing_status"));
        assertEquals("someone", onlineStatus(uid).get("typing_target"));
    }

    @Test
    public void bottomNavigationSetsTheTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        TextView title = activity.findViewById(R.id.message);
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(activity.getString(R.string.title_dashboard), title.getText().toString());
        navigation.setSelectedItemId(R.id.navigation_chats);
        // The chats tab is expected to show the title_notifications string.
        assertEquals(activity.getString(R.string.title_notifications), title.getText().toString());
    }

    @Test
    public void leavingTheAppRightAfterTypingStillShowsOffline() {
        String uid = AppTestSupport.signIn("+919812345678");
        MainActivity.setOnlineStatus(true);
        MainActivity.lastStatusUpdate = 0L;
        MainActivity.setTypingStatus(1, "someone");
        // The offline write follows the typing write at once, yet the status must still end
        // offline.
        MainActivity.setOnlineStatus(false);
        AppTestSupport.idle();
        assertEquals("offline", onlineStatus(uid).get("status"));
    }
}

/*
 * Shows a minimal bottom-navigation screen whose listener only changes a title text. It also holds
 * two static helpers that merge presence and typing fields into user_profile/<uid>/online_status
 * in Firebase Realtime Database. Both helpers share one static timestamp, so a write through
 * either one holds back the next write through the other.
 */
package com.welvivia.findmylove;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    public TextView titleView;

    public BottomNavigationView.OnNavigationItemSelectedListener navItemListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            titleView.setText(R.string.title_home);
                            return true;
                        case R.id.navigation_dashboard:
                            titleView.setText(R.string.title_dashboard);
                            return true;
                        case R.id.navigation_chats:
                            titleView.setText(R.string.title_notifications);
                            return true;
                    }
                    return false;
                }
            };

    /**
     * A single shared timestamp throttles both online and typing updates; a call within 2 s of the
     * last write is dropped, except going offline, which is always written.
     */
    public static long lastStatusUpdate = 0L;

    /**
     * The status starts as "online" and is overwritten with "offline" when online is false.
     * updateChildren merges only these two keys, so typing fields in the same node are kept. The
     * write is skipped when no user is signed in.
     */
    public static void setOnlineStatus(boolean online) {
        // Worked example: with the last write at 10000 ms, any online call before 12000 ms returns
        // without writing anything.
        if (online && lastStatusUpdate > (System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(2))) {
            return;
        }
        // The timestamp is stamped before the uid check, so even a skipped write holds back calls
        // for the next 2 seconds.
        lastStatusUpdate = System.currentTimeMillis();
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", "online");
        map.put("timestamp", System.currentTimeMillis());
        if (!online) {
            map.put("status", "offline");
        }
        if (FirebaseAuth.getInstance().getUid() != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("user_profile")
                    .child(FirebaseAuth.getInstance().getUid())
                    .child("online_status")
                    .updateChildren(map);
        }
    }

    /**
     * Shares the online-status throttle, so a typing update sent right after a status change is
     * dropped, and the reverse as well for going online.
     */
    public static void setTypingStatus(int type, String node) {
        // No value is exempt here, so every typing update within 2 seconds of the last stamp is
        // dropped.
        if (lastStatusUpdate > (System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(2))) {
            return;
        }
        lastStatusUpdate = System.currentTimeMillis();
        HashMap<String, Object> map = new HashMap<>();
        // Merged into the same node as the status keys, so status and timestamp stay untouched.
        map.put("typing_status", type);
        map.put("typing_target", node);
        map.put("typing_timestamp", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference()
                .child("user_profile")
                .child(FirebaseAuth.getInstance().getUid())
                .child("online_status")
                .updateChildren(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleView = findViewById(R.id.message);
        BottomNavigationView navView = findViewById(R.id.navigation);
        // Only the title text changes on selection; no fragments are swapped on this screen.
        navView.setOnNavigationItemSelectedListener(navItemListener);
    }
}

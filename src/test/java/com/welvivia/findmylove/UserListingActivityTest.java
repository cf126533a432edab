/*
 * Robolectric tests for the screen that lists the users behind a push type: type 500 is titled as
 * profile loves and type 600 as profile views. Each test starts from reset support state with a
 * local ApiServer, a billing-flagged user signed in and two stored profiles, and push feeds data
 * messages through the messaging service. One test reaches the listing by tapping a
 * notifications-tab row and follows a row tap to Profile_Activity. The other opens the listing
 * directly and leaves through Up.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.welvivia.findmylove.Services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.PrefsHelper;
import app.billing.UserHelper;
import app.chat.adapter.NotificationsAdapter;
import app.dashboard.NotificationsFragment;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserListingActivityTest {

    ApiServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // a Plus subscriber, as the billing manager reads it without Play
        PrefsHelper.putBoolean2(app, "PREF_SKU_fml_plus_subscription_1_month", true);
        TestDb.storeProfile("u-ravi", "Ravi", "+919800000001", "null");
        TestDb.storeProfile("u-mira", "Mira", "+919800000004", "null");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh service and hands it a RemoteMessage whose fields are all strings, so
     * 1700000000L arrives as "1700000000"; idling then runs whatever the service posted to the
     * main looper.
     */
    void push(String type, String user, long seconds) {
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("userid", user);
        data.putString("timestamp", String.valueOf(seconds));
        fcm.onMessageReceived(new RemoteMessage(data));
        AppTestSupport.idle();
    }

    /**
     * Without a measure and layout pass the RecyclerView has no children and
     * findViewHolderForAdapterPosition returns null; only rows that fit within the 1920 pixels get
     * a holder.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Opens the notifications tab and taps its row of that type, as a subscriber would. */
    UserListingActivity listingFromTheNotificationsTab(int type) throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((BottomNavigationView) launcher.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        NotificationsFragment tab = (NotificationsFragment) launcher.notificationsFragment;
        // Polls, since the adapter may be missing or empty right after the tab is selected.
        AppTestSupport.waitFor(() -> tab.adapter != null && tab.adapter.getItemCount() > 0);
        layout(tab.recyclerView);
        // The walk stops at the first row of the asked type.
        int row = 0;
        while (tab.adapter.notifications.get(row).notificationData.type != type) row++;
        ((NotificationsAdapter.NotificationViewHolder) tab.recyclerView.findViewHolderForAdapterPosition(row)).container.performClick();
        // The tap's intent builds the listing, so the extras the tab put on it reach the activity
        // as they would in the app.
        Intent intent = FeedBackReportActivityTest.started(launcher, UserListingActivity.class);
        return Robolectric.buildActivity(UserListingActivity.class, intent).setup().get();
    }

    @Test
    public void whoLikedListsTheUsersAndATapOpensTheirProfile() throws InterruptedException {
        // Mira's push comes 100 seconds after Ravi's; the type-600 push from Ravi must stay out of
        // the 500 listing.
        push("500", "u-ravi", 1700000000L);
        push("500", "u-mira", 1700000100L);
        push("600", "u-ravi", 1700000200L);
        AppTestSupport.waitFor(() -> UserHelper.loadUser(app, "u-ravi") != null && UserHelper.loadUser(app, "u-mira") != null);

        UserListingActivity listing = listingFromTheNotificationsTab(500);
        // activityType comes from the tapped row's intent.
        assertEquals(500, listing.activityType);
        assertEquals("Who's Loved Your Profile", listing.getSupportActionBar().getTitle().toString());
        AppTestSupport.waitFor(() -> listing.userList.size() == 2);
        // Newest first: Mira at 1700000100 comes before Ravi at 1700000000.
        assertEquals("Mira", listing.userList.get(0).user_name);
        assertEquals("Ravi", listing.userList.get(1).user_name);

        layout(listing.recyclerView);
        RecyclerView.ViewHolder row = listing.recyclerView.findViewHolderForAdapterPosition(1);
        assertTrue(FeedBackReportActivityTest.texts(row.itemView).contains("Ravi"));
        row.itemView.performClick();
        // Robolectric records the intent the row click started.
        Intent profile = shadowOf(listing).getNextStartedActivity();
        assertEquals(Profile_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u-ravi", profile.getStringExtra("userid"));
    }

    @Test
    public void whoViewedListsViewersAndUpGoesBack() throws InterruptedException {
        push("600", "u-mira", 1700000200L);
        AppTestSupport.waitFor(() -> UserHelper.loadUser(app, "u-mira") != null);
        // A mute time stored for Mira must show up in her listing entry.
        UserHelper.updateChatMute(app, "u-mira", 1800000000000L);
        UserListingActivity listing = Robolectric.buildActivity(UserListingActivity.class,
                new Intent(app, UserListingActivity.class).putExtra("activityType", 600)).setup().get();
        assertEquals("Who's Viewed Your Profile", listing.getSupportActionBar().getTitle().toString());
        AppTestSupport.waitFor(() -> listing.userList.size() == 1);
        assertEquals("u-mira", listing.userList.get(0).user_id);
        assertEquals(1800000000000L, listing.userList.get(0).muteTime);

        // Simulates the action bar's Up button.
        shadowOf(listing).clickMenuItem(android.R.id.home);
        assertTrue(listing.isFinishing());
    }
}

/*
 * Checks the launcher's notifications tab against pushed likes and profile visits. Each test signs
 * a user in, stores three other users locally and opens the tab while it is empty. It then
 * delivers messages through the messaging service, and the tab reloads them into one row per kind.
 * The tests check the row text and what a tap does for a free user and for a subscriber, and that
 * a load with no result falls back to the empty layout.
 */
package app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MyFirebaseMessagingService;
import com.welvivia.findmylove.UserListingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.billing.PrefsHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * Started for each test by setUp and stopped in tearDown, so no test sees another test's
     * server.
     */
    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // Stores the three users whose ids the pushes below name.
        for (String name : new String[]{"Ravi", "Sam", "Kiran"}) {
            UserWholeData user = new UserWholeData();
            user.user_id = "u-" + name.toLowerCase();
            user.user_name = name;
            user.type = 1;
            UserHelper.saveUser(context, user, "null");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A like (500) or a profile visit (600) pushed by the server, delivered as the system delivers it. */
    void push(int type, String userId, long minutesAgo) {
        Bundle data = new Bundle();
        data.putString("type", String.valueOf(type));
        data.putString("userid", userId);
        // The timestamp is minutesAgo before the current time, in milliseconds: 60 gives a time
        // 3,600,000 ms earlier.
        data.putString("timestamp", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000L));
        // A new service is built for each push, and the message goes straight to
        // onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    static String content(View row) {
        return ((TextView) row.findViewById(R.id.notification_content)).getText().toString();
    }

    NotificationsFragment openWithLikesAndAVisit() throws Exception {
        LauncherActivity activity = Tabs.open(R.id.navigation_notifications).get();
        NotificationsFragment fragment = (NotificationsFragment) activity.notificationsFragment;
        // Waits for the first, empty load to finish before pushing, so the count check below sees
        // the reload caused by the pushes.
        AppTestSupport.waitFor(() -> fragment.noFeedsLayout.getVisibility() == View.VISIBLE);
        push(500, "u-ravi", 60);
        push(500, "u-sam", 30);
        push(600, "u-kiran", 10);
        // each push broadcasts NOTIFICATION_UPDATED and the open tab reloads
        AppTestSupport.waitFor(() -> fragment.notifications.size() == 2);
        // One bounded looper step lets the recycler view lay out its rows before getChildAt reads
        // them.
        Tabs.step();
        return fragment;
    }

    @Test
    public void likesAndVisitsAreListedPerKindAndATapOffersPlusToAFreeUser() throws Exception {
        NotificationsFragment fragment = openWithLikesAndAVisit();
        assertEquals(View.GONE, fragment.noFeedsLayout.getVisibility());
        // The order of the two rows isn't fixed, so the likes row is found from the first entry's
        // type: type 500 first means row 0, otherwise row 1.
        View likes = fragment.recyclerView.getChildAt(fragment.notifications.get(0).notificationData.type == 500 ? 0 : 1);
        assertTrue(content(likes), content(likes).startsWith("Someone and 2 others loved your profile."));
        likes.performClick();
        // No subscription preference is set in this test, so the tap opens a dialog holding the
        // plan group.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.planGroup));
    }

    @Test
    public void aPlusMemberSeesTheNamesAndATapListsThatKind() throws Exception {
        // Marks the one-month plus subscription as bought before the tab opens, so the rows show
        // names.
        PrefsHelper.putBoolean2(context, "PREF_SKU_fml_plus_subscription_1_month", true);
        NotificationsFragment fragment = openWithLikesAndAVisit();
        int visits = fragment.notifications.get(0).notificationData.type == 600 ? 0 : 1;
        View row = fragment.recyclerView.getChildAt(visits);
        assertEquals("Kiran visited your profile.", content(row));
        row.performClick();
        // The started intent is recorded by the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserListingActivity.class.getName(), intent.getComponent().getClassName());
        // The listing is told which kind to show through the activityType extra, here the visit
        // type.
        assertEquals(600, intent.getIntExtra("activityType", 0));
    }

    @Test
    public void aLoadThatEndsWithoutAListShowsTheEmptyLayout() throws Exception {
        NotificationsFragment fragment = openWithLikesAndAVisit();
        // Calls the loader callback directly with a null result, as a load that ends without a
        // list would deliver it.
        fragment.onLoadFinished(null, null);
        assertTrue(fragment.notifications.isEmpty());
        assertEquals(View.VISIBLE, fragment.noFeedsLayout.getVisibility());
    }
}

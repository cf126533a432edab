/*
 * Tests the near-me tab's card stack, built from profiles in the Firebase Realtime Database and
 * from positions stored with GeoFire. setUp signs in Asha (sex 1) with a picture, grants fine
 * location and turns on the GPS provider. person() writes someone else's profile and position.
 * openNearby opens the tab and waits for its location helper, and fix() sends a GPS fix through
 * the shadow LocationManager once the fused client exists. Tests check which people become cards,
 * what like, dislike and undo write or do, how the search radius widens when nobody is found, how
 * ads are counted, each empty state, and people added by the admin screen.
 */
package app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.admin.AddDummyNearBy;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
public class NearbyPeopleFragmentTest {

    // Bengaluru, where the user stands
    static final double LAT = 12.97, LNG = 77.59;

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        // Asha gets sex 1; the filter test shows that another user of sex 1 gets no card.
        uid = user("+919876543210", "Asha", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A signed-in user with a picture, as stored on this device and in user_profile. */
    String user(String phone, String name, int sex) {
        String id = AppTestSupport.signedInUser(phone, name, sex);
        UserWholeData me = UserHelper.loadUser(context, id);
        me.img_url = "https://example.invalid/" + id + ".jpg";
        UserHelper.saveUser(context, me, me.img_url);
        FirebaseDatabase.getInstance().getReference("user_profile/" + id + "/img_url").setValue(me.img_url);
        return id;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A profile as the app stores it, with its privacy settings and its place in user_location. */
    void person(String id, String name, int sex, boolean showMeNearby, double lat, double lng) {
        // matchPreference 0 is the default; the age-rule test passes 1.
        person(id, name, sex, showMeNearby, lat, lng, 0);
    }

    void person(String id, String name, int sex, boolean showMeNearby, double lat, double lng, int matchPreference) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("matchPreference", matchPreference);
        profile.put("user_id", id);
        profile.put("user_name", name);
        profile.put("sex", sex);
        // The date of birth is 365 × 27 + 30 = 9885 days ago, more than 27 real years of about
        // 9862 days even with leap days, so the card shows age 27.
        profile.put("dob", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365L * 27 + 30));
        profile.put("img_url", "https://example.invalid/" + id + ".jpg");
        profile.put("verificationStatus", 1);
        // The profile's showmenearby flag decides whether this person may appear on anyone's
        // cards.
        profile.put("user_privacy", java.util.Collections.singletonMap("showmenearby", showMeNearby));
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(id).setValue(profile);
        // GeoFire stores the position under user_location, keyed by the same id as the profile.
        new GeoFire(FirebaseDatabase.getInstance().getReference().child("user_location"))
                .setLocation(id, new GeoLocation(lat, lng));
        Tabs.step();
    }

    NearbyPeopleFragment openNearby() throws Exception {
        LauncherActivity activity = Tabs.open(R.id.navigation_nearme).get();
        NearbyPeopleFragment fragment = (NearbyPeopleFragment) activity.nearMeFragment;
        AppTestSupport.waitFor(() -> fragment.locationHelper != null);
        return fragment;
    }

    void fix(NearbyPeopleFragment fragment) throws Exception {
        fix(fragment, LAT);
    }

    void fix(NearbyPeopleFragment fragment, double lat) throws Exception {
        // Waiting for fusedClient makes sure the fix is simulated only after the helper is ready
        // to receive it; longitude is always LNG, and only latitude varies.
        AppTestSupport.waitFor(() -> fragment.locationHelper.fusedClient != null);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        Tabs.step();
    }

    Object value(String path) {
        // The one-element array lets the anonymous listener hand the value out. If the read has
        // not been delivered by the end of the step, or the path is empty, null is returned.
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        Tabs.step();
        return out[0];
    }

    static View top(NearbyPeopleFragment fragment) {
        // The card at the layout manager's top position is the one the buttons act on.
        return fragment.cardLayoutManager.findViewByPosition(fragment.cardLayoutManager.getTopPosition());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void peopleNearbyWhoPassTheRulesBecomeCardsToLikeOrDislike() throws Exception {
        // Of these five, only Ravi and Sam should count: Hidden turned showmenearby off, Meera has
        // Asha's sex, and Delhi is over 1,700 km away.
        person("u-ravi", "Ravi", 0, true, 12.99, 77.60);
        person("u-hidden", "Hidden", 0, false, 12.98, 77.60);
        person("u-same", "Meera", 1, true, 12.98, 77.61);
        person("u-far", "Delhi", 0, true, 28.61, 77.20);
        person("u-sam", "Sam", 0, true, 12.96, 77.58);
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        AppTestSupport.waitFor(() -> fragment.users.size() == 2);
        // The fix's latitude is saved as a string preference.
        assertEquals("12.97", PrefsHelper.getString2(context, "PREF_SAVED_LOCATION_LAT", null));
        Tabs.step();
        View top = top(fragment);
        assertEquals("Ravi, 27", text(top, R.id.peopleNearProfileName));

        top.findViewById(R.id.like_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A like writes true under both user_likes and user_likes_pending, and moves the top
        // position from 0 to 1.
        assertEquals(Boolean.TRUE, value("user_likes/" + uid + "/u-ravi"));
        assertEquals(Boolean.TRUE, value("user_likes_pending/" + uid + "/u-ravi"));
        assertEquals(1, fragment.cardLayoutManager.getTopPosition());

        // undo is for Plus members only
        top = top(fragment);
        top.findViewById(R.id.undo_button).performClick();
        // Asha is not a Plus member, so undo opens the dialog that holds the plan choices rather
        // than undoing.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup.findViewById(R.id.planGroup));
        popup.dismiss();

        top.findViewById(R.id.dislike_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A dislike is stored as false under user_likes.
        assertEquals(Boolean.FALSE, value("user_likes/" + uid + "/u-sam"));
        // all seen: the radius doubles and a new search starts
        assertEquals(View.VISIBLE, fragment.noItemsAvailable.getVisibility());
        assertEquals(context.getString(R.string.please_wait_while_we_fetch_more_people), text(fragment.noItemsAvailable, R.id.nofeedText));
        // With every card swiped, the radius goes from its starting 50 to 100, unlike the fivefold
        // steps taken when nobody is found.
        assertEquals(100, fragment.searchRadius);
    }

    @Test
    public void aCardShowsTheStatusInAHolderThatHidItForTheCardBefore() throws Exception {
        person("u-ravi", "Ravi", 0, true, 12.99, 77.60);
        person("u-sam", "Sam", 0, true, 12.96, 77.58);
        FirebaseDatabase.getInstance().getReference("user_profile/u-sam/status").setValue("Up for a hike");
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        AppTestSupport.waitFor(() -> fragment.users.size() == 2);
        // The list order is not fixed, so Sam's index is looked up.
        int sam = fragment.users.get(0).user_id.equals("u-sam") ? 0 : 1;
        RecyclerView.ViewHolder holder = fragment.cardAdapter.createViewHolder(fragment.cardStackView, 1);
        // One holder is bound first to the other user, who has no status, and then reused for Sam,
        // whose status must show again.
        fragment.cardAdapter.bindViewHolder(holder, 1 - sam);
        fragment.cardAdapter.bindViewHolder(holder, sam);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.peopleNearProfileStatus).getVisibility());
        assertEquals("Up for a hike", text(holder.itemView, R.id.peopleNearProfileStatus));
    }

    @Test
    public void withNobodyNearTheSearchWidensUntilSomeoneIsFound() throws Exception {
        person("u-ravi", "Ravi", 0, true, 13.90, 77.59); // about 100 km north
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        // Eleven seconds of looper time let the search at the starting radius of 50 end empty, and
        // the radius becomes 250.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(250, fragment.searchRadius);
        assertEquals(context.getString(R.string.please_wait_while_we_fetch_more_people), text(fragment.noItemsAvailable, R.id.nofeedText));
        // A further fix is sent, and at 250 the search reaches Ravi, about 100 km away, which
        // hides the empty state.
        fix(fragment);
        AppTestSupport.waitFor(() -> fragment.users.size() == 1);
        assertEquals(View.GONE, fragment.noItemsAvailable.getVisibility());
    }

    @Test
    public void anAdIsAskedForEverySeveralSwipesAndNoFillChangesNothing() throws Exception {
        // Eight people, each 0.001° of latitude (about 111 m) further north, from 12.970 to
        // 12.977.
        for (int i = 0; i < 8; i++) person("u-" + i, "Person" + i, 0, true, 12.97 + i / 1000.0, 77.59);
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        AppTestSupport.waitFor(() -> fragment.users.size() == 8);
        for (int i = 0; i < 7; i++) {
            Tabs.step();
            top(fragment).findViewById(R.id.like_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Seven likes give one interstitial request. Because no ad is filled, nothing is written
        // to _admin_notis, and all seven likes are still stored.
        assertEquals(7, fragment.swipeCount);
        assertEquals(1, fragment.interstitialCount);
        assertNull(value("_admin_notis"));
        assertEquals(7, ((Map<?, ?>) value("user_likes/" + uid)).size());
    }

    @Test
    public void eachMissingConditionShowsItsOwnEmptyState() throws Exception {
        NearbyPeopleFragment fragment = openNearby();
        // Each condition is set by hand and checked by calling loadNearbyPeople directly, and most
        // are restored before the next one.
        PrefsHelper.putBoolean2(context, "profile_pref_showmenearby", false);
        fragment.loadNearbyPeople();
        assertEquals(context.getString(R.string.enable_nearby_description), text(fragment.noItemsAvailable, R.id.nofeedText));
        assertEquals(context.getString(R.string.edit_profile), fragment.noFeedButton.getText().toString());
        PrefsHelper.putBoolean2(context, "profile_pref_showmenearby", true);

        // The string "null" counts as having no picture, and a sex of -1 counts as an incomplete
        // profile.
        fragment.currentUser.img_url = "null";
        fragment.loadNearbyPeople();
        assertEquals(context.getString(R.string.add_profile_picture), fragment.noFeedButton.getText().toString());
        fragment.currentUser.sex = -1;
        fragment.loadNearbyPeople();
        assertEquals(context.getString(R.string.profile_incomplete_description), text(fragment.noItemsAvailable, R.id.nofeedText));
        fragment.currentUser = UserHelper.loadUser(context, uid);

        // No active network gives the no-connection state, with a refresh button.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fragment.loadNearbyPeople();
        assertEquals(context.getString(R.string.no_network_connection), text(fragment.noItemsAvailable, R.id.nofeedText));
        assertEquals(context.getString(R.string.refresh), fragment.noFeedButton.getText().toString());
        // A connected Wi-Fi network is restored so that the GPS check can be reached.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the first click retries and shows the GPS state; the second click opens
        // the location settings screen.
        fragment.noFeedButton.performClick();
        assertEquals(context.getString(R.string.turn_on_gps_description), text(fragment.noItemsAvailable, R.id.nofeedText));
        fragment.noFeedButton.performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Denying the permission after the other checks pass shows the permission state and its
        // grant button.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fragment.loadNearbyPeople();
        assertEquals(context.getString(R.string.need_location_permission), text(fragment.noItemsAvailable, R.id.nofeedText));
        assertEquals(context.getString(R.string.grant_permission), fragment.noFeedButton.getText().toString());
    }

    @Test
    public void aPlusMemberCanTakeBackTheLastSwipe() throws Exception {
        // Setting this purchase preference to true makes Asha a Plus member for this test.
        PrefsHelper.putBoolean2(context, "PREF_SKU_fml_plus_subscription_1_month", true);
        person("u-ravi", "Ravi", 0, true, 12.99, 77.60);
        person("u-sam", "Sam", 0, true, 12.96, 77.58);
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        AppTestSupport.waitFor(() -> fragment.users.size() == 2);
        Tabs.step();
        top(fragment).findViewById(R.id.dislike_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // For a Plus member, undo brings back the disliked card, so the top position returns to 0
        // and shows Ravi again.
        top(fragment).findViewById(R.id.undo_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, fragment.cardLayoutManager.getTopPosition());
        assertEquals("Ravi, 27", text(top(fragment), R.id.peopleNearProfileName));
    }

    @Test
    public void someoneWhoseAgeRuleLeavesMeOutOnlyShowsInTheOneTimeSearchWithoutAgeRules() throws Exception {
        // wants someone of the same age (27); Asha is 25
        person("u-ravi", "Ravi", 0, true, 12.99, 77.60, 1);
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        // Each round lets the search time out, checks the new radius and that there are still no
        // cards, then sends a fresh fix. The radius goes 250, 1250, 6250, and then back to 50,
        // where the one-time search without age rules runs and finds Ravi.
        for (int radius : new int[]{250, 1250, 6250, 50}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertEquals(radius, fragment.searchRadius);
            assertTrue(fragment.users.isEmpty());
            fix(fragment);
        }
        assertTrue(fragment.expandedSearch);
        AppTestSupport.waitFor(() -> fragment.users.size() == 1);
    }

    @Test
    public void myFixMakesMeACardForSomeoneNearWhoSignsInLater() throws Exception {
        // Asha's fix stores her position before she signs out; Ravi, of sex 0, then signs in on
        // the same device.
        fix(openNearby());
        FirebaseAuth.getInstance().signOut();
        UserHelper.firebaseUser = null;
        user("+919811112222", "Ravi", 0);
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment, 12.973); // about 330 m north of Asha
        AppTestSupport.waitFor(() -> fragment.users.size() == 1);
        // Asha, placed by her earlier fix, becomes Ravi's only card.
        assertEquals(uid, fragment.users.get(0).user_id);
    }

    @Test
    public void peopleTheAdminScreenAddsBecomeCards() throws Exception {
        AddDummyNearBy admin = Robolectric.buildActivity(AddDummyNearBy.class).setup().get();
        // Both people are placed at 12.975, about 555 m north of the fix that fix() sends, and
        // each press of the add button creates one, which gives two cards.
        admin.latitudeInput.setText("12.975");
        admin.longitudeInput.setText("77.59");
        for (String name : new String[]{"Arjun", "Kabir"}) {
            admin.nameInput.setText(name);
            admin.imageInput.setText("https://example.invalid/" + name + ".jpg");
            admin.findViewById(R.id.dummyAddButton).performClick();
            Tabs.step();
        }
        NearbyPeopleFragment fragment = openNearby();
        fix(fragment);
        AppTestSupport.waitFor(() -> fragment.users.size() == 2);
    }
}

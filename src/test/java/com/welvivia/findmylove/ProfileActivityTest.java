/*
 * Robolectric tests of the profile screen against a local API server and the app's database. setUp
 * resets state, starts the server and signs a user in, and tearDown stops the server. Screens open
 * either for the signed-in user by id or for another user passed as a UserWholeData extra built by
 * person. Stored values are read back through valueAt, which idles until its one-shot listener has
 * run. Text edits go through edit, which builds the edit screen from the captured intent and hands
 * its result back to the profile with receiveResult.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule.ProfileChatSettingsView;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.billing.ChatNotifier;
import app.billing.UiHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    ApiServer server;
    /**
     * Id of the user signed in by setUp; openOwn opens this user's profile, and database paths for
     * visits, likes and profile fields are built from it.
     */
    String me;
    Context app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        me = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test can start its own.
        server.stop();
    }

    /** The value stored at a database path, read as the app reads it. */
    static Object valueAt(String path) {
        // A one-element array lets the anonymous listener pass the value out, since a local it
        // captures must be effectively final.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) {}
        });
        // Draining pending work lets the single-value callback run before returning; if it never
        // fired or the read was cancelled, the result is null.
        AppTestSupport.idle();
        return value[0];
    }

    /** A person as a nearby card hands it on (type 1, with a location). */
    static UserWholeData person(String id, int sex) {
        UserWholeData user = new UserWholeData();
        user.user_id = id;
        user.user_name = "Ravi";
        user.number = "+919800000001";
        user.sex = sex;
        user.type = 1;
        user.status = "Hi there";
        // 365*30+10 = 10960 days back is past the 7 or 8 leap days of 30 years, so the computed
        // age is 30, as the card test expects ("Ravi, 30").
        user.dob = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365L * 30 + 10);
        user.img_url = "https://example.com/ravi.png";
        // The latitude is 0.02 degrees north of the location saved in
        // aCardOpensAnotherUsersProfile, about 2.2 km at the same longitude, which the screen
        // shows as "2 km away".
        user.latitude = 12.99;
        user.longitude = 77.59;
        return user;
    }

    Profile_Activity open(Intent intent) {
        // setup drives the activity through create, start and resume; idling afterwards lets
        // database listeners registered on start deliver before any assertion.
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class, intent).setup().get();
        AppTestSupport.idle();
        return profile;
    }

    /** The own profile, opened as the launcher's openProfile opens it. */
    Profile_Activity openOwn() {
        return open(new Intent(app, Profile_Activity.class).putExtra("userid", me));
    }

    /** Ravi's profile from a card of the nearby screen. */
    Profile_Activity openCard(int sex) {
        // The sex passed on decides the gender line: the tests expect 0 to read "Male", and 9 to
        // show no icon.
        return open(new Intent(app, Profile_Activity.class).putExtra("userData", person("ravi", sex)));
    }

    @Test
    public void aCardOpensAnotherUsersProfile() {
        // Saving the viewer's own location gives the screen a point to measure the card's
        // coordinates from.
        Location here = new Location("gps");
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        UiHelper.saveLocation(app, here);
        HashMap<String, Object> online = new HashMap<>();
        online.put("status", "online");
        online.put("timestamp", System.currentTimeMillis());
        // An online_status entry under the other user makes the last-seen line read "online".
        FirebaseDatabase.getInstance().getReference("user_profile/ravi/online_status").setValue(online);

        Profile_Activity profile = openCard(0);

        assertEquals("Ravi, 30", profile.nameText.getText().toString());
        assertEquals("Hi there", profile.statusText.getText().toString());
        assertEquals("2 km away", profile.locationText.getText().toString());
        assertEquals("online", profile.lastSeenText.getText().toString());
        assertEquals("Male", profile.genderText.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, where the gender icon is expected.
        assertNotNull(profile.genderText.getCompoundDrawables()[0]);
        assertEquals(View.GONE, profile.nameEditButton.getVisibility());
        assertEquals(View.VISIBLE, profile.likeButton.getVisibility());
        // an unpaid visitor leaves a visit
        assertNotNull(valueAt("user_visits_pending/" + me + "/ravi"));

        // Tapping the photo starts the image viewer with the image URL as the intent's data; the
        // shadow records that intent instead of starting it.
        profile.profileImage.performClick();
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(SoloImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.parse("https://example.com/ravi.png"), viewer.getData());
    }

    @Test
    public void anUnknownGenderShowsNoIconAndAHiddenGenderNothing() {
        // Sex 9 matches no gender, so no icon is set, yet the screen stays open rather than
        // finishing.
        Profile_Activity profile = openCard(9);
        assertNull(profile.genderText.getCompoundDrawables()[0]);
        assertFalse(profile.isFinishing());

        UserWholeData hidden = person("ravi", 1);
        // With the privacy flag set, even a known sex is hidden entirely.
        hidden.priv_hidemygender = true;
        profile = open(new Intent(app, Profile_Activity.class).putExtra("userData", hidden));
        assertEquals(View.GONE, profile.genderText.getVisibility());
    }

    @Test
    public void theDrawerOpensTheOwnProfileWithItsEditControls() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advances the main looper two seconds so work the launcher posted during start-up runs
        // before a drawer item is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        // Calling the listener directly selects the profile entry without the drawer being opened.
        launcher.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_profile));

        // The intent the launcher recorded opens the own profile, so edit controls show while
        // report and like stay hidden.
        Profile_Activity profile = open(shadowOf(launcher).getNextStartedActivity());

        assertEquals("Asha, 24", profile.nameText.getText().toString());
        assertEquals(View.VISIBLE, profile.nameEditButton.getVisibility());
        assertEquals(View.VISIBLE, profile.statusEditButton.getVisibility());
        assertEquals(View.VISIBLE, profile.changeImageButton.getVisibility());
        assertEquals(View.VISIBLE, profile.accountSettingsView.getVisibility());
        assertEquals(View.GONE, profile.reportButton.getVisibility());
        assertEquals(View.GONE, profile.likeButton.getVisibility());
    }

    @Test
    public void aLikeIsStoredTwiceAndTheButtonGoes() {
        Profile_Activity profile = openCard(0);
        profile.likeButton.performClick();
        // One second of looper time lets the click's database writes and the hiding of the button
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The like is written under both user_likes and user_likes_pending for the same pair of
        // users.
        assertEquals(true, valueAt("user_likes/" + me + "/ravi"));
        assertEquals(true, valueAt("user_likes_pending/" + me + "/ravi"));
        assertEquals(View.GONE, profile.likeButton.getVisibility());
    }

    /** Types the text into the edit screen the profile started and saves it. */
    Activity edit(Profile_Activity profile, View button, int requestCode, String text) {
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // The expected request code is 12 for the name and 11 for the status in these tests;
        // receiveResult later matches the result to the request made with this intent.
        assertEquals(requestCode, started.requestCode);
        EditAnyTextActivity edit = Robolectric.buildActivity(EditAnyTextActivity.class, started.intent).setup().get();
        edit.textView.setText(text);
        edit.findViewById(R.id.nextButton).performClick();
        AppTestSupport.idle();
        // A refused text leaves the edit screen open. Its result code and intent reach the profile
        // only when it finishes, so a refusal changes nothing on the profile.
        if (edit.isFinishing()) {
            shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        return edit;
    }

    @Test
    public void aNewNameReachesTheProfileTheLocalRowAndTheScreen() {
        Profile_Activity profile = openOwn();
        edit(profile, profile.nameEditButton, 12, "Asha R");

        // The new name is checked in the database, in the locally stored user and on the name
        // line, which keeps the age suffix.
        assertEquals("Asha R", valueAt("user_profile/" + me + "/user_name"));
        assertEquals("Asha R", UserHelper.loadUser(app, me).user_name);
        assertEquals("Asha R, 24", profile.nameText.getText().toString());

        // The status goes through the same edit screen, under request code 11.
        edit(profile, profile.statusEditButton, 11, "Out hiking");
        assertEquals("Out hiking", valueAt("user_profile/" + me + "/status"));
        assertEquals("Out hiking", UserHelper.loadUser(app, me).status);
        assertEquals("Out hiking", profile.statusText.getText().toString());
    }

    @Test
    public void anEmptyNameIsRefused() {
        Profile_Activity profile = openOwn();
        // Three spaces count as empty: the edit screen stays open, a toast says so, and both the
        // stored and the shown name keep their old value.
        Activity edit = edit(profile, profile.nameEditButton, 12, "   ");

        assertFalse(edit.isFinishing());
        assertEquals(app.getString(R.string.text_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", valueAt("user_profile/" + me + "/user_name"));
        assertEquals("Asha, 24", profile.nameText.getText().toString());
    }

    /**
     * Native graphics let real bitmaps be decoded and cropped, which the crop screen works on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedAndCroppedPhotoIsUploadedStoredAndShown() throws Exception {
        // Granting storage read up front keeps a permission request from interrupting the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Profile_Activity profile = openOwn();
        profile.changeImageButton.performClick();
        AppTestSupport.idle();
        // the picker's choices: camera, gallery
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice list is the gallery, which starts an ACTION_GET_CONTENT request for
        // a result.
        shadowOf(choices.getListView()).performItemClick(1);
        AppTestSupport.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        // A 300 by 200 picture made by the crop test's helper serves as the picked image.
        Uri picked = ImageCropActivityTest.picture(300, 200);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Delivering the picked image makes the profile start the crop screen next.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is performed by the crop test's helper; its result intent carries the cropped
        // file's URI.
        ImageCropActivity cropper = ImageCropActivityTest.cropAsAUserWould(crop.intent);
        Uri cropped = shadowOf(cropper).getResultIntent().getData();

        // Handing the crop result to the profile starts the upload, which completes
        // asynchronously, hence the polling below.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Object url = null;
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds in all; a stored string
        // "null" counts as not yet set.
        for (int i = 0; i < 100 && url == null; i++) {
            Thread.sleep(50);
            url = valueAt("user_profile/" + me + "/img_url");
            if ("null".equals(url)) url = null;
        }
        // The database gets an upload URL built from the user's id, while the local row and the
        // open screen keep the local cropped URI.
        assertEquals("https://localhost/storage-stand-in/user_datas/" + me + "/user_profile_image/" + me + ".png", url);
        assertEquals(cropped.toString(), UserHelper.loadUser(app, me).img_url);
        assertEquals(cropped.toString(), profile.user.img_url);
        // No progress dialog remains once the upload has finished.
        assertNull(UiHelper.progressDialog);
    }

    @Test
    public void reportOpensTheReportScreenForThatUser() {
        Profile_Activity profile = openCard(0);
        profile.reportButton.performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The report screen is the feedback screen, started with isReport set and the other user's
        // id as targetid.
        assertTrue(intent.getBooleanExtra("isReport", false));
        assertEquals("ravi", intent.getStringExtra("targetid"));

        // Building it from the captured intent shows the report title and the reported user's
        // name.
        FeedBackReportActivity report = Robolectric.buildActivity(FeedBackReportActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.report), report.getSupportActionBar().getTitle().toString());
        TextView name = report.findViewById(R.id.itemHolder).findViewById(R.id.contactName);
        assertEquals("Ravi", name.getText().toString());
    }

    @Test
    public void chatSettingsOfOneUserAreStoredAndUsedByTheNotifier() {
        UserWholeData ravi = person("ravi", 0);
        // Saves the other user locally and adds one chat message from them, the state a chat's
        // header is in when it opens the profile.
        UserHelper.saveUser(app, ravi, "null");
        GroupChatData message = new GroupChatData();
        message.userid = "ravi";
        message.msg = "Hi";
        message.timestamp = System.currentTimeMillis();
        UiHelper.insertChat(app, message);
        String sound = "content://media/internal/audio/media/7";
        // a notification sound the device has
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Stores the sound for this user beforehand, so the settings screen should start with it
        // selected.
        UserHelper.updateNotificationSettings(app, "ravi", sound, null, null, null);
        // the chat's header opens the profile with the chat settings
        Profile_Activity profile = open(new Intent(app, Profile_Activity.class)
                .putExtra("userid", "ravi").putExtra("showChatSettings", true));
        ProfileChatSettingsView.ChatSettingsFragment settings = profile.chatSettingsView.settingsFragment;
        assertEquals(View.VISIBLE, profile.findViewById(R.id.chatSettingsSection).getVisibility());
        // The fragment's ringtone starts from the stored sound.
        assertEquals(sound, settings.ringtoneUri);

        settings.vibrationPreference.setValue("2");
        settings.lightPreference.setValue("3");
        // Clicking mute opens a duration choice. Item 0 mutes for eight hours, which is checked
        // below within one minute.
        settings.mutePreference.performClick();
        Dialog mute = ShadowDialog.getLatestDialog();
        shadowOf(((AlertDialog) mute).getListView()).performItemClick(0);
        AppTestSupport.idle();

        UserWholeData stored = UserHelper.loadUser(app, "ravi");
        assertEquals(sound, stored.not_uri);
        assertEquals(2, stored.not_vibration);
        assertEquals(3, stored.not_light);
        long eightHours = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(8);
        // The 60000 ms tolerance covers the time between the click and this line.
        assertTrue(Math.abs(stored.muteTime - eightHours) < 60000);
        assertTrue(settings.mutePreference.isChecked());

        // muted: the notifier leaves sound, vibration and light alone (a builder with no channel
        // keeps them, as before Android 8)
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
        // With muteTime in the future, the notifier sets no sound, so the built notification's
        // sound stays null.
        ChatNotifier.applyAlertSettings(app, builder, stored);
        Notification muted = builder.build();
        assertNull(muted.sound);

        // A second click unmutes at once with no dialog; the stored muteTime is read back as 0
        // without idling.
        settings.mutePreference.performClick();
        stored = UserHelper.loadUser(app, "ravi");
        assertEquals(0, stored.muteTime);
        builder = new NotificationCompat.Builder(app);
        ChatNotifier.applyAlertSettings(app, builder, stored);
        Notification loud = builder.build();
        // Unmuted, the stored sound, LED colour and vibration setting all reach the notification.
        assertEquals(Uri.parse(sound), loud.sound);
        assertEquals(android.graphics.Color.GREEN, loud.ledARGB);
        assertNull(loud.vibrate);
    }

    @Test
    public void theChatSettingsStandARecreatedProfile() {
        UserHelper.saveUser(app, person("ravi", 0), "null");
        GroupChatData message = new GroupChatData();
        message.userid = "ravi";
        message.msg = "Hi";
        // Only the user and the message are set; the message has no timestamp.
        UiHelper.insertChat(app, message);
        // opened from the chat's header
        org.robolectric.android.controller.ActivityController<Profile_Activity> screen = Robolectric.buildActivity(Profile_Activity.class,
                new Intent(app, Profile_Activity.class).putExtra("userid", "ravi").putExtra("showChatSettings", true)).setup();
        AppTestSupport.idle();
        // a turn of the phone makes the screen anew, its fragments restored
        screen.recreate();
        AppTestSupport.idle();
        // After recreate, the restored fragment must still belong to the same user and show the
        // default sound summary, since no sound was stored.
        ProfileChatSettingsView.ChatSettingsFragment settings = screen.get().chatSettingsView.settingsFragment;
        assertEquals("ravi", settings.userData.user_id);
        assertEquals(app.getString(R.string.default_text), settings.soundPreference.summary.toString());
    }
}

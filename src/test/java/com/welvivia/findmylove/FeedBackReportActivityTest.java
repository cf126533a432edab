/*
 * Robolectric tests for the feedback and report screen and for the rating prompt. The screen is
 * reached from the launcher's feedback menu item and from a profile's report button. The tests
 * read what was written from TestDb under _feedbacks and _user_report/<target>, along with the
 * toast shown and whether the screen finishes. The rating prompt is exercised two ways: by
 * repeated launcher pause/resume cycles, and by the forced call made before account removal. setUp
 * signs in Asha for every test. tearDown clears the write rules set by refuseWrites before
 * stopping the server.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.hsalf.smilerating.SmileRating;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackReportActivityTest {

    ApiServer server;
    /**
     * The id of the signed-in user; feedback and report records are checked against it as userid
     * and senderid.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() throws Exception {
        // Any refusal set with TestDb.refuseWrites is cleared here, so it cannot carry over into
        // the next test.
        TestDb.clearRules();
        server.stop();
    }

    /** The next activity that activity started of the given class. */
    static Intent started(Activity activity, Class<?> cls) {
        // getNextStartedActivity consumes each intent it returns. Intents for other classes are
        // therefore dropped while searching, and the method returns null once the queue is empty.
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        return null;
    }

    FeedBackReportActivity feedbackFromLauncherMenu() {
        // Builds a real launcher and clicks its options menu item, so the intent checked is the
        // one the launcher actually starts.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.action_feedback);
        Intent intent = started(launcher, FeedBackReportActivity.class);
        return Robolectric.buildActivity(FeedBackReportActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackFromTheLauncherMenuIsStoredAndAGoodRatingOpensTheStorePage() {
        FeedBackReportActivity screen = feedbackFromLauncherMenu();
        screen.smileRating.setSelectedSmile(SmileRating.GREAT);
        screen.feedbackEditText.setText("Lovely app");
        screen.sentButton.performClick();
        AppTestSupport.idle();

        // Records are stored under generated keys, so the test checks that there is exactly one
        // entry and takes the first value.
        Map<?, ?> feedbacks = (Map<?, ?>) TestDb.value("_feedbacks");
        assertEquals(1, feedbacks.size());
        Map<?, ?> entry = (Map<?, ?>) feedbacks.values().iterator().next();
        assertEquals("Lovely app", entry.get("text"));
        // A GREAT smile is stored as rating 5. In the prompt test, OKAY is stored as 3.
        assertEquals(5L, ((Number) entry.get("rating")).longValue());
        assertEquals(uid, entry.get("userid"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // A good rating is expected to open a VIEW intent on the app's store URL after the screen
        // finishes.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(screen.getString(R.string.app_play_url), store.getDataString());
    }

    @Test
    public void emptyFeedbackShowsTheToastAndWritesNothing_aLowRatingStaysInTheApp() {
        FeedBackReportActivity screen = feedbackFromLauncherMenu();
        screen.smileRating.setSelectedSmile(SmileRating.GREAT);
        screen.sentButton.performClick();
        AppTestSupport.idle();
        // With no text typed, nothing may be written, even though a rating has been chosen.
        assertNull(TestDb.value("_feedbacks"));
        assertEquals(screen.getString(R.string.you_havnt_wrote_any_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.smileRating.setSelectedSmile(SmileRating.OKAY);
        screen.feedbackEditText.setText("Needs work");
        screen.sentButton.performClick();
        AppTestSupport.idle();
        assertNotNull(TestDb.value("_feedbacks"));
        // A lower rating still stores the feedback, but no store page is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    FeedBackReportActivity reportFromProfile(String targetId) {
        UserWholeData other = new UserWholeData();
        other.user_id = targetId;
        other.user_name = "Ravi";
        other.number = "+919800000001";
        other.type = 2;
        other.sex = 0;
        other.status = "Hi";
        // The target user is saved locally before the profile screen opens, and idle runs before
        // the report button is clicked.
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), other, "null");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Profile_Activity.class).putExtra("userid", targetId);
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class, open).setup().get();
        AppTestSupport.idle();
        profile.findViewById(R.id.reportButton).performClick();
        Intent intent = started(profile, FeedBackReportActivity.class);
        return Robolectric.buildActivity(FeedBackReportActivity.class, intent).setup().get();
    }

    @Test
    public void aReportFromAProfileShowsTheUsersCardAndIsStoredUnderTheTarget() {
        FeedBackReportActivity screen = reportFromProfile("u-ravi");
        LinearLayout holder = screen.findViewById(R.id.itemHolder);
        // In report mode the item holder shows exactly one card, whose texts include the target's
        // name, and the smile rating is hidden.
        assertEquals(1, holder.getChildCount());
        assertTrue(texts(holder).contains("Ravi"));
        assertEquals(android.view.View.GONE, screen.smileRating.getVisibility());

        screen.feedbackEditText.setText("Fake profile");
        screen.sentButton.performClick();
        AppTestSupport.idle();

        Map<?, ?> reports = (Map<?, ?>) TestDb.value("_user_report/u-ravi");
        Map<?, ?> report = (Map<?, ?>) reports.values().iterator().next();
        assertEquals("u-ravi", report.get("targetid"));
        assertEquals(uid, report.get("senderid"));
        assertEquals("Fake profile", report.get("text"));
        // A new report is stored with status 0, along with a timestamp and a title.
        assertEquals(0L, ((Number) report.get("status")).longValue());
        assertNotNull(report.get("timestamp"));
        assertNotNull(report.get("title"));
        assertEquals(screen.getString(R.string.reporting_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedReportSaysSoAndKeepsTheScreenOpen() throws Exception {
        FeedBackReportActivity screen = reportFromProfile("u-ravi");
        // Refusing writes under _user_report makes the save fail, which exercises the error path.
        TestDb.refuseWrites("_user_report");
        screen.feedbackEditText.setText("Fake profile");
        screen.sentButton.performClick();
        AppTestSupport.idle();

        assertNull(TestDb.value("_user_report"));
        // Exactly one toast is shown, and the typed text stays in the field so the user can try
        // again.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.could_not_report), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("Fake profile", screen.feedbackEditText.getText().toString());
    }

    @Test
    public void theRatingPromptShowsOnTheFortiethOpeningSubmitsAsFeedbackAndNotAgainOnceRated() {
        // setup() counts as the first opening. Each pause().resume() cycle counts as one more
        // opening.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // openings 1 to 40 (counted 0 to 39 when read) show nothing
        for (int i = 1; i < 40; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            launcher.pause().resume();
        }
        // After setup and the 39 loop cycles, 40 openings have passed with no dialog; the next
        // resume should bring up the prompt.
        assertNull(ShadowDialog.getLatestDialog());
        launcher.pause().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        TextView send = prompt.findViewById(R.id.sentButton);
        // The send button stays disabled until some text is typed into the prompt.
        assertFalse(send.isEnabled());
        ((EditText) prompt.findViewById(R.id.editTextBox)).setText("Nice");
        assertTrue(send.isEnabled());
        ((SmileRating) prompt.findViewById(R.id.smile_rating)).setSelectedSmile(SmileRating.OKAY);
        send.performClick();
        AppTestSupport.idle();

        Map<?, ?> entry = (Map<?, ?>) ((Map<?, ?>) TestDb.value("_feedbacks")).values().iterator().next();
        assertEquals("Nice", entry.get("text"));
        assertEquals(3L, ((Number) entry.get("rating")).longValue());
        assertFalse(prompt.isShowing());
        // After the prompt is submitted, user_rated is stored as 2 in the default shared
        // preferences.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(launcher.get()).getInt("user_rated", 0));

        // the next prompt would be at the 80th count
        ShadowDialog.reset();
        // These 41 further openings would reach the next prompt point, yet no dialog appears,
        // because user_rated is already 2.
        for (int i = 0; i < 41; i++) launcher.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void beforeAccountRemovalThePromptIsForcedUntilTheUserHasRated() {
        final StringBuilder told = new StringBuilder();
        app.callback.LifecycleListener listener = new app.callback.LifecycleListener() {
            @Override public void onRatingSkipped() { told.append("skipped "); }
            @Override public void onRatingClosed() { told.append("closed "); }
            @Override public void onRatingFinished() { told.append("finished "); }
        };
        // as the settings screen asks before removing the account
        Activity settings = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Passing true forces the prompt, which here must not be cancellable.
        FeedBackReportActivity.maybeShowRatingPrompt(settings, listener, true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.close_button).performClick();
        AppTestSupport.idle();
        // Closing the prompt is expected to notify onRatingSkipped and then onRatingClosed, in
        // that order.
        assertEquals("skipped closed ", told.toString());

        // Marks the user as already rated before the forced call is made a second time.
        app.billing.PrefsHelper.putInt2(settings, "user_rated", 2);
        told.setLength(0);
        ShadowDialog.reset();
        FeedBackReportActivity.maybeShowRatingPrompt(settings, listener, true);
        assertNull(ShadowDialog.getLatestDialog());
        // Once the user has rated, no dialog appears, and the listener's text is expected to read
        // skipped, closed and finished in that order.
        assertEquals("skipped closed finished ", told.toString());
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView with a newline, so
     * tests can search a card for a name.
     */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}

/*
 * Checks the launcher's match dashboard tab and the questionnaire opt-out against a local REST
 * server. answerOnServer stores answers through the app's own REST client, and match() saves a
 * user and a match row locally. openDashboard opens the tab, lets the startup checks fetch the
 * server's question counts, then pauses and resumes the launcher so that the tab redraws with
 * those counts. Tests cover the match list with its top-match line and name filter, the empty
 * state that leads to the questionnaire, and opting out with the server reachable and unreachable.
 */
package app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.DataTypes.AnswerData;
import com.welvivia.findmylove.DataTypes.MatchData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.QuestionnaireActivity;
import com.welvivia.findmylove.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.loader.MatchLoader;
import app.network.ApiClient;
import app.network.ApiService;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MatchDashboardFragmentTest {

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();
    String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Answers stored on the server through the app's own REST client, as the questionnaire sends them. */
    void answerOnServer(int count) throws Exception {
        List<AnswerData> answers = new ArrayList<>();
        // Question ids run from 1 to count, each answered with option 0; for example, count 5
        // sends ids 1 to 5.
        for (int id = 1; id <= count; id++) {
            AnswerData answer = new AnswerData();
            answer.questionId = id;
            answer.optionNo = 0;
            answers.add(answer);
        }
        // execute() makes the call on the test thread, so the answers are on the server before the
        // tab opens.
        ApiClient.create(ApiService.class)
                .updateAnswers(uid, UserHelper.getUniqueId(context), uid, false, answers).execute();
    }

    /** A match as the app keeps it: the other user's row and the match row of the given type. */
    void match(String userId, String name, int percent, int type) {
        UserWholeData user = new UserWholeData();
        user.user_id = userId;
        user.user_name = name;
        user.type = 1;
        UserHelper.saveUser(context, user, "null");
        MatchData match = new MatchData();
        match.userId = userId;
        match.matchPercent = percent;
        match.matchType = type;
        match.matchTime = System.currentTimeMillis();
        // The match is written locally only, so no server call is involved.
        MatchLoader.upsertMatch(context, match);
    }

    LauncherActivity openDashboard() throws Exception {
        ActivityController<LauncherActivity> launcher = Tabs.open(R.id.navigation_dashboard);
        // the startup checks (1 s after the resume) fetch the question counts from the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fetched count is known to be stored once this preference key exists.
        AppTestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context).contains("PREF_SERVER_QUESTIONS_COUNT"));
        // the tab shows them when the user comes back to the app
        launcher.pause().resume();
        return launcher.get();
    }

    @Test
    public void anAnsweredQuestionnaireListsTheMatchesWithTheTopOneAndFiltersThemByName() throws Exception {
        // Five answers, one fewer than the six that the opt-out tests treat as a finished
        // questionnaire.
        answerOnServer(5);
        match("u-ravi", "Ravi", 72, 2);
        match("u-arjun", "Arjun", 91, 2);
        // Kiran's match has type 1 and Arjun's and Ravi's have type 2; the list expects only two
        // entries, and its top line shows Arjun's 91, the highest of those two.
        match("u-crush", "Kiran", 99, 1);
        MatchDashboardFragment fragment = openDashboard().dashboardFragment;
        AppTestSupport.waitFor(() -> fragment.matches.size() == 2);
        Tabs.step();
        assertEquals("Top Match : 91%", fragment.topMatchText.getText().toString());
        assertEquals(2, fragment.matchList.getChildCount());
        assertEquals(View.GONE, fragment.infoSection.getVisibility());
        // one question left unanswered
        assertEquals(View.VISIBLE, fragment.questionnairePendingSection.getVisibility());

        fragment.listQueryEditText.setText("RAV");
        Tabs.step();
        assertEquals(1, fragment.matchList.getChildCount());
        assertEquals("Ravi", ((TextView) fragment.matchList.getChildAt(0).findViewById(R.id.chatname)).getText().toString());
        fragment.listQueryEditText.setText("zed");
        Tabs.step();
        assertEquals(0, fragment.matchList.getChildCount());
        // The top-match line stays visible with its value while a filter hides every row, and is
        // unchanged once the filter is cleared.
        assertEquals(View.VISIBLE, fragment.topMatchText.getVisibility());
        fragment.listQueryEditText.setText("");
        Tabs.step();
        assertEquals(2, fragment.matchList.getChildCount());
        assertEquals("Top Match : 91%", fragment.topMatchText.getText().toString());
    }

    @Test
    public void withoutAnswersTheTabOffersTheQuestionnaire() throws Exception {
        // A stored match is not enough on its own; with no answers on the server, the list stays
        // hidden.
        match("u-ravi", "Ravi", 72, 2);
        LauncherActivity activity = openDashboard();
        MatchDashboardFragment fragment = activity.dashboardFragment;
        assertEquals(View.GONE, fragment.matchList.getVisibility());
        assertEquals(context.getString(R.string.you_havent_attended_the_questionnaire), fragment.infoText.getText().toString());
        assertEquals(context.getString(R.string.view_questionnaire), fragment.infoButton.getText().toString());
        fragment.infoButton.performClick();
        assertEquals(QuestionnaireActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the launcher menu offers to attend it, and opens the same screen
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opt_out_find_match));
        assertEquals(QuestionnaireActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optingOutDeletesTheAnswersOnTheServerAndResetsTheTab() throws Exception {
        // Six answers make the tab report the questionnaire as completed.
        answerOnServer(6);
        LauncherActivity activity = openDashboard();
        MatchDashboardFragment fragment = activity.dashboardFragment;
        assertEquals(context.getString(R.string.questionnaire_completed), fragment.infoText.getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opt_out_find_match));
        // The opt-out call finishes asynchronously, so its toast is what the test waits for.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.you_have_been_opted_out_from_find_match), ShadowToast.getTextOfLatestToast());
        // The server must hold no answers for this user once the opt-out is done.
        assertTrue(server.answers(uid).isEmpty());
        assertFalse(MatchDashboardFragment.hasPendingQuestionnaire(context));
        assertEquals(context.getString(R.string.you_havent_attended_the_questionnaire), fragment.infoText.getText().toString());
    }

    @Test
    public void anOptOutThatCannotReachTheServerChangesNothing() throws Exception {
        answerOnServer(6);
        LauncherActivity activity = openDashboard();
        // The server goes down before the menu item is chosen; tearDown stops it a second time.
        server.stop();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_opt_out_find_match));
        // The progress dialog field being cleared marks the end of the failed call.
        AppTestSupport.waitFor(() -> UiHelper.progressDialog == null);
        assertTrue(MatchDashboardFragment.hasPendingQuestionnaire(context));
        // A failed opt-out shows no toast, keeps the pending questionnaire, and leaves the tab
        // saying completed.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(context.getString(R.string.questionnaire_completed), activity.dashboardFragment.infoText.getText().toString());
    }
}

/*
 * Robolectric tests of the questionnaire screen against a local API server. setUp signs a user in
 * and marks the profile verified, so the screen can fetch its six questions. Tests reach the
 * screen from the match dashboard or build it directly, wait with waitFor for the questions to
 * load asynchronously, and walk the answers with the next and previous buttons. Dialogs are
 * answered through tapDialogButton. The other tests cover an unverified profile, nearby-only
 * matching with location allowed, refused or switched off, and a second submit within a day.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.network.ApiClient;
import app.network.ApiService;
import com.welvivia.findmylove.DataTypes.AnswerData;
import app.dashboard.MatchDashboardFragment;
import app.dashboard.Tabs;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();
    String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // what the startup checks store from the server's "verified" for a verified profile
        PrefsHelper.putInt2(context, "PREF_PROFILE_VERIFICATION_STATUS", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks a button of the latest dialog, chosen by a DialogInterface BUTTON_ constant, then
     * calls Tabs.step so callers assert on what follows the click.
     */
    static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Tabs.step();
    }

    @Test
    public void theQuestionsFromTheServerAreAnsweredOneByOneAndSubmitted() throws Exception {
        // The dashboard's info button starts the questionnaire, and the screen is built from the
        // captured intent.
        MatchDashboardFragment dashboard = Tabs.open(R.id.navigation_dashboard).get().dashboardFragment;
        dashboard.infoButton.performClick();
        Intent intent = shadowOf(dashboard.getActivity()).getNextStartedActivity();
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        // Questions arrive asynchronously from the server, so the test waits until all six are
        // loaded.
        AppTestSupport.waitFor(() -> activity.questions.size() == 6);
        assertEquals("Question 1 of 6", activity.questionStatusText.getText().toString());
        assertEquals("How do you like to spend a free weekend?", activity.questionText.getText().toString());

        // Next with no option chosen shows the error instead of moving on.
        activity.nextButton.performClick();
        assertEquals(View.VISIBLE, activity.errorTextContainer.getVisibility());
        assertEquals(context.getString(R.string.error_please_choose_an_option), activity.errorText.getText().toString());

        for (int i = 0; i < 6; i++) {
            // Answers cycle through options 0, 1 and 2 by i % 3, so the sixth answer (i = 5) is
            // option 2, as the server check below expects.
            activity.optionGroup.getChildAt(i % 3).performClick();
            if (i == 1) {
                // back to the first question, whose answer is kept, and on again
                activity.previousButtonArrow.performClick();
                // The first answer was child 0, expected to have id 100; moving forward again
                // shows the second answer, child 1 with id 101.
                assertEquals(100, activity.optionGroup.getCheckedRadioButtonId());
                activity.nextButton.performClick();
                assertEquals(101, activity.optionGroup.getCheckedRadioButtonId());
            }
            activity.nextButton.performClick();
        }
        // After the sixth answer the next button reads submit, and its confirmation dialog is
        // accepted.
        assertEquals(context.getString(R.string.submit), activity.nextButton.getText().toString());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> activity.infoSection.getVisibility() == View.VISIBLE);

        assertEquals(context.getString(R.string.questionnaire_completed_message), activity.infoText.getText().toString());
        assertEquals(View.GONE, activity.questionSection.getVisibility());
        // The server holds one answer per question, and the pending count in preferences drops to
        // 0.
        assertEquals(6, server.answers(uid).size());
        assertEquals(2, server.answers(uid).get(5).optionNo);
        assertEquals(0, PrefsHelper.getInt2(context, "PREF_QUESTIONS_PENDING_TO_ANSWER", -1));
    }

    @Test
    public void anUnverifiedProfileIsToldSoAndTheScreenCloses() {
        // Status 0 overrides the verified value stored in setUp.
        PrefsHelper.putInt2(context, "PREF_PROFILE_VERIFICATION_STATUS", 0);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        assertEquals(context.getString(R.string.error_account_not_verified), activity.errorText.getText().toString());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // An unverified profile never loads any questions.
        assertTrue(activity.questions.isEmpty());
    }

    @Test
    public void matchingOnlyNearbyTakesALocationFixBeforeTheQuestions() throws Exception {
        PrefsHelper.putBoolean2(context, "profile_pref_match_only_nearby", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        // With nearby-only matching on, the questions stay empty until a location fix arrives.
        Tabs.step();
        assertTrue(activity.questions.isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to listeners; the screen saves it before loading
        // questions, as the saved latitude confirms.
        shadowOf(locationManager).simulateLocation(fix);
        AppTestSupport.waitFor(() -> activity.questions.size() == 6);
        assertEquals(12.97, UiHelper.loadSavedLocation(context).getLatitude(), 1e-9);
    }

    @Test
    public void refusingTheLocationPermissionClosesTheScreen() {
        PrefsHelper.putBoolean2(context, "profile_pref_match_only_nearby", true);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        // Without a granted permission the screen asks first; the negative button refuses, and the
        // screen finishes.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersGivenEarlierTodayArePreselectedAndASecondSubmitIsRefused() throws Exception {
        List<AnswerData> earlier = new ArrayList<>();
        // Six earlier answers, all option 1, are sent straight through the API client before the
        // screen opens.
        for (int id = 1; id <= 6; id++) {
            AnswerData answer = new AnswerData();
            answer.questionId = id;
            answer.optionNo = 1;
            earlier.add(answer);
        }
        ApiClient.create(ApiService.class).updateAnswers(uid, UserHelper.getUniqueId(context), uid, false, earlier).execute();
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        AppTestSupport.waitFor(() -> activity.questions.size() == 6);
        // The earlier answer to the first question is preselected, child 1 with id 101.
        assertEquals(101, activity.optionGroup.getCheckedRadioButtonId());
        for (int i = 0; i < 6; i++) activity.nextButton.performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits until two toasts have been shown, the latest being the server's refusal; the
        // questions stay on screen.
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("You can update the Questionnaire only once in 24 hours. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.questionSection.getVisibility());
    }

    @Test
    public void matchingOnlyNearbyWithLocationTurnedOffClosesTheScreen() {
        PrefsHelper.putBoolean2(context, "profile_pref_match_only_nearby", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off no fix can come, so the screen closes and leaves no progress
        // dialog behind.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        Tabs.step();
        assertNull(UiHelper.progressDialog);
        assertTrue(activity.isFinishing());
    }
}

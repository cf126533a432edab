/*
 * Reacts to the end of a questionnaire upload. onObject is the failure path and shows a short
 * toast. onObjectUpdated is the success path: it swaps the question views for the completion
 * message, records state in preferences, flags a fresh question fetch and shows an interstitial
 * ad.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.QuestionnaireActivity;
import com.welvivia.findmylove.R;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.ObjectListener;
import app.dashboard.NearbyPeopleFragment;

public class QuestionnaireUpdateCallback implements ObjectListener {
    public final QuestionnaireActivity activity;
    public final boolean isUpdate;

    public QuestionnaireUpdateCallback(QuestionnaireActivity activity, boolean isUpdate) {
        this.activity = activity;
        this.isUpdate = isUpdate;
    }

    @Override
    public void onObject(Object obj) {
        UiHelper.dismissProgress();
        Toast.makeText(this.activity, "Could not update Questionnaire", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onObjectUpdated(Object obj) {
        UiHelper.dismissProgress();
        this.activity.questionSection.setVisibility(View.GONE);
        this.activity.questionStatusContainer.setVisibility(View.GONE);
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.showInfoMessage(R.string.questionnaire_completed_message, R.drawable.placeholder_questionnaire_complete_confirmation, R.string.update_answers);
        // Every update stamps the update time. A first submission stamps it only when
        // isFreshQuestionnaire is set, so a first submission of a questionnaire that is not fresh
        // keeps the old time.
        if (!this.isUpdate) {
            QuestionnaireActivity questionnaireActivity = this.activity;
            if (questionnaireActivity.isFreshQuestionnaire) {
                PrefsHelper.putLong2(questionnaireActivity.getApplicationContext(), "PREF_QUESTIONNAIRE_UPDATE_TIME", System.currentTimeMillis());
            }
        } else {
            PrefsHelper.putLong2(this.activity.getApplicationContext(), "PREF_QUESTIONNAIRE_UPDATE_TIME", System.currentTimeMillis());
        }
        // Zero pending questions is written on every success, after the time stamp.
        PrefsHelper.putInt2(this.activity.getApplicationContext(), "PREF_QUESTIONS_PENDING_TO_ANSWER", 0);
        LauncherActivity.setForceQuestionFetch(this.activity);
        QuestionnaireActivity activity = this.activity;
        NearbyPeopleFragment.showInterstitialAd(activity, activity, activity.getString(R.string.interstitial2Id));
    }
}

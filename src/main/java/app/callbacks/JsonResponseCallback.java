/*
 * Stores the user status JSON fetched by StartupChecksTask in preferences: crush name and id,
 * crush and questionnaire update times, question, answer and pending counts, and the verification
 * status. It also records the fetch time and clears the forced-fetch flag, and together these hold
 * off the next fetch for two minutes.
 */
package app.callbacks;

import app.billing.PrefsHelper;
import app.callback.ObjectListener;

import com.welvivia.findmylove.LauncherActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseCallback implements ObjectListener {
    public final LauncherActivity activity;

    public JsonResponseCallback(final LauncherActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onObjectUpdated(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        // JsonParsingCallback passes null on for a body that is not JSON
        if (jsonObject == null) return;
        // Every key is read before anything is written. So one missing key, or a non-numeric value
        // for getInt or getLong, throws JSONException and no preference changes at all;
        // minMatchPercent must therefore be present too.
        try {
            int unansweredCount = jsonObject.getInt("unanswered");
            int answeredCount = jsonObject.getInt("answered");
            int totalQuestions = jsonObject.getInt("questions");
            String crushFbId = jsonObject.getString("facebookIdCrush");
            int verified = jsonObject.getInt("verified");
            String crushName = jsonObject.getString("crushName");
            int minMatch = jsonObject.getInt("minMatchPercent");
            long timeAnswer = jsonObject.getLong("lastAnswerUpdate");
            long timeCrush = jsonObject.getLong("lastCrushUpdate");

            PrefsHelper.putLong2(activity.getApplicationContext(),
                    "PREF_CRUSH_UPDATE_TIME", timeCrush);
            // A JSON null comes back from getString as the text "null", so any casing of "null" is
            // stored as a real null. For example, "facebookIdCrush": null passes null for
            // PREF_CRUSH_FB_ID.
            PrefsHelper.putString2(activity.getApplicationContext(),
                    "PREF_CRUSH_NAME", crushName.toLowerCase().equals("null") ? null : crushName);
            PrefsHelper.putString2(activity.getApplicationContext(),
                    "PREF_CRUSH_FB_ID", crushFbId.toLowerCase().equals("null") ? null : crushFbId);
            PrefsHelper.putLong2(activity.getApplicationContext(),
                    "PREF_QUESTIONNAIRE_UPDATE_TIME", timeAnswer);


            // update shared prefs
            PrefsHelper.putLong2(activity.getApplicationContext(),
                    "PREF_LAST_QUESTION_COUNT_FETCH_TIME", System.currentTimeMillis());
            // Resetting the flag that RemoveAccountCallback sets means later startups fetch again
            // only after the two-minute window.
            PrefsHelper.putBoolean2(activity.getApplicationContext(),
                    "PREF_FORCE_QUESTION_FETCH", false);
            PrefsHelper.putInt2(activity.getApplicationContext(),
                    "PREF_SERVER_QUESTIONS_COUNT", totalQuestions);
            PrefsHelper.putInt2(activity.getApplicationContext(),
                    "PREF_SERVER_ANSWERS_COUNT", answeredCount);
            PrefsHelper.putInt2(activity.getApplicationContext(),
                    "PREF_QUESTIONS_PENDING_TO_ANSWER", unansweredCount);
            // the verification banner, the questionnaire and the crush screen read it
            PrefsHelper.putInt2(activity.getApplicationContext(),
                    "PREF_PROFILE_VERIFICATION_STATUS", verified);
        } catch (JSONException e) {
            // On a parse failure the error is only printed. The last fetch time stays old, so the
            // next startup check fetches again.
            e.printStackTrace();
        }
    }

    @Override
    public void onObject(Object response) {

    }

}

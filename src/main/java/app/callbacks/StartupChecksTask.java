/*
 * Runs the launcher's startup checks in order: a throttled user status fetch, loading the cached
 * user into the header, token and version checks, at most one profile prompt, and finally a token
 * re-send. The activity's bannerVisible flag is shared with checkVerificationStatus and
 * VersionCheckListener. It decides whether the later steps run and whether the info area is
 * hidden.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.JsonParsingCallback;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MyFirebaseMessagingService;
import com.welvivia.findmylove.SetProfile;

import androidx.preference.PreferenceManager;
import com.google.firebase.database.FirebaseDatabase;

public class StartupChecksTask implements Runnable {
    public final LauncherActivity activity;

    public StartupChecksTask(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // onResume posts this even when onCreate returned early without a user and closed the screen
        if (activity.isFinishing()) return;
        // update questions count
        long lastCountFetch = PrefsHelper.getLong2(activity.getApplicationContext()
                , "PREF_LAST_QUESTION_COUNT_FETCH_TIME", 0L);
        Boolean forceCountUpdate = PrefsHelper.getBoolean2(activity.getApplicationContext(), "PREF_FORCE_QUESTION_FETCH",
                false);
        // Fetches when the last fetch is more than 120000 ms (two minutes) old or a refetch was
        // forced. For example, a run 90 s after the last fetch skips, and one 121 s after fetches;
        // JsonResponseCallback stores the result and the new fetch time.
        if (lastCountFetch < System.currentTimeMillis() - 120000L || forceCountUpdate) {
            String uid = FirebaseAuth.getInstance().getUid();
            JsonResponseCallback jsonResponseCallback = new JsonResponseCallback(activity);
            ApiClient.create(ApiService.class)
                    .getUserStatus(FirebaseAuth.getInstance().getUid(), UserHelper.getUniqueId(activity), uid)
                    .enqueue(new JsonParsingCallback(jsonResponseCallback));
        }
        activity.userData = UserHelper.loadUser(activity.getApplicationContext(),
                UserHelper.getFirebaseUser().getUid());
        if (UiHelper.ensureUserData(activity, activity.userData)) {
            UserHelper.loadUserImage(activity.requestManager,
                    activity.userImageView,
                    activity.userData, false);
            activity.rootContainer.setOnClickListener(activity);
            activity.userNameView.setText(activity.userData.user_name);
        }
        // Everything below reads userData fields, so a missing user ends the checks here.
        if (activity.userData == null) {
            return;
        }
        // Cleared so that the value checkVerificationStatus leaves decides whether the token and
        // version checks run.
        activity.bannerVisible = false;

        activity.checkVerificationStatus();


        if (!activity.bannerVisible) {
            // The token is requested only until FcmTokenListener has once registered it and set
            // this flag.
            if (!PrefsHelper.getBoolean2(activity.getApplicationContext(), "TEMP__FCM_ERROR_CORRECTION_1618876212712", false)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(activity));
            }
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("app_info")
                    .addListenerForSingleValueEvent(new VersionCheckListener(activity));
        }

        if (!activity.bannerVisible) {
            // Set first so that each branch that shows a prompt keeps the flag; only the final
            // else clears it again.
            activity.bannerVisible = true;
            if (activity.userData.sex == -1) {
                Intent profileIntent = new Intent(activity.getApplicationContext(), SetProfile.class);
                // NEW_TASK together with CLEAR_TASK empties the task, so SetProfile becomes its
                // only activity and Back does not return to the launcher.
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.finish();
                activity.startActivity(profileIntent);
            } else if (activity.userData.dob == -1L) {
                Intent profileIntent = new Intent(activity.getApplicationContext(), SetProfile.class);
                profileIntent.putExtra("missingDob", true);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.finish();
                activity.startActivity(profileIntent);
            } else if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("display_no_privacy", 0) < 5) {
                // The privacy message shows only while the stored count reads below 5. Each
                // showing writes back the read value plus one, so a read of 0 writes 1.
                PrefsHelper.putInt2(activity, "display_no_privacy",
                        PreferenceManager.getDefaultSharedPreferences(activity).getInt("display_no_privacy", 0) + 1);
                activity.showInfoMessage(R.string.set_privacy, R.string.profile_privacy_not_handled, 3);
            } else {
                activity.bannerVisible = false;
            }
        }
        // With no banner or prompt left showing, the update info area is hidden.
        if (!activity.bannerVisible) {
            activity.findViewById(R.id.updateInfoArea).setVisibility(View.GONE);
        }

        // (re-)send token to server
        Context context = activity.getApplicationContext();
        // Runs on every pass that found a user, whatever the banner state, and is skipped when no
        // token is stored.
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_USER_TOKEN", null);
        if (token != null) {
            MyFirebaseMessagingService.registerToken(context, token);
        }

    }
}

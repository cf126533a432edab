/*
 * Runs when the profile's first database write completes. On success it copies three privacy flags
 * from preferences into user_profile and fills in the image url and type. It then saves the whole
 * user, or in missingDobMode only the birth date, match preference and status, and restarts at
 * LauncherActivity. On failure it only closes the progress dialog.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welvivia.findmylove.DataTypes.UserContactData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.EditAnyTextActivity;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.SetProfile;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;

public class ProfileSaveListener implements OnCompleteListener<Void> {
    public final UserContactData data;
    public final SetProfile profile;
    public final String statusText;

    public ProfileSaveListener(SetProfile profile, UserContactData data, String statusText) {
        this.profile = profile;
        this.data = data;
        this.statusText = statusText;
    }

    @Override
    public void onComplete(Task<Void> task) {
        SetProfile profile = this.profile;
        UiHelper.dismissProgress();
        if (task.isSuccessful()) {
            // When nothing is stored, the defaults are showmenearby true, matchmenearby false and
            // hidemygender false. All three writes start without waiting for their results.
            boolean showMeNearby = PrefsHelper.getBoolean2(profile.getApplicationContext(), "profile_pref_showmenearby", true);
            profile.databaseRoot.child("user_profile").child(profile.currentUser.getUid()).child("user_privacy").child("showmenearby").setValue(Boolean.valueOf(showMeNearby));
            boolean matchMeNearby = PrefsHelper.getBoolean2(profile.getApplicationContext(), "profile_pref_matchmenearby", false);
            profile.databaseRoot.child("user_profile").child(profile.currentUser.getUid()).child("user_privacy").child("matchmenearby").setValue(Boolean.valueOf(matchMeNearby));
            boolean hideMyGender = PrefsHelper.getBoolean2(profile.getApplicationContext(), "profile_pref_hidemygender", false);
            profile.databaseRoot.child("user_profile").child(profile.currentUser.getUid()).child("user_privacy").child("hidemygender").setValue(Boolean.valueOf(hideMyGender));
            Uri uri = profile.profileUri;
            // With no profile image chosen, the url is stored as the text "null", which
            // ProfileDataCallback later skips because it lacks "http".
            if (uri == null) {
                data.img_url = "null";
            } else {
                data.img_url = uri.toString();
            }
            data.type = 0;
            if (!profile.missingDobMode) {
                UserHelper.saveUser(profile.getApplicationContext(), new UserWholeData(data), statusText);
            } else {
                // Instead of saving the whole user, only dob and matchPreference are sent. The
                // status is then reported through notifyUserDataChanged, with null in the other
                // two slots.
                UserHelper.updateDobAndMatchPreference(profile.getApplicationContext(), this.profile.currentUser.getUid(), data.dob, data.matchPreference);
                EditAnyTextActivity.notifyUserDataChanged(this.profile.getApplicationContext(), this.profile.currentUser.getUid(), null, data.status, null);
            }
            SetProfile activity = this.profile;
            activity.getClass();
            Intent intent = new Intent(activity, LauncherActivity.class);
            activity.finish();
            // NEW_TASK with CLEAR_TASK clears the existing task, so LauncherActivity starts alone
            // and back does not return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}

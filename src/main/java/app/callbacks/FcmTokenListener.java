/*
 * Handles the Firebase Messaging token request. A successful result is registered through
 * MyFirebaseMessagingService and a preference flag is set, and StartupChecksTask checks that flag
 * so it stops asking for the token.
 */
package app.callbacks;

import app.billing.PrefsHelper;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.Services.MyFirebaseMessagingService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FcmTokenListener  implements OnCompleteListener<String> {
    public final LauncherActivity activity;

    public FcmTokenListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        // A failed task leaves the flag unset, so the next startup check requests the token again.
        if (!task.isSuccessful())
            return;

        String latestUserToken = task.getResult();
        MyFirebaseMessagingService.registerToken(this.activity.getApplicationContext(), latestUserToken);
        PrefsHelper.putBoolean2(this.activity.getApplicationContext(), "TEMP__FCM_ERROR_CORRECTION_1618876212712", true);
    }
}

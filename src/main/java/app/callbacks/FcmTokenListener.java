package app.callbacks;

import app.billing.PrefsHelper;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.Services.MyFirebaseMessagingService;

import e.f.b.b.n.OnCompleteListener;
import e.f.b.b.n.Task;

public class FcmTokenListener  implements OnCompleteListener<String> {
    public final LauncherActivity activity;

    public FcmTokenListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        // An unsuccessful task is dropped silently and the flag stays unset, so the token fetch is
        // retried on the next startup.
        if (!task.p())
            return;

        String latestUserToken = task.l();
        MyFirebaseMessagingService.sendToken(this.activity.getApplicationContext(), latestUserToken);
        // This flag is set only after a token was obtained and sent, which stops StartupChecksTask
        // from requesting it again.
        PrefsHelper.putBoolean2(this.activity.getApplicationContext(), "TEMP__FCM_ERROR_CORRECTION_1618876212712", true);
    }
}

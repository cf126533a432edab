/*
 * Reacts to the closing of a rating flow by asking to confirm account removal. It forces the next
 * user status fetch and shows a popup whose listener is an AccountDeleter for the same activity.
 * Skipped and finished ratings do nothing.
 */
package app.callbacks;

import android.app.Activity;

import app.billing.AccountDeleter;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.LifecycleListener;

import com.welvivia.findmylove.R;

public final class RemoveAccountCallback implements LifecycleListener {
    public final Activity activity;

    public RemoveAccountCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRatingClosed() {
        Activity activity = this.activity;
        // StartupChecksTask sees this flag and refetches the user status on its next run,
        // regardless of the two-minute window.
        PrefsHelper.putBoolean2(activity, "PREF_FORCE_QUESTION_FETCH", true);
        UiHelper.showInfoPopup(this.activity, 3
                , this.activity.getString(R.string.remove_account_alert_description)
                , this.activity.getString(R.string.remove_account_alert_heading)
                , null, new AccountDeleter(this.activity, this.activity));
    }

    @Override
    public void onRatingSkipped() {

    }

    @Override
    public void onRatingFinished() {

    }


}

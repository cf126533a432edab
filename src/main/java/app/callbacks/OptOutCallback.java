/*
 * Finishes an opt-out request that runs behind a progress dialog. Both outcomes close the progress
 * and are forwarded to an optional second listener, which may be null.
 */
package app.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.welvivia.findmylove.R;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.ObjectListener;

public final class OptOutCallback implements ObjectListener {
    public final Activity activity;
    public final ObjectListener callback;

    public OptOutCallback(Activity activity, ObjectListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onObject(Object obj) {
        UiHelper.dismissProgress();
        ObjectListener cb = this.callback;
        if (cb != null) {
            cb.onObject(obj);
        }
    }

    @Override
    public void onObjectUpdated(Object obj) {
        Activity activity = this.activity;
        // On success the pending-question count becomes the stored server question count (0 if
        // none is stored) and the answer count becomes 0; with 12 server questions, 12 are
        // pending.
        PrefsHelper.putInt2(activity, "PREF_QUESTIONS_PENDING_TO_ANSWER", PrefsHelper.getInt2(activity, "PREF_SERVER_QUESTIONS_COUNT", 0));
        PrefsHelper.putInt2(this.activity, "PREF_SERVER_ANSWERS_COUNT", 0);
        UiHelper.dismissProgress();
        Toast.makeText(this.activity, R.string.you_have_been_opted_out_from_find_match, Toast.LENGTH_LONG).show();
        ObjectListener cb = this.callback;
        if (cb != null) {
            cb.onObjectUpdated(obj);
        }
    }
}

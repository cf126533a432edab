/*
 * Completes a secret crush update. On success it saves the entered name and chosen crush id to
 * preferences and closes the screen. On failure it dismisses the progress dialog and shows a
 * toast.
 */
package app.callbacks;

import android.widget.Toast;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.ObjectListener;

import com.welvivia.findmylove.UpdateSecretCrushActivity;

public class SecretCrushCallback implements ObjectListener {
    public final UpdateSecretCrushActivity activity;

    public SecretCrushCallback(final UpdateSecretCrushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onObjectUpdated(Object object) {
        String lastCrushFbId = PrefsHelper.getString2(this.activity, "PREF_CRUSH_FB_ID", null);
        // Only a changed id resets the found time to 0 and stamps the update time. A first crush,
        // where the stored id is still null, counts as changed, while re-saving the same id with a
        // new name keeps both times.
        if (!this.activity.crushFbId.equals(lastCrushFbId)) {
            PrefsHelper.putLong2(this.activity.getApplicationContext(),
                    "PREF_SECRET_CRUSH_FOUND_TIME",
                    0L);
            PrefsHelper.putLong2(this.activity,
                    "PREF_CRUSH_UPDATE_TIME",
                    System.currentTimeMillis());
        }
        // Name and id are written on every success, after the change check has read the old id.
        String fbId = this.activity.crushFbId;
        PrefsHelper.putString2(this.activity, "PREF_CRUSH_NAME",
                this.activity.crushNameInput.getText().toString());
        PrefsHelper.putString2(this.activity,
                "PREF_CRUSH_FB_ID", fbId);

        this.activity.finish();
    }

    @Override
    public void onObject(Object o) {
        UiHelper.dismissProgress();
        Toast.makeText(this.activity, "Could not update Secret Crush", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Runs after a database write succeeds and hands the stored view to UiHelper.popOut with 500 and
 * false; nothing runs on failure.
 */
package app.callbacks;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.welvivia.findmylove.Profile_Activity;
import app.billing.UiHelper;

public class FadeInOnSuccessListener implements OnSuccessListener<Void> {
    public final View view;

    public FadeInOnSuccessListener(Profile_Activity activity, View view) {
        this.view = view;
    }

    @Override
    public void onSuccess(Void aVoid) {
        UiHelper.popOut(this.view, 500, false);
    }
}

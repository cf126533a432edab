/*
 * Receives the outcome of a name check on the profile screen and saves or warns. A negative
 * verificationStatus adds a confirmation step before the save.
 */
package app.callbacks;

import android.widget.Toast;

import com.welvivia.findmylove.R;
import com.welvivia.findmylove.SetProfile;

import app.billing.UiHelper;
import app.callback.TextActionListener;

/**
 * onTextResult saves the profile with the given name. onTextAction shows the action text as an
 * error toast.
 */
public class ProfileUpdateCallback implements TextActionListener {
    public final SetProfile profile;

    public ProfileUpdateCallback(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onTextResult(final String name) {
            UiHelper.dismissProgress();
            // With a negative verificationStatus, the save waits for the warning popup. Its result
            // callback saves, while its action callback does nothing, so the profile stays
            // unsaved.
            if(profile.verificationStatus < 0) {
                UiHelper.showInfoPopup(profile, 4, profile.getString(R.string.permanent_blocking_warning),
                        profile.getString(R.string.warning_with_exclamation), null, new TextActionListener() {
                            @Override
                            public void onTextResult(String text) {
                                profile.saveProfile(name, "null", "null");
                            }

                            @Override
                            public void onTextAction(String text) {

                            }
                        });
            }
            else {
                // Both save paths pass the text "null" for the two other values.
                profile.saveProfile(name, "null", "null");
            }
    }

    @Override
    public void onTextAction(String action) {
        Toast.makeText(profile, action, Toast.LENGTH_LONG).show();
        UiHelper.dismissProgress();
    }
}

/*
 * Stores a gender chosen in the dialog as profile.genderIndex and refreshes the gender view.
 */
package app.callbacks;

import com.welvivia.findmylove.SetProfile;

import app.callback.TextCallback;

public final class SexSelectionCallback implements TextCallback {
    public final SetProfile profile;

    public SexSelectionCallback(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onTextResult(String keyNo) {
        SetProfile profile = this.profile;
        profile.getClass();
        // parseInt throws NumberFormatException if the dialog returns anything but a decimal
        // integer.
        profile.genderIndex = Integer.parseInt(keyNo);
        profile.updateGenderView();
    }

}

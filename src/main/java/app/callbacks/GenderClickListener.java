/*
 * Opens the gender dialog with the profile's current genderIndex. The choice comes back through
 * SexSelectionCallback, which stores it on the same profile.
 */
package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.SetProfile;

import app.profile.gender.GenderSelectionDialog;

public final class GenderClickListener implements View.OnClickListener {
    public final SetProfile profile;

    public GenderClickListener(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        SetProfile profile = this.profile;
        new GenderSelectionDialog().showGenderDialog(profile, profile.genderIndex, new SexSelectionCallback(profile));
    }
}

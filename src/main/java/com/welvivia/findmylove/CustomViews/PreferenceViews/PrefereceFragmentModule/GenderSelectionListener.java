/*
 * Applies the gender picked in the account settings dialog, which arrives as numeric text. When
 * the fragment's updateGenderOnServer flag is set, it shows a progress dialog and sends a request
 * that carries only the user id and sex, and GenderUpdateCallback continues from there. Otherwise
 * the fragment's userData, selectedGender and summary change at once.
 */
package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.R;

import app.callback.TextCallback;
import app.billing.UiHelper;

public class GenderSelectionListener implements TextCallback {

    public final ProfileAccountSettingsView.AccountSettingsFragment fragment;

    public GenderSelectionListener(ProfileAccountSettingsView.AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextResult(String text) {
        // Text that is not a whole number makes parseInt throw NumberFormatException before
        // anything is shown or sent.
        int genderId = Integer.parseInt(text);


        UserDataSERVER serverData = new UserDataSERVER();
        serverData.userId = FirebaseAuth.getInstance().getUid();
        serverData.sex = genderId;

        if(fragment.updateGenderOnServer) {
            UiHelper.showProgressDialog(fragment.getContext(), null, R.string.updating, false);
            UiHelper.showProgress();
            // The progress dialog opened above stays up until GenderUpdateCallback or
            // GenderUploadListener closes it.
            UiHelper.sendUserData(fragment.getContext(), serverData.userId, serverData, new GenderUpdateCallback(this, genderId, serverData));
        }else {
            fragment.userData.sex = genderId;
            fragment.selectedGender = genderId;
            fragment.updateGenderSummary();
        }
    }
}

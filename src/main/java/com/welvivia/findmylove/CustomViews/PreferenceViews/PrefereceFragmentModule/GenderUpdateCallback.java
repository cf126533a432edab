/*
 * Second step of the server gender update. After the request from GenderSelectionListener returns,
 * it either closes the progress dialog or writes the chosen sex to the user's sex node in the
 * Firebase Realtime Database. The write result goes to GenderUploadListener. It keeps the
 * listener, the chosen value and the sent request so that the next step can reach the fragment and
 * resend.
 */
package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import com.google.firebase.database.FirebaseDatabase;

import app.callback.ObjectListener;
import app.billing.UiHelper;
import app.billing.UserHelper;

public class GenderUpdateCallback implements ObjectListener {
    public final GenderSelectionListener listener;
    public final int selectedSex;
    /**
     * The request already sent, kept so GenderUploadListener can resend it with the old sex if the
     * database write fails.
     */
    public final UserDataSERVER serverData;

    public GenderUpdateCallback(GenderSelectionListener listener, int selectedSex, UserDataSERVER serverData) {
        this.listener = listener;
        this.selectedSex = selectedSex;
        this.serverData = serverData;
    }

    @Override
    public void onObject(Object object) {
        // the server refused or could not be reached: the progress closes, the gender stays
        UiHelper.dismissProgress();
    }

    @Override
    public void onObjectUpdated(Object object) {

        // The progress dialog stays open here; GenderUploadListener closes it once the write
        // finishes.
        FirebaseDatabase.getInstance().getReference("user_profile").
                child(UserHelper.getFirebaseUser().getUid())
                .child("sex").
                setValue(selectedSex).addOnCompleteListener(new GenderUploadListener(this));
    }
}

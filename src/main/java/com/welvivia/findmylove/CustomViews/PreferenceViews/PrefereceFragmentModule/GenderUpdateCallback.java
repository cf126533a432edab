package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import e.f.d.o.h_2;
import app.callback.ObjectListener;
import app.billing.UserHelper;

/**
 * Runs after sendUserData reports an update, then mirrors the chosen sex into
 * user_profile/<uid>/sex in Firebase.
 */
public class GenderUpdateCallback implements ObjectListener {
    public final GenderSelectionListener listener;
    public final int selectedSex;
    public final UserDataSERVER serverData;

    public GenderUpdateCallback(GenderSelectionListener listener, int selectedSex, UserDataSERVER serverData) {
        this.listener = listener;
        this.selectedSex = selectedSex;
        this.serverData = serverData;
    }

    @Override
    public void onObject(Object object) {

    }

    @Override
    public void onObjectUpdated(Object object) {

        // The uid comes from UserHelper.getFirebaseUser() without a null check, so a signed-in
        // user is required.
        h_2.b().d("user_profile").
                n(UserHelper.getFirebaseUser().G0())
                .n("sex").
                r(selectedSex).c(new GenderUploadListener(this));
    }
}

/*
 * Finishes the gender update once the database write completes, and always closes the progress
 * dialog first. On success it copies the chosen sex into the fragment's userData and
 * selectedGender, refreshes the summary and updates the local SQLite user_data row. On failure it
 * puts the fragment's unchanged sex back into the sent request and sends it to the server again
 * with no callback, so the server gets the previous value back.
 */
package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import app.billing.UiHelper;

public class GenderUploadListener implements OnCompleteListener<Void> {
    public final GenderUpdateCallback callback;

    public GenderUploadListener(GenderUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        UiHelper.dismissProgress();
        if(task.isSuccessful()) {
            callback.listener.fragment.userData.sex = callback.selectedSex;
            ProfileAccountSettingsView.AccountSettingsFragment fragment = callback.listener.fragment;
            fragment.selectedGender = callback.selectedSex;
            fragment.updateGenderSummary();
            Context context = callback.listener.fragment.getContext();
            String userId = FirebaseAuth.getInstance().getUid();
            ContentValues values = new ContentValues();
            values.put("sex", callback.selectedSex);
            // Only the sex column changes, on rows whose userid equals the current Firebase uid;
            // with no such row, zero rows are updated.
            UiHelper.getDatabaseHelper(context).getWritableDatabase().update("user_data", values, "userid=?", new String[]{userId});
        }else {
            // The fragment's userData is not touched on this path, so it still holds the sex from
            // before the pick.
            callback.serverData.sex = callback.listener.fragment.userData.sex;
            Context context = callback.listener.fragment.getContext();
            UserDataSERVER callbackServerData = callback.serverData;
            UiHelper.sendUserData(context, callbackServerData.userId, callbackServerData, null);
        }
    }

}

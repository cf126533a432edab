/*
 * Handles a database read of a user profile: a snapshot with a non-null user_name goes to the
 * callback, cast to LauncherActivity.ProfileFetchCallback, while a missing profile opens profile
 * setup unless the activity already is SetProfile.
 */
package app.text.callbacks;

import android.app.Activity;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.SetProfile;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.MarkerListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class ProfileFetchListener implements ValueEventListener {
	public final Activity       activity;
	public final MarkerListener callback;

	public ProfileFetchListener(Activity activity, MarkerListener callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override public void onCancelled(DatabaseError databaseError) {}

	@Override public void onDataChange(DataSnapshot dataSnapshot) {
		if (dataSnapshot.exists() && dataSnapshot.child("user_name").getValue() != null) {
			if(callback != null) ((LauncherActivity.ProfileFetchCallback)callback).onProfileFetched(dataSnapshot);
		} else if (!(activity instanceof SetProfile)) UiHelper.startProfileSetup(activity);

		// The fetch time is stored after either branch, so a missing profile is stamped too; a
		// cancelled read stores nothing.
		PrefsHelper.putLong2(activity, "PREF_LAST_SERVER_SELF_USER_DATA_FETCH_TIME", System.currentTimeMillis());
	}
}

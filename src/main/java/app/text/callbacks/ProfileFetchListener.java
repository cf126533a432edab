package app.text.callbacks;

import android.app.Activity;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.SetProfile;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.MarkerListener;

import e.f.d.o.c_2;
import e.f.d.o.d_2;
import e.f.d.o.p;

public final class ProfileFetchListener implements p {
	public final Activity       activity;
	public final MarkerListener callback;

	public ProfileFetchListener(Activity activity, MarkerListener callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override public void a(d_2 databaseError) {}

	/**
	 * The profile callback fires only when the snapshot is non-empty and has a user_name;
	 * otherwise profile setup starts unless already on SetProfile.
	 */
	@Override public void b(c_2 dataSnapshot) {
		if (!dataSnapshot.a_4.o.isEmpty() && dataSnapshot.a("user_name").d() != null) {
			// The cast assumes any non-null callback is a LauncherActivity.ProfileFetchCallback.
			if(callback != null) ((LauncherActivity.ProfileFetchCallback)callback).onProfileFetched(dataSnapshot);
		} else if (!(activity instanceof SetProfile)) UiHelper.startProfileSetup(activity);

		// The fetch time is recorded on every result, including the profile-setup path.
		PrefsHelper.putLong2(activity, "PREF_LAST_SERVER_SELF_USER_DATA_FETCH_TIME", System.currentTimeMillis());
	}
}

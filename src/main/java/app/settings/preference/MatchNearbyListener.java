/*
 * Settles the match-nearby switch once a Task finishes. The flag is stored under the
 * profile_pref_matchmenearby key, and the switch is set to the same value, so the saved setting
 * and the UI agree.
 */
package app.settings.preference;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.SwitchPreferenceCompat;

import app.billing.PrefsHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class MatchNearbyListener implements OnCompleteListener<Void> {

	public final SwitchPreferenceCompat preference;
	public final Context context;

	public MatchNearbyListener(SwitchPreferenceCompat preference, Context context) {

		this.preference = preference;
		this.context = context;
	}

	@Override
	public void onComplete(@NonNull Task<Void> task) {

		// Stores the opposite of the current flag when isSuccessful() is true and the current flag otherwise.
		boolean isChecked = task.isSuccessful() != preference.isChecked();
		// Example: the switch is checked and the task succeeded, so true != true gives false, and
		// false is saved.
		PrefsHelper.putBoolean2(context, "profile_pref_matchmenearby", isChecked);
		preference.setChecked(isChecked);
	}
}

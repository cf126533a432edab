/*
 * Reads the app_info node requested by StartupChecksTask. It caches an optional banner1 value and
 * compares the required minimum version with 45. It then either shows an outdated notice or
 * records in version_check_date the time of a passed check.
 */
package app.callbacks;

import app.billing.PrefsHelper;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class VersionCheckListener implements ValueEventListener {
    public final LauncherActivity activity;

    public VersionCheckListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.getValue() == null)
            return;
        Integer minimumVersion = Integer.parseInt(snapshot.child("minimum_required_version").getValue().toString());
        if (snapshot.child("ads").child("banner1").getValue() != null) {
            String banner1 = snapshot.child("ads").child("banner1").getValue().toString();
            PrefsHelper.putString2(this.activity.getApplicationContext(), "banner1", banner1);
        }
        // 45 is this build's version code
        if (45 < minimumVersion) {
            // Sets the launcher's shared banner flag, which StartupChecksTask reads.
            this.activity.bannerVisible = true;
            this.activity.showInfoMessage(R.string.version_outdated_text, R.string.version_expiration_text_details_expired, 2);
            // set to re-check next time
            PrefsHelper.putLong2(this.activity.getApplicationContext(), "version_check_date", 0L);
        } else {
            PrefsHelper.putLong2(this.activity.getApplicationContext(), "version_check_date", System.currentTimeMillis());
        }
    }

    /**
     * A cancelled read stores nothing, so version_check_date keeps its previous value.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}

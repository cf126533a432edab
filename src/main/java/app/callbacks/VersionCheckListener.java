package app.callbacks;

import app.billing.PrefsHelper;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;

import e.f.d.o.DataSnapshot;
import e.f.d.o.DatabaseError;
import e.f.d.o.ValueEventListener;

public class VersionCheckListener implements ValueEventListener {
    public final LauncherActivity activity;

    public VersionCheckListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // An empty snapshot leaves version_check_date untouched.
        if (snapshot.d() == null)
            return;
        // This throws if minimum_required_version is missing or is not an integer string.
        Integer minimumVersion = Integer.parseInt(snapshot.a("minimum_required_version").d().toString());
        if (snapshot.a("ads").a("banner1").d() != null) {
            String banner1 = snapshot.a("ads").a("banner1").d().toString();
            PrefsHelper.putString2(this.activity.getApplicationContext(), "banner1", banner1);
        }
        // 45 is this build's version code
        if (45 < minimumVersion) {
            // Setting bannerVisible here only affects checks that run later, because
            // StartupChecksTask may already have passed its own checks.
            this.activity.bannerVisible = true;
            this.activity.showUpdateInfo(R.string.version_outdated_text, R.string.version_expiration_text_details_expired, 2);
            // set to re-check next time
            PrefsHelper.putLong2(this.activity.getApplicationContext(), "version_check_date", 0L);
        } else {
            PrefsHelper.putLong2(this.activity.getApplicationContext(), "version_check_date", System.currentTimeMillis());
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}

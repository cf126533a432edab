/*
 * A tap on the settings screen calls FeedBackReportActivity.maybeShowRatingPrompt with the
 * activity, a RemoveAccountCallback bound to that same activity, and true.
 */
package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.FeedBackReportActivity;
import com.welvivia.findmylove.SettingsActivity;

public final class FeedbackClickListener implements View.OnClickListener {
    public final SettingsActivity settingsActivity;

    public FeedbackClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.settingsActivity;
        FeedBackReportActivity.maybeShowRatingPrompt(activity, new RemoveAccountCallback(activity), true);
    }
}

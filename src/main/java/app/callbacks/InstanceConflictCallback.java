/*
 * Answers the duplicate-install popup shown by UniqueIdVerifier. onTextResult closes the launcher
 * and opens RegisterActivityPRE, while onTextAction only closes the launcher.
 */
package app.callbacks;

import android.content.Intent;

import app.callback.TextActionListener;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.RegisterActivityPRE;

public class InstanceConflictCallback implements TextActionListener {
    public final LauncherActivity activity;

    public InstanceConflictCallback(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextResult(String result) {
        Intent gotoRegisterActivity = new Intent(this.activity.getApplicationContext(), RegisterActivityPRE.class);
        // finish only schedules the close, so startActivity on the next line still runs from this
        // activity.
        this.activity.finish();
        this.activity.startActivity(gotoRegisterActivity);
    }

    @Override
    public void onTextAction(String result) {
        this.activity.finish();
    }
}

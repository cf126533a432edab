/*
 * Starts MainServiceThread once the text callback reports a result; the result string itself is
 * ignored.
 */
package app.callbacks;

import android.content.Intent;

import app.callback.TextCallback;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.Services.MainServiceThread;

public class ServiceStartCallback implements TextCallback {
    public final LauncherActivity activity;

    public ServiceStartCallback(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextResult(String result) {
        try {
            Intent intent = new Intent(this.activity.getApplicationContext(), MainServiceThread.class);
            // Any exception from startService is caught and dropped. One example is the
            // IllegalStateException Android throws for starts while the app is in the background.
            this.activity.startService(intent);
        } catch (Exception e) {

        }
    }
}

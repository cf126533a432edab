/*
 * Asks for microphone permission when a text result arrives, but only when the stored context is
 * an Activity; any other context, and every onTextAction call, does nothing.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import app.callback.TextActionListener;

public final class PermissionRequester implements TextActionListener {
    public final Context context;

    public PermissionRequester(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onTextResult(String s) {
        // The answer comes back to that Activity's permission callback with request code 9874.
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 9874);
        }
    }

    @Override
    public void onTextAction(String s) {
    }
}

/*
 * Turns a text result into a broadcast: each onTextResult call sends an Intent with action
 * NOTIFICATION_UPDATED through the stored context, whatever the text is.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;

import app.callback.TextCallback;

public final class NotificationBroadcaster implements TextCallback {
    public final Context context;

    public NotificationBroadcaster(Context context) {
        this.context = context;
    }

    @Override
    public void onTextResult(String s) {
        Context context = this.context;
        Intent intent = new Intent();
        intent.setAction("NOTIFICATION_UPDATED");
        context.sendBroadcast(intent);
    }
}

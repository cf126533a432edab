/*
 * Passes each received broadcast to the fragment's refreshView, which rebuilds the whole screen;
 * SecretCrushFragment registers it for "SECRET_CRUSH_UPDATED".
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SecretCrushUpdateReceiver extends BroadcastReceiver {

    public final SecretCrushFragment fragment;

    public SecretCrushUpdateReceiver(SecretCrushFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshView();
    }
}

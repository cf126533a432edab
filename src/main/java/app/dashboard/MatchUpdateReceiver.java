/*
 * Broadcast receiver that holds one MatchDashboardFragment and calls its refreshView for every
 * broadcast it receives, whatever the intent.
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MatchUpdateReceiver extends BroadcastReceiver {
    public final MatchDashboardFragment fragment;

    public MatchUpdateReceiver(MatchDashboardFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshView();
    }
}

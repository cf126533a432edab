/*
 * Refreshes the launcher's home fragment on updates, skipping it before the fragment exists or
 * while it is not on screen. Plain onObject calls are handed to CallbackDispatcher together with
 * this listener.
 */
package app.callbacks;

import app.callback.CallbackDispatcher;
import app.callback.ObjectListener;

import com.welvivia.findmylove.LauncherActivity;

public class MainFragmentCallback implements ObjectListener {
    public final LauncherActivity activity;

    public MainFragmentCallback(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onObjectUpdated(Object object) {
        // The refresh runs only when the fragment exists and isVisible() returns true.
        if (this.activity.homeFragment != null && this.activity.homeFragment.isVisible()) {
            this.activity.homeFragment.refreshView();
        }
    }

    @Override
    public void onObject(Object object) {
        // Leaves the routing of raw objects to CallbackDispatcher.dispatch, passing this listener
        // along.
        CallbackDispatcher.dispatch(this, object);
    }
}

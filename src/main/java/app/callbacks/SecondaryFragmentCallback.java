/*
 * Mirrors MainFragmentCallback for the dashboard fragment. An update refreshes it only when it
 * exists and is visible, and onObject passes this listener and the object to CallbackDispatcher.
 */
package app.callbacks;

import app.callback.CallbackDispatcher;
import app.callback.ObjectListener;

import com.welvivia.findmylove.LauncherActivity;

public class SecondaryFragmentCallback implements ObjectListener {
    public final LauncherActivity activity;

    public SecondaryFragmentCallback(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onObjectUpdated(Object object) {
        // The null check covers updates that come before the dashboard fragment has been created.
        if (this.activity.dashboardFragment != null && this.activity.dashboardFragment.isVisible()) {
            this.activity.dashboardFragment.refreshView();
        }
    }

    @Override
    public void onObject(Object object) {
        CallbackDispatcher.dispatch(this, object);
    }
}

package app.dashboard;

import android.os.Handler;

import app.billing.PrefsHelper;
import app.text.MessageFormatter;

/**
 * Updates the wait-time text once per second through its own handler until the fragment returns
 * null from getContext().
 */
public class CrushTimerRunnable implements Runnable {
    @Override
    public void run() {
        // Once getContext() is null the runnable is not reposted, which ends the loop.
        if (fragment.getContext() == null) {
            return;
        }

        long foundTime = PrefsHelper.getLong2(fragment.getContext(), "PREF_SECRET_CRUSH_FOUND_TIME", 0);
        long updateTime = PrefsHelper.getLong2(fragment.getContext(), "PREF_CRUSH_UPDATE_TIME", 0);

        fragment.getContext();
        // Measures from the update time to the found time, or to now if not found, with a floor of
        // 2000 ms; e.g. a 500 ms gap shows 2 s.
        fragment.waitTime.setText(MessageFormatter.formatDuration(Math.max(1000 * 2, (foundTime > 0 ? foundTime : System.currentTimeMillis()) - updateTime)));

        handler.postDelayed(this, 1000);
    }

    public final SecretCrushFragment fragment;
    public final Handler handler;

    public CrushTimerRunnable(SecretCrushFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }
}

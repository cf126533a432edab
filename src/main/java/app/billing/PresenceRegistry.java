/*
 * Holds presence entries by user id and a poller that keeps reporting the online status. While
 * keepAlive is true, a main-thread loop calls MainActivity.setOnlineStatus(true) every 10 seconds;
 * once it is switched off, the next run reports offline once and ends the loop.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.ValueEventListener;
import com.welvivia.findmylove.MainActivity;

import java.util.HashMap;

public class PresenceRegistry {
    /**
     * Keyed by user id; PresenceListener reports only for ids present here.
     */
    public static HashMap<String, PresenceEntry> presenceEntries = new HashMap<>();

    public static class PresenceEntry {
        public ValueEventListener listener;

        public PresenceEntry(Long timeStamp, ValueEventListener listener) {
            this.listener = listener;
        }
    }

    /**
     * The poller that the screens switch on in front and off when they leave.
     */
    public static final OnlineStatusPoller poller = new OnlineStatusPoller();

    public static class OnlineStatusPoller {
        public static boolean keepAlive = true;
        public static Handler handler;

        /**
         * Only the first call, or the first after the loop ended, starts the loop, with no delay;
         * later calls just change the flag read on the next run. Switching off and on again within
         * 10 seconds keeps the loop going with no offline report.
         */
        public static void setKeepAlive(boolean keepAlive) {
            OnlineStatusPoller.keepAlive = keepAlive;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (OnlineStatusPoller.keepAlive) {
                            MainActivity.setOnlineStatus(true);
                        }
                        else
                            MainActivity.setOnlineStatus(false);

                        if (OnlineStatusPoller.keepAlive) {
                            handler.postDelayed(this, 10000);
                        }
                        else {
                            handler.removeCallbacks(this);
                            handler = null;
                        }
                    }
                }, 0);
            }
        }
    }
}

package app.callback;

/**
 * Receives create, resume and pause events in lifecycle order.
 */
public interface LifecycleListener {

    void onCreate();

    void onResume();

    void onPause();

}

package app.callback;

/**
 * Callback for a long time value and for start, stop and reset events.
 */
public interface TimedListener {

	void onTimeUpdate(long time);

	void onStart();

	void onStop();

	void onReset();

}

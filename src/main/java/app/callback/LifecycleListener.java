package app.callback;

/**
 * Told how the rating prompt ended: skipped (closed without sending), finished (feedback sent),
 * and closed, which always comes last.
 */
public interface LifecycleListener {

    void onRatingSkipped();

    void onRatingClosed();

    void onRatingFinished();

}

package app.tour.sequence;

import android.graphics.Point;
import android.view.View;

/**
 * Brings a tour target onto the screen and takes it away again, starting from the target point.
 */
public interface AnimationFactory
{
    /**
     * onEnd may be null, so implementations run it only when it is given.
     */
    void animateIn(View view, Point center, long duration, Runnable onEnd);

    void animateOut(View view, Point center, long duration, Runnable onEnd);
}

/*
 * Circular-reveal step animations: animateIn grows a clip circle from the target point out to the
 * view's farthest corner, animateOut shrinks it back to zero and then hides the view. Both run
 * onEnd, when given, after the animator ends.
 */
package app.tour.sequence;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Reveals the tour target as a circle growing from the target point, and shrinks it back there.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopAnimationFactory implements AnimationFactory
{
    @Override
    public void animateIn(View view, Point center, long duration, final Runnable onEnd)
    {
        view.setVisibility(View.VISIBLE);
        // The view is made visible before the reveal starts so the growing clip is drawn at all.
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, center.x, center.y, 0, farthestCorner(view, center));
        reveal.setDuration(duration);
        reveal.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (onEnd != null) onEnd.run();
            }
        });
        reveal.start();
    }

    @Override
    public void animateOut(final View view, Point center, long duration, final Runnable onEnd)
    {
        Animator hide = ViewAnimationUtils.createCircularReveal(view, center.x, center.y, farthestCorner(view, center), 0);
        hide.setDuration(duration);
        hide.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Once the shrinking reveal ends its clip is gone, so without this the whole view
                // would show again.
                view.setVisibility(View.INVISIBLE);
                if (onEnd != null) onEnd.run();
            }
        });
        hide.start();
    }

    /**
     * Example: a 1080x1920 view with the center at (200, 300) gives dx 880 and dy 1620, a radius
     * of about 1843.6, so the circle covers the view from that point.
     */
    public static float farthestCorner(View view, Point center)
    {
        float dx = Math.max(center.x, view.getWidth() - center.x);
        float dy = Math.max(center.y, view.getHeight() - center.y);
        return (float) Math.hypot(dx, dy);
    }
}

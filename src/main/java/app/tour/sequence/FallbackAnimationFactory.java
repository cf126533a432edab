/*
 * Tour step animations that only change the view's alpha over the given duration and then run the
 * optional end callback; TapTarget.show falls back to this factory when none was set.
 */
package app.tour.sequence;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.View;

/**
 * Fades the tour target in and out.
 */
public class FallbackAnimationFactory implements AnimationFactory
{
    @Override
    public void animateIn(View view, Point center, long duration, final Runnable onEnd)
    {
        // show leaves the step INVISIBLE, so it is made visible at alpha 0 first and the fade
        // starts from nothing.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (onEnd != null) onEnd.run();
            }
        }).start();
    }

    @Override
    public void animateOut(View view, Point center, long duration, final Runnable onEnd)
    {
        // The view stays attached at alpha 0; removing it is left to onEnd, as TapTarget.dismiss
        // does.
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (onEnd != null) onEnd.run();
            }
        }).start();
    }
}

/*
 * Passes every animation event unchanged to a delegate listener. The delegate must be non-null,
 * because each of the three callbacks calls it directly.
 */
package app.text;

import android.view.animation.Animation;

public final class AnimationListenerWrapper implements Animation.AnimationListener
{
    public final Animation.AnimationListener delegate;

    public AnimationListenerWrapper(Animation.AnimationListener delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        delegate.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        delegate.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        delegate.onAnimationRepeat(animation);
    }
}

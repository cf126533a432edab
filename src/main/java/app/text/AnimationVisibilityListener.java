/*
 * Sets its view to a chosen visibility constant, such as View.VISIBLE, INVISIBLE or GONE, when an
 * animation ends. Start and repeat events do nothing.
 */
package app.text;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationVisibilityListener implements Animation.AnimationListener
{
    public final int visibility;
    public final View view;

    public AnimationVisibilityListener(View view, int visibility)
    {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}

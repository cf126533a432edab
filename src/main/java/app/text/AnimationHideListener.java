/*
 * Hides its view when an animation ends by setting it to GONE, which also removes the view from
 * layout; start and repeat events are ignored.
 */
package app.text;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationHideListener implements Animation.AnimationListener
{
    public final View view;

    public AnimationHideListener(View view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}

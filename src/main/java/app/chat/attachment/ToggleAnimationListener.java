package app.chat.attachment;

import android.view.animation.Animation;

import app.billing.UiHelper;
import com.welvivia.findmylove.CustomViews.AroundToggleViewFrameLayout;

/**
 * Follows the record button's grow animation: when the finger was lifted before it ended, the
 * button is scaled back to its normal size.
 */
public class ToggleAnimationListener implements Animation.AnimationListener {

    public final AroundToggleViewFrameLayout layout;

    public ToggleAnimationListener(AroundToggleViewFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // transitioning is cleared by the release and by the swipe cancel, so the button stays
        // large only while the recording gesture is still running.
        if (!layout.transitioning) {
            // The button goes from twice its size back to 1, its normal size, so a grow that
            // finished after the release does not leave it enlarged.
            UiHelper.scaleInAnimated(layout, 2F, 1F, 0, true, null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

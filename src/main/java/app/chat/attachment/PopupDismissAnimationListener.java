/*
 * Finishes the popup's slide-out: when the slide ends it calls dismissAfterSlide, which closes the
 * window without starting another exit animation; start and repeat events do nothing.
 */
package app.chat.attachment;

import android.view.animation.Animation;

public class PopupDismissAnimationListener implements Animation.AnimationListener {

    public final AttachmentTypePopup popup;

    public PopupDismissAnimationListener(AttachmentTypePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popup.dismissAfterSlide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

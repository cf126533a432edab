package app.chat.attachment;

import android.animation.Animator;

/**
 * Finishes the circular-reveal dismiss by closing the popup only once the shrinking reveal ends.
 */
public class RevealDismissListener implements Animator.AnimatorListener {

    public final AttachmentTypePopup popup;

    public RevealDismissListener(AttachmentTypePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after a cancel, so a cancelled shrink still closes
        // the popup.
        popup.dismissAfterReveal();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

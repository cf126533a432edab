/*
 * Plays the attachment popup's opening animation once its content is laid out, because the reveal
 * needs real sizes and screen positions. The listener removes itself on the first layout pass, so
 * the animation runs only once. On Lollipop and later a circular reveal grows from radius 0 at the
 * anchor's centre to the content's larger side over 300 ms; earlier versions slide the content up
 * from a distance of its own height.
 */
package app.chat.attachment;

import android.animation.Animator;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PopupRevealLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final AttachmentTypePopup popup;
    public final View anchor;

    public PopupRevealLayoutListener(AttachmentTypePopup popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
    }

    @Override
    public void onGlobalLayout() {
        popup.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair<Integer, Integer> center = popup.computeRevealCenter(anchor, popup.getContentView());
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(popup.getContentView(), center.first, center.second, 0, Math.max(popup.getContentView().getWidth(), popup.getContentView().getHeight()));
            circularReveal.setDuration(300);
            circularReveal.start();
        } else {
            Animation animation = new TranslateAnimation(0, 0, popup.getContentView().getHeight(), 0);
            animation.setDuration(300);
            popup.getContentView().startAnimation(animation);
        }
    }
}

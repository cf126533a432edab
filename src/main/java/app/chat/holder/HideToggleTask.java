/*
 * Hides a ToggleViewHolder's label with its hide animation, but only while the holder's
 * isAnimating flag is set.
 */
package app.chat.holder;

import android.view.View;

import app.billing.UiHelper;

public class HideToggleTask implements Runnable {

    public final ToggleViewHolder holder;

    public HideToggleTask(ToggleViewHolder holder) {

        this.holder = holder;
    }

    @Override
    public void run() {

        if(holder.isAnimating) {

            // The flag is cleared first, so a repeated run does nothing. A label that is already
            // GONE is not animated again.
            holder.isAnimating = false;

            if(holder.textView.getVisibility() != View.GONE) {

                UiHelper.animateVisibility(holder.textView, holder.hideAnimation, View.GONE);
            }
        }
    }
}

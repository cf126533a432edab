/*
 * A DecorTextHolder around a bare TextView that carries in and out animations for showing and
 * hiding the label. isAnimating is the flag HideToggleTask checks and clears.
 */
package app.chat.holder;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welvivia.findmylove.R;

public class ToggleViewHolder extends DecorTextHolder {

    public final Animation showAnimation;
    public final Animation hideAnimation;
    public boolean isAnimating = false;

    public ToggleViewHolder(Context context, TextView textView) {
        super(textView);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.toggle_animation_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.toggle_animation_out);

        // Both durations are forced to 100 ms, replacing whatever the animation resources specify.
        showAnimation.setDuration(100);
        hideAnimation.setDuration(100);
    }

}

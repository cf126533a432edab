// Stand-in for RipplePulseLayout (com.gauravbhola.ripplepulsebackground): a RelativeLayout that, while its ripple
// animation runs, draws a circle growing from its centre and fading out, over and over, behind its children.
package com.gauravbhola.ripplepulsebackground;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RipplePulseLayout extends RelativeLayout {
    private final RippleView rippleView;
    private final ValueAnimator animator;
    private boolean animating;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        rippleView = new RippleView(context);
        rippleView.setVisibility(INVISIBLE);
        addView(rippleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Duration, colour and radii are fixed, and no ripple attribute is read from attrs; the
        // library takes these from the layout's XML attributes.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                rippleView.fraction = (float) a.getAnimatedValue();
                rippleView.invalidate();
            }
        });
    }

    public void startRippleAnimation() {
        if (animating) return;
        rippleView.setVisibility(VISIBLE);
        animating = true;
        if (isAttachedToWindow()) animator.start();
    }

    // The pulse only runs while the layout is on screen.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating && !animator.isStarted()) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private static final class RippleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float fraction;

        RippleView(Context context) {
            super(context);
            paint.setColor(0xFFFF4081);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float end = Math.min(getWidth(), getHeight()) / 2f;
            paint.setAlpha((int) (120 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, end * fraction, paint);
        }
    }
}

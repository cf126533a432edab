/*
 * A FrameLayout that shows one child at a time. The first child added becomes visible and current,
 * and every later child starts GONE. switchView slides the current child out and the new one in,
 * using animations loaded in the constructor with a fast-out-slow-in interpolator. The layout also
 * installs the hold-to-record touch handling on its record button, and carries a ToggleListener
 * whose stopRecording method the recording flow can call.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.welvivia.findmylove.R;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.billing.UiHelper;
import app.chat.attachment.AttachmentTouchListener;

public class AroundToggleViewFrameLayout extends FrameLayout
{
    public final Animation slideOutAnimation;
    public final Animation slideInAnimation;
    public boolean transitioning;
    public View currentView;
    public int transitionState;
    public ToggleListener toggleListener;

    public AroundToggleViewFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.toggle_animation_out);
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.toggle_animation_in);
        slideOutAnimation.setInterpolator(new FastOutSlowInInterpolator());
        slideInAnimation.setInterpolator(new FastOutSlowInInterpolator());
    }

    private int getWidthAdjustment()
    {
        int width = getWidth() / 4;
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR ? -width : width;
    }

    public void switchView(View incomingView)
    {
        // Switching to the child already shown does nothing, so no animation runs twice.
        if (incomingView == currentView)
        {
            return;
        }
        if (currentView != null)
        {
            UiHelper.animateVisibility(currentView, slideOutAnimation, GONE);
        }
        // A null incoming view only hides the current one and leaves currentView null.
        if (incomingView != null)
        {
            UiHelper.showWithAnimation(incomingView, slideInAnimation);
        }
        currentView = incomingView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // ViewGroup routes its addView overloads, including XML inflation, through this method.
        // For example, with three children the first is visible and current while the second and
        // third are GONE.
        super.addView(child, index, params);
        if (getChildCount() == 1)
        {
            currentView = child;
            child.setVisibility(VISIBLE);
        }
        else
        {
            child.setVisibility(GONE);
        }
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
    }

    public void setListner(ToggleListener listener)
    {
        this.toggleListener = listener;
    }

    /**
     * Hold-to-record: a touch on the record button starts recording, releasing it sends the clip.
     */
    public void setStartTouchListnerOnButton()
    {
        // A descendant with R.id.recordMsgButton must exist, so this is called after inflation.
        // The listener receives this layout.
        findViewById(R.id.recordMsgButton).setOnTouchListener(new AttachmentTouchListener(this));
    }

    public interface ToggleListener
    {
        void stopRecording();

    }
}

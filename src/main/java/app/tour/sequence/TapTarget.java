/*
 * Builds one tour step as an overlay on the activity's decor view. show binds the texts, adds the
 * overlay hidden, and after config.delay locates the target, places the content and animates in.
 * dismiss animates out once, removes the overlay and reports to the detached listener. setTarget
 * has to come before show, since the default shape and the placement read the target.
 */
package app.tour.sequence;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import app.tour.sequence.shape.CircleShape;
import app.tour.sequence.view.ViewTarget;

/**
 * One tour step: a mask over the whole window with a circular hole around the target view, and
 * the given content layout (title, text, icon and a dismiss label) next to the hole. The content
 * layout's views are R.id.title, R.id.contentText, R.id.infoIcon and R.id.nextButton.
 */
public class TapTarget extends FrameLayout
{
    public static final long FADE_DURATION = 300L;

    public ViewTarget target;

    public CircleShape shape;

    public AnimationFactory animationFactory;

    public boolean useFallbackAnimation = false;

    /**
     * About 10dp in pixels (30 at density 3.0); the default circle padding and the gap between the
     * hole's edge and the content.
     */
    public int shapePadding;

    public SequenceConfig config = new SequenceConfig();

    public SequenceBase detachedListener;

    public String title;

    public String description;

    public String navigationLabel;

    public Integer icon;

    public boolean dismissOnTouch = false;

    public final View content;

    /**
     * CLEAR turns the pixels it draws transparent, which cuts the hole into the mask.
     */
    public final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The target's center in this overlay's coordinates; null until placeContent runs, and
     * dispatchDraw draws no mask until then.
     */
    public Point center;

    /**
     * Set by the first dismiss so a second tap during the exit animation doesn't animate out and
     * detach again.
     */
    public boolean dismissing = false;

    public TapTarget(Activity activity, int contentLayout)
    {
        super(activity);
        shapePadding = Math.round(10 * getResources().getDisplayMetrics().density);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        content = LayoutInflater.from(activity).inflate(contentLayout, this, false);
        addView(content);
        // The nextButton doubles as the dismiss control; without it the step closes only through
        // dismissOnTouch or a direct dismiss call.
        View dismissView = content.findViewById(R.id.nextButton);
        if (dismissView != null)
        {
            dismissView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
    }

    /**
     * These static setters only store values; they take effect when show calls bindContent, not on
     * a step already shown.
     */
    public static void applyDescription(TapTarget tapTarget, String description)
    {
        tapTarget.description = description;
    }

    public static void applyIcon(TapTarget tapTarget, Integer icon)
    {
        tapTarget.icon = icon;
    }

    public static void applyTitle(TapTarget tapTarget, String title)
    {
        tapTarget.title = title;
    }

    public static void applyNavigationLabel(TapTarget tapTarget, String navigationLabel)
    {
        tapTarget.navigationLabel = navigationLabel;
    }

    public static void applyDismissOnTouch(TapTarget tapTarget, Boolean dismissOnTouch)
    {
        tapTarget.dismissOnTouch = dismissOnTouch;
    }

    public void setTarget(ViewTarget target)
    {
        this.target = target;
    }

    public void setShape(CircleShape shape)
    {
        this.shape = shape;
    }

    public void setAnimationFactory(AnimationFactory animationFactory)
    {
        this.animationFactory = animationFactory;
    }

    public void setConfig(SequenceConfig config)
    {
        this.config = config;
    }

    public void setDetachedListener(SequenceBase detachedListener)
    {
        this.detachedListener = detachedListener;
    }

    /**
     * Adds the step over the activity's window; it appears after the config's delay.
     */
    public void show(Activity activity)
    {
        // The default circle uses shapePadding, so the hole keeps the same gap around the target
        // that placeContent leaves before the content.
        if (shape == null)
        {
            shape = new CircleShape(target);
            shape.setPadding(shapePadding);
        }
        if (animationFactory == null)
        {
            animationFactory = new FallbackAnimationFactory();
        }
        bindContent();
        // Hidden until the delayed animateIn, so the mask doesn't show before the content is
        // placed.
        setVisibility(INVISIBLE);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Full size in the decor view, so the mask covers the whole window and the step sits above
        // the activity's content for drawing and touches.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A step dismissed during the delay has already been removed and must not animate
                // in.
                if (getParent() == null)
                {
                    return;
                }
                placeContent();
                animationFactory.animateIn(TapTarget.this, center, FADE_DURATION, null);
            }
        }, config.delay);
    }

    /**
     * Fills only the content views that exist in the layout; texts take config.contentTextColor,
     * and a null title or description shows as empty.
     */
    public void bindContent()
    {
        TextView titleView = content.findViewById(R.id.title);
        TextView descriptionView = content.findViewById(R.id.contentText);
        TextView navigationView = content.findViewById(R.id.nextButton);
        ImageView iconView = content.findViewById(R.id.infoIcon);
        if (titleView != null)
        {
            titleView.setText(title);
            titleView.setTextColor(config.contentTextColor);
        }
        if (descriptionView != null)
        {
            descriptionView.setText(description);
            descriptionView.setTextColor(config.contentTextColor);
        }
        if (navigationView != null)
        {
            navigationView.setText(navigationLabel);
            navigationView.setTextColor(config.contentTextColor);
        }
        if (iconView != null)
        {
            if (icon != null)
            {
                iconView.setImageResource(icon);
                iconView.setVisibility(VISIBLE);
            }
            else
            {
                iconView.setVisibility(GONE);
            }
        }
    }

    /**
     * The content goes below the hole when the target is in the upper half, above it otherwise.
     */
    public void placeContent()
    {
        center = target.getPoint();
        int[] ownLocation = new int[2];
        getLocationInWindow(ownLocation);
        // Converts window coordinates into the overlay's own; with the overlay at (0, 75) a center
        // at (540, 400) becomes (540, 325).
        center.offset(-ownLocation[0], -ownLocation[1]);
        int radius = shape.getRadius();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Example: height 1800, radius 74, padding 30: center.y 500 is above 900, so the content
        // goes at top margin 604; center.y 1400 puts it at the bottom with margin 1800 - 1400 + 74
        // + 30 = 504.
        if (center.y < getHeight() / 2)
        {
            params.gravity = Gravity.TOP;
            params.topMargin = center.y + radius + shapePadding;
        }
        else
        {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = getHeight() - center.y + radius + shapePadding;
        }
        content.setLayoutParams(params);
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        if (center != null)
        {
            // The separate layer makes CLEAR erase only the mask colour, so the activity below
            // shows through the hole.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(config.maskColor);
            shape.draw(canvas, holePaint, center.x, center.y);
            canvas.restoreToCount(saveCount);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * The step takes every touch, so the screen below stays untouched while it shows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP)
        {
            dismiss();
        }
        // Touches inside the hole are taken as well, so the highlighted view itself can't be
        // tapped through the step.
        return true;
    }

    public void dismiss()
    {
        if (dismissing)
        {
            return;
        }
        dismissing = true;
        // A step dismissed before placement has no center, so the exit animation works from (0,
        // 0).
        animationFactory.animateOut(this, center != null ? center : new Point(), FADE_DURATION, new Runnable()
        {
            @Override
            public void run()
            {
                if (getParent() != null)
                {
                    ((ViewGroup) getParent()).removeView(TapTarget.this);
                }
                if (detachedListener != null)
                {
                    // Reported as dismissed and not skipped.
                    detachedListener.onShowcaseDetached(TapTarget.this, true, false);
                }
            }
        });
    }
}

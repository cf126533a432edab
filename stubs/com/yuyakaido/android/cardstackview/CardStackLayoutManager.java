// Stand-in for CardStackView's CardStackLayoutManager (com.yuyakaido.android.cardstackview): lays out the top
// visible cards stacked, swipes the top card out (swipe, drag past the threshold) or brings the last one back
// (rewind), and reports to the CardStackListener.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Every swipe, rewind and snap-back runs for this fixed time, and swipe always leaves to the
     * right; the library takes direction, duration and interpolator from SwipeAnimationSetting and
     * RewindAnimationSetting, which this stub lacks.
     */
    private static final long DURATION = 200;
    private final CardStackListener listener;
    private final float density;
    private final int[] overlayIds = new int[Direction.values().length];
    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private Interpolator overlayInterpolator = new LinearInterpolator();
    private int topPosition = 0;
    private float dx, dy;
    private ValueAnimator running;
    private boolean rewindPending, appearPending;
    private RecyclerView recyclerView;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
        density = context.getResources().getDisplayMetrics().density;
        for (Direction d : Direction.values()) {
            overlayIds[d.ordinal()] = context.getResources().getIdentifier(
                    d.name().toLowerCase(Locale.ROOT) + "_overlay", "id", context.getPackageName());
        }
    }

    public int getTopPosition() { return topPosition; }
    public void setStackFrom(StackFrom stackFrom) { this.stackFrom = stackFrom; requestLayout(); }
    public void setVisibleCount(int visibleCount) {
        if (visibleCount < 1) throw new IllegalArgumentException("VisibleCount must be greater than 0.");
        this.visibleCount = visibleCount; requestLayout();
    }
    /**
     * These setters take any value; the library throws IllegalArgumentException for a negative
     * translation or scale interval, a swipe threshold outside 0 to 1, and a max degree outside
     * -90 to 90.
     */
    public void setTranslationInterval(float translationInterval) { this.translationInterval = translationInterval; requestLayout(); }
    public void setScaleInterval(float scaleInterval) { this.scaleInterval = scaleInterval; requestLayout(); }
    public void setSwipeThreshold(float swipeThreshold) { this.swipeThreshold = swipeThreshold; }
    public void setMaxDegree(float maxDegree) { this.maxDegree = maxDegree; }
    public void setDirections(List<Direction> directions) { this.directions = directions; }
    public void setCanScrollHorizontal(boolean canScrollHorizontal) { this.canScrollHorizontal = canScrollHorizontal; }
    public void setCanScrollVertical(boolean canScrollVertical) { this.canScrollVertical = canScrollVertical; }
    public void setOverlayInterpolator(Interpolator overlayInterpolator) { this.overlayInterpolator = overlayInterpolator; }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (running != null) running.end();
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        topPosition = Math.max(0, Math.min(topPosition, state.getItemCount()));
        int last = Math.min(topPosition + visibleCount, state.getItemCount()) - 1;
        for (int p = last; p >= topPosition; p--) { // the top card is added last, so it is drawn on top
            View v = recycler.getViewForPosition(p);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            layoutDecoratedWithMargins(v, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        final View top = getTopView();
        if (rewindPending && top != null) { // the card comes back from below
            rewindPending = false;
            dy = getHeight();
            post(new Runnable() {
                @Override public void run() {
                    animateTo(0, 0, new Runnable() {
                        @Override public void run() {
                            listener.onCardRewound();
                            listener.onCardAppeared(top, topPosition);
                        }
                    });
                }
            });
        } else if (appearPending && top != null) {
            appearPending = false;
            post(new Runnable() {
                @Override public void run() { listener.onCardAppeared(top, topPosition); }
            });
        }
        updateStack();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        topPosition = 0; // a whole new data set starts from its first card
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        if (positionStart < topPosition) topPosition += itemCount;
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        if (positionStart + itemCount <= topPosition) topPosition -= itemCount;
        else if (positionStart < topPosition) topPosition = positionStart;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position > getItemCount() || running != null) return;
        topPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A target that is neither adjacent card is jumped to without animation; the library
        // animates card by card toward any reachable position.
        if (position == topPosition + 1) swipe();
        else if (position == topPosition - 1) rewind();
        else scrollToPosition(position);
    }

    void swipe() {
        if (canDrag()) swipeOut(Direction.Right);
    }

    void rewind() {
        if (running != null || rewindPending || topPosition == 0) return;
        View top = getTopView();
        if (top != null) listener.onCardDisappeared(top, topPosition);
        topPosition--;
        rewindPending = true;
        requestLayout();
    }

    boolean canDrag() {
        return running == null && !rewindPending && getTopView() != null;
    }

    /**
     * Drags come in through drag and release here; the library instead overrides RecyclerView's
     * scrollHorizontallyBy and scrollVerticallyBy, which this stub does not.
     */
    void drag(float x, float y) {
        dx = canScrollHorizontal ? x : 0;
        dy = canScrollVertical ? y : 0;
        updateStack();
        listener.onCardDragging(direction(), ratio());
    }

    void release() {
        if (ratio() >= swipeThreshold && directions.contains(direction())) {
            swipeOut(direction());
        } else {
            animateTo(0, 0, new Runnable() {
                @Override public void run() { listener.onCardCanceled(); }
            });
        }
    }

    private void swipeOut(final Direction direction) {
        listener.onCardDisappeared(getTopView(), topPosition);
        float w = getWidth() * 1.5f, h = getHeight() * 1.5f;
        float tx = direction == Direction.Left ? -w : direction == Direction.Right ? w : dx;
        float ty = direction == Direction.Top ? -h : direction == Direction.Bottom ? h : dy;
        animateTo(tx, ty, new Runnable() {
            @Override public void run() {
                dx = dy = 0;
                topPosition++;
                appearPending = true;
                listener.onCardSwiped(direction);
                requestLayout();
            }
        });
    }

    private void animateTo(float tx, float ty, final Runnable end) {
        final float sx = dx, sy = dy;
        final float ex = tx, ey = ty;
        final boolean leaving = tx != 0 || ty != 0;
        running = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                float f = (float) a.getAnimatedValue();
                dx = sx + (ex - sx) * f;
                dy = sy + (ey - sy) * f;
                updateStack();
                if (leaving) listener.onCardDragging(direction(), ratio());
            }
        });
        running.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                running = null;
                end.run();
            }
        });
        running.start();
    }

    private View getTopView() {
        return topPosition < getItemCount() ? findViewByPosition(topPosition) : null;
    }

    private Direction direction() {
        if (Math.abs(dy) > Math.abs(dx)) return dy < 0 ? Direction.Top : Direction.Bottom;
        return dx < 0 ? Direction.Left : Direction.Right;
    }

    private float ratio() {
        float rx = getWidth() == 0 ? 0 : Math.abs(dx) / getWidth();
        float ry = getHeight() == 0 ? 0 : Math.abs(dy) / getHeight();
        return Math.min(1f, Math.max(rx, ry));
    }

    private void post(Runnable r) {
        if (recyclerView != null) recyclerView.post(r);
    }

    // Places every card: the top one follows the drag offset and tilts; the ones behind are smaller and,
    // stacked from the top, peek out above it; they move up a step as the top card leaves.
    private void updateStack() {
        float ratio = ratio();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int depth = getPosition(v) - topPosition;
            if (depth == 0) {
                v.setPivotX(v.getWidth() / 2f);
                v.setPivotY(v.getHeight() / 2f);
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setTranslationX(dx);
                v.setTranslationY(dy);
                v.setRotation(getWidth() == 0 ? 0 : maxDegree * dx / getWidth());
                showOverlay(v, direction(), overlayInterpolator.getInterpolation(ratio));
            } else {
                float d = Math.max(0f, depth - ratio);
                float scale = 1f - d * (1f - scaleInterval);
                v.setPivotX(v.getWidth() / 2f);
                v.setPivotY(stackFrom == StackFrom.Top ? 0f : v.getHeight() / 2f);
                v.setScaleX(scale);
                v.setScaleY(scale);
                v.setTranslationX(0f);
                v.setTranslationY(stackFrom == StackFrom.Top ? -d * translationInterval * density : 0f);
                v.setRotation(0f);
                showOverlay(v, null, 0f);
            }
        }
    }

    private void showOverlay(View card, Direction shown, float alpha) {
        for (Direction d : Direction.values()) {
            View overlay = overlayIds[d.ordinal()] == 0 ? null : card.findViewById(overlayIds[d.ordinal()]);
            if (overlay != null) overlay.setAlpha(d == shown ? alpha : 0f);
        }
    }
}

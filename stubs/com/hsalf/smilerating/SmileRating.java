// Stand-in for SmileRating (com.hsalf.smilerating.SmileRating): five faces from terrible to great; a tap or
// setSelectedSmile chooses one, and getRating() gives 1 to 5 (0 while none is chosen).
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mouth = new Path();
    private int selected = NONE;
    private OnRatingSelectedListener ratingSelectedListener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public int getRating() {
        return selected + 1;
    }

    public void setSelectedSmile(int smile) {
        selected = smile >= TERRIBLE && smile <= GREAT ? smile : NONE;
        invalidate();
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        ratingSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (5 * 56 * density), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A face is picked instantly on release here, while the library's SmileRating animates the
        // change.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int smile = Math.max(TERRIBLE, Math.min(GREAT, (int) (e.getX() * 5 / getWidth())));
            boolean reselected = smile == selected;
            setSelectedSmile(smile);
            if (ratingSelectedListener != null) ratingSelectedListener.onRatingSelected(getRating(), reselected);
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float radius = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = TERRIBLE; i <= GREAT; i++) {
            float r = i == selected ? radius : radius * 0.8f;
            float cx = cell * (i + 0.5f), cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? 0xFFFFC107 : 0xFFDDDDDD);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFF353431);
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.12f, paint);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.12f, paint);
            // the mouth bends from a frown (terrible) to a smile (great)
            float bend = (i - OKAY) / 2f * r * 0.45f;
            mouth.reset();
            mouth.moveTo(cx - r * 0.45f, cy + r * 0.35f - bend / 2);
            mouth.quadTo(cx, cy + r * 0.35f + bend, cx + r * 0.45f, cy + r * 0.35f - bend / 2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.1f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPath(mouth, paint);
        }
    }
}

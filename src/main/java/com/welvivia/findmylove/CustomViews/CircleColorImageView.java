/*
 * Draws an accent-coloured filled circle centred in the view and sized by the view's shorter side,
 * then lets the image view draw its picture over it.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.welvivia.findmylove.R;

/**
 * Round button: a filled accent-coloured circle drawn behind the image (the play/pause icon of
 * audio messages).
 */
public class CircleColorImageView extends AppCompatImageView {

    /**
     * Made once and reused on every draw, so onDraw never allocates.
     */
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleColorImageView(Context context) {
        // Passes null attributes, so the view built from code gets the same circle colour as one
        // inflated from XML.
        this(context, null);
    }

    public CircleColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        // The colour is read once here, not on each draw.
        circlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Uses the shorter side so the circle always fits: a 48x40 view gives radius 20 and centre
        // (24, 20), so it touches the top and bottom edges only.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // Drawn after the circle so the icon sits on top; calling super first would hide the icon
        // under the circle.
        super.onDraw(canvas);
    }
}

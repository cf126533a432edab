package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the media viewer that fits the image into the view and lets the user zoom it with
 * two fingers (up to 4x), move it around while zoomed, and double-tap back to the fitted size.
 */
public class TouchImageView extends AppCompatImageView {

    public static final float MAX_ZOOM = 4f;

    /**
     * baseMatrix fits the image to the view, zoomMatrix holds the user's zoom and pan, and
     * drawMatrix is their product. zoom stays within 1..MAX_ZOOM.
     */
    public final Matrix baseMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final RectF imageBounds = new RectF();
    public float zoom = 1f;

    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The applied factor is taken from the clamped zoom, so the matrix scale always
                // equals zoom. For example, zoom 3.5 times 1.5 clamps to 4, so the applied factor
                // is 4 / 3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size the image is always centred, so there is nothing to pan.
                if (zoom > 1f) {
                    // The distances are the previous position minus the current one, so they are
                    // negated to make the image follow the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = 1f;
                zoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before this class's fields exist.
        if (zoomMatrix == null) {
            return;
        }
        // Each new image starts unzoomed.
        zoom = 1f;
        zoomMatrix.reset();
        fitImage();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // baseMatrix depends on the view size, so it is recomputed whenever the size changes.
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it, as FIT_CENTER would.
     */
    public void fitImage() {
        Drawable drawable = getDrawable();
        // Waits until the view is laid out. It also skips drawables without an intrinsic size,
        // which report -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Combines the fitted and the zoom matrix, keeping a zoomed image from leaving gaps at the
     * view's edges where it is larger than the view.
     */
    public void applyMatrix() {
        Drawable drawable = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        if (drawable != null) {
            imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(imageBounds);
            float dx = 0;
            float dy = 0;
            // An image narrower than the view is centred. A wider one has its edge pulled back, so
            // no gap appears; for example, in a 1000-wide view, an image 2000 wide with left at 50
            // gets dx -50.
            if (imageBounds.width() <= getWidth()) {
                dx = (getWidth() - imageBounds.width()) / 2 - imageBounds.left;
            } else if (imageBounds.left > 0) {
                dx = -imageBounds.left;
            } else if (imageBounds.right < getWidth()) {
                dx = getWidth() - imageBounds.right;
            }
            if (imageBounds.height() <= getHeight()) {
                dy = (getHeight() - imageBounds.height()) / 2 - imageBounds.top;
            } else if (imageBounds.top > 0) {
                dy = -imageBounds.top;
            } else if (imageBounds.bottom < getHeight()) {
                dy = getHeight() - imageBounds.bottom;
            }
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // clamped position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Lets a parent pager scroll while the image is at its fitted size.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}

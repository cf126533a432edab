package com.welvivia.findmylove.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvivia.findmylove.R;

import app.callbacks.ResourceAttrs;

/**
 * Square image view that draws a filled border circle, then the drawable cropped to a circle,
 * falling back to default_user when no image is set.
 */
public class AroundCircularImageView extends ImageView {

    public int borderColor;
    public Paint borderPaint;
    public float borderWidth;

    public static Bitmap toBitmap(Drawable drawable) {
        // Requires a positive intrinsic size; drawables reporting -1 (for example colour
        // drawables) make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public AroundCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray processedAttributes = context.getTheme().obtainStyledAttributes(attrs, ResourceAttrs.aroundCircularImageView, 0, 0);
            borderColor = processedAttributes.getColor(0, Color.WHITE);
            processedAttributes.recycle();
        }
        initView();
    }


    public void initView() {

        float scale = getContext().getResources().getDisplayMetrics().density;
        borderWidth = 4 * scale; // 4dp

        // init paint
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        setBorderColor(borderColor);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDraw(Canvas canvas) {

        int width = canvas.getWidth();
        // Inner radius leaves borderWidth on each side. For example a 100px width at density 2
        // gives borderWidth 8 and radius (100-16)/2 = 42.
        int radius = (int) (width - borderWidth * 2) / 2;

        canvas.drawCircle(radius + borderWidth, radius + borderWidth, radius + borderWidth, borderPaint);

        Drawable drawable = getDrawable();
        if (drawable == null)
            drawable = getContext().getResources().getDrawable(R.drawable.default_user);

        Bitmap bitmap = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable)
            bitmap = toBitmap(drawable);
        else if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        else bitmap = toBitmap(drawable);

        // A mutable copy so the cached drawable bitmap is never modified; this allocates on every
        // draw.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        int viewWidth = getWidth(), viewHeight = getHeight();

        // Scales so the shorter side equals the view width, keeping the aspect ratio. For example
        // 200x400 into viewWidth=100 gives factor 2, so 100x200. Only the top-left viewWidth by viewWidth area is used
        // after that. Height is ignored because the view is forced square.
        if (bitmap.getWidth() != viewWidth || bitmap.getHeight() != viewWidth) {
            float smallest = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float factor = smallest / viewWidth;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor), false);
        }

        Bitmap roundBitmap = Bitmap.createBitmap(viewWidth, viewWidth, Bitmap.Config.ARGB_8888);
        Canvas roundCanvas = new Canvas(roundBitmap);
        Paint maskPaint = new Paint();
        Rect rect = new Rect(0, 0, viewWidth, viewWidth);

        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        roundCanvas.drawARGB(0, 0, 0, 0);
        maskPaint.setColor(Color.parseColor("#BAB399"));
        roundCanvas.drawCircle(viewWidth / 2 + 0.7f, viewWidth / 2 + 0.7f, viewWidth / 2 + 0.1f - borderWidth, maskPaint);
        // SRC_IN keeps bitmap pixels only where the circle was painted, which is what gives the
        // round crop inside the border ring; the circle's own colour never shows.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundCanvas.drawBitmap(bitmap, rect, rect, maskPaint);

        canvas.drawBitmap(roundBitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Compares the sizes of the specs, not their mode bits; the spec with the larger size is
        // used for both sides to keep the view square.
        if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec))
            widthMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setBorderColor(int color) {
        if (borderPaint != null)
            borderPaint.setColor(color);

        // redraw
        invalidate();
    }

}

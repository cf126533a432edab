// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview): shows an image loaded from a Uri
// with a crop frame (free or square) that can be moved and resized by its corners, rotates the image by 90
// degrees, crops the frame to a Bitmap and saves a Bitmap to a Uri; work runs off the main thread and the
// callbacks come on the main looper.
package com.isseiaoki.simplecropview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.Callback;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends ImageView {
    /**
     * Only two crop modes exist here; the library also has fit-image, ratio modes such as 4:3 and
     * 16:9, custom, and circle modes.
     */
    public enum CropMode { FREE, SQUARE }

    /**
     * The library also has NOT_SHOW, which hides handles or guides entirely; it is absent here.
     */
    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    public enum RotateDegrees {
        /**
         * Only quarter turns exist here; the library also has 180 and 270 degree turns in both
         * directions.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private int userDegrees;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private float initialFrameScale = 1f;
    private boolean animationEnabled = true;
    private Interpolator interpolator = new DecelerateInterpolator();
    private ValueAnimator frameAnimator;
    private int touchCorner = -2; // -2 none, -1 moving the frame, 0..3 a corner (left-top, right-top, left-bottom, right-bottom)
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes reach only ImageView here; the library also reads its own crop
        // attributes, such as crop mode and colors, from them.
        density = context.getResources().getDisplayMetrics().density;
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(this, sourceUri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(this, sourceUri);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(this, image);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    // Out-of-range scales (the library's range is 0.01 to 1) fall back to 1, a frame over the whole image.
    public void setInitialFrameScale(float initialScale) {
        initialFrameScale = initialScale >= 0.01f && initialScale <= 1f ? initialScale : 1f;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        userDegrees = (userDegrees + degrees.getValue() + 360) % 360;
        // The rotated bitmap replaces the shown one at once, with no animation; the library
        // animates the turn when animation is enabled.
        setBitmap(rotate(bitmap, degrees.getValue()));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        userDegrees = 0;
        setBitmap(bm);
    }

    void loadAsync(final Uri sourceUri, final LoadCallback callback) {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap decoded = decode(sourceUri, 2048);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(decoded);
                            if (callback != null) callback.onSuccess();
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    // Crops from the source at up to 4096 px a side when a Uri is given, else from the image shown.
    void cropAsync(final Uri sourceUri, final CropCallback callback) {
        final Bitmap shown = bitmap;
        final RectF rel = relativeFrame();
        final int degrees = userDegrees;
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (shown == null || rel == null) throw new IllegalStateException("Image is not loaded");
                    Bitmap src = sourceUri == null ? shown : rotate(decode(sourceUri, 4096), degrees);
                    int x = Math.round(rel.left * src.getWidth()), y = Math.round(rel.top * src.getHeight());
                    int w = Math.max(1, Math.min(src.getWidth() - x, Math.round(rel.width() * src.getWidth())));
                    int h = Math.max(1, Math.min(src.getHeight() - y, Math.round(rel.height() * src.getHeight())));
                    if (cropMode == CropMode.SQUARE) w = h = Math.min(w, h);
                    final Bitmap cropped = Bitmap.createBitmap(src, x, y, w, h);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSuccess(cropped);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    void saveAsync(final Uri saveUri, final Bitmap image, final SaveCallback callback) {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    // Always PNG at quality 100 here; the library's setCompressFormat and
                    // setCompressQuality setters are absent from this stub.
                    if (out == null || !image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("Could not write " + saveUri);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSuccess(saveUri);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    private void fail(final Callback callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onError(e);
            }
        });
    }

    // Decodes with a power-of-two sample so neither side passes maxSide, turned upright by its EXIF orientation.
    private Bitmap decode(Uri uri, int maxSide) throws IOException {
        ContentResolver resolver = getContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("Not an image: " + uri);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("Could not decode " + uri);
        int orientation;
        try (InputStream in = resolver.openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        return rotate(decoded, degrees);
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees % 360 == 0) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void setBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        layoutImage();
        resetFrame();
    }

    private void layoutImage() {
        float margin = 16 * density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        if (bitmap == null || w <= 0 || h <= 0) {
            imageRect.setEmpty();
            return;
        }
        float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
        float cx = getPaddingLeft() + margin + w / 2, cy = getPaddingTop() + margin + h / 2;
        imageRect.set(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2,
                cx + bitmap.getWidth() * scale / 2, cy + bitmap.getHeight() * scale / 2);
    }

    private void resetFrame() {
        if (imageRect.isEmpty()) {
            frame.setEmpty();
            invalidate();
            return;
        }
        float w = imageRect.width() * initialFrameScale, h = imageRect.height() * initialFrameScale;
        if (cropMode == CropMode.SQUARE) w = h = Math.min(w, h);
        RectF target = new RectF(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        if (frameAnimator != null) frameAnimator.cancel();
        if (!animationEnabled || frame.isEmpty()) {
            frame.set(target);
            invalidate();
            return;
        }
        final RectF from = new RectF(frame);
        final RectF to = target;
        frameAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(150);
        frameAnimator.setInterpolator(interpolator);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (float) a.getAnimatedValue();
                frame.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        frameAnimator.start();
    }

    private RectF relativeFrame() {
        if (bitmap == null || imageRect.isEmpty() || frame.isEmpty()) return null;
        return new RectF((frame.left - imageRect.left) / imageRect.width(), (frame.top - imageRect.top) / imageRect.height(),
                (frame.right - imageRect.left) / imageRect.width(), (frame.bottom - imageRect.top) / imageRect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF rel = relativeFrame();
        layoutImage();
        if (rel == null) {
            resetFrame();
        } else { // keep the frame on the same part of the image
            frame.set(imageRect.left + rel.left * imageRect.width(), imageRect.top + rel.top * imageRect.height(),
                    imageRect.left + rel.right * imageRect.width(), imageRect.top + rel.bottom * imageRect.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) return;
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        if (frame.isEmpty()) return;
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        // Overlay, frame, guide and handle colors and sizes are fixed in this stub; the library
        // takes them from setters and XML attributes.
        paint.setColor(0xBB000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(frame, paint);
        boolean touching = touchCorner != -2;
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            for (int c = 0; c < 4; c++) canvas.drawCircle(cornerX(c), cornerY(c), 7 * density, paint);
        }
    }

    private float cornerX(int c) {
        return c % 2 == 0 ? frame.left : frame.right;
    }

    private float cornerY(int c) {
        return c < 2 ? frame.top : frame.bottom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null || frame.isEmpty()) return false;
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchCorner = -2;
                for (int c = 0; c < 4; c++) {
                    if (Math.hypot(x - cornerX(c), y - cornerY(c)) <= 24 * density) touchCorner = c;
                }
                if (touchCorner == -2 && frame.contains(x, y)) touchCorner = -1;
                if (touchCorner == -2) return false;
                if (frameAnimator != null) frameAnimator.cancel();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchCorner == -1) moveFrame(x - lastX, y - lastY);
                else if (touchCorner >= 0) moveCorner(touchCorner, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchCorner = -2;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
        dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    // The opposite corner stays put; the frame keeps a minimum size, stays on the image, and stays square in SQUARE.
    private void moveCorner(int c, float x, float y) {
        float fx = cornerX(3 - c), fy = cornerY(3 - c);
        float sx = c % 2 == 0 ? -1 : 1, sy = c < 2 ? -1 : 1;
        float min = Math.min(48 * density, Math.min(imageRect.width(), imageRect.height()));
        float maxW = sx > 0 ? imageRect.right - fx : fx - imageRect.left;
        float maxH = sy > 0 ? imageRect.bottom - fy : fy - imageRect.top;
        float w = Math.max(min, Math.min(maxW, (x - fx) * sx));
        float h = Math.max(min, Math.min(maxH, (y - fy) * sy));
        if (cropMode == CropMode.SQUARE) w = h = Math.min(Math.max(w, h), Math.min(maxW, maxH));
        frame.set(Math.min(fx, fx + sx * w), Math.min(fy, fy + sy * h), Math.max(fx, fx + sx * w), Math.max(fy, fy + sy * h));
    }
}

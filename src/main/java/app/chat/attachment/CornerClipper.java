package app.chat.attachment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

/**
 * This is a utility class that provides four-corner clipping of a view's rendered content.
 */
public class CornerClipper {

	// "radii" array is used by Path.addRoundRect
	public final float[] radii = new float[8];

	/**
	 * The CLEAR transfer mode erases whatever this paint covers, so the colour only needs to be
	 * opaque for full coverage.
	 */
	public final Paint paint = new Paint();
	public final Path clipPath = new Path();
	public final Path roundPath = new Path();
	public final RectF bounds = new RectF();

	public CornerClipper(View view) {

		// Older platforms need a software layer for Canvas.clipPath on a path; newer ones need a
		// layer of their own so CLEAR erases only this view's pixels.
		if (needsSoftwareLayer()) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * True only below KitKat, where Path.op is unavailable and clipping is used instead.
	 */
	public boolean needsSoftwareLayer() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Call after the view's content is drawn on the newer path, since it erases corners of what is
	 * already there; radii must be set beforehand or corners stay square.
	 */
	public void applyClip(Canvas canvas) {
		// create the main path to be drawn
		bounds.left = 0f;
		bounds.top = 0f;
		bounds.right = canvas.getWidth();
		bounds.bottom = canvas.getHeight();
		roundPath.reset();
		roundPath.addRoundRect(bounds, radii, Path.Direction.CW);
		if (!needsSoftwareLayer()) {
			// on Kitkat and above, build the bounds minus the rounded path and draw it
			// with the CLEAR paint to clear out the non-rounded corners
			clipPath.reset();
			clipPath.addRect(bounds, Path.Direction.CW);
			// Leaves only the four corner areas outside the rounded rect; with all radii zero the
			// difference is empty and nothing is cleared.
			clipPath.op(roundPath, Path.Op.DIFFERENCE);
			canvas.drawPath(clipPath, paint);
		} else {
			// below Kitkat, add the rounded rect once more and clip the canvas to the path
			roundPath.addRoundRect(bounds, radii, Path.Direction.CW);
			canvas.clipPath(roundPath);
		}
	}
}

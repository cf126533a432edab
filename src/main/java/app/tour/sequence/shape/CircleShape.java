/*
 * Sizes and draws the hole TapTarget cuts into its mask; the radius is read from the target's
 * current bounds on each call, so it follows the view's size.
 */
package app.tour.sequence.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.tour.sequence.view.ViewTarget;

/**
 * A circle around the target view, padding added to half its larger side.
 */
public class CircleShape
{
    public final ViewTarget target;

    public int padding = 0;

    public CircleShape(ViewTarget target)
    {
        this.target = target;
    }

    public void setPadding(int padding)
    {
        this.padding = padding;
    }

    public int getRadius()
    {
        Rect bounds = target.getBounds();
        // Example: a 96x48 view with padding 30 gives 96 / 2 + 30 = 78; an odd side loses the half
        // pixel.
        return Math.max(bounds.width(), bounds.height()) / 2 + padding;
    }

    public void draw(Canvas canvas, Paint paint, int x, int y)
    {
        canvas.drawCircle(x, y, getRadius(), paint);
    }
}

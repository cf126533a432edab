/*
 * Reads the target view's window position afresh on each call, so a step placed after layout gets
 * current coordinates; TapTarget converts them into its own.
 */
package app.tour.sequence.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * The view a tour step points at, located in its window.
 */
public class ViewTarget
{
    public final View view;

    public ViewTarget(View view)
    {
        this.view = view;
    }

    public Point getPoint()
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a view at (40, 100) sized 80x60 has its center at (80, 130).
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    public Rect getBounds()
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}

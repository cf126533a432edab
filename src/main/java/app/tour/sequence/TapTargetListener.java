/*
 * Declares callbacks for a click and a long click on a tour target, each given the view, a point,
 * a duration and a marker callback type with no methods of its own.
 */
package app.tour.sequence;

import android.graphics.Point;
import android.view.View;

public interface TapTargetListener
{
    interface ClickCallback
    {
    }

    interface LongClickCallback
    {
    }

    void onTargetClick(View view, Point point, long duration, ClickCallback callback);

    void onTargetLongClick(View view, Point point, long duration, LongClickCallback callback);
}

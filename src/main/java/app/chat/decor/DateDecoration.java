/*
 * Draws date header labels above chat rows. It plugs a freshly inflated date layout into the
 * offset and draw passes of SectionDecoration. Which positions get a header, and what text each
 * shows, come from the DecorationCallbacks given at construction. The static helpers give callers
 * a day comparison, the rule for the initial header, and Today, Yesterday or full-date labels.
 */
package app.chat.decor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.R;

import app.chat.decor.callback.DecorationCallbacks;
import app.chat.holder.DecorTextHolder;
import app.text.MessageFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This class handles date headers
 */
public class DateDecoration extends SectionDecoration {

    /**
     * Read on every hasHeader and createHeaderHolder call, so it must be non-null while the
     * decoration is attached.
     */
    public DecorationCallbacks callbacks;


    /**
     * Constructor for Decoration class
     *
     * @param context context
     */
    public DateDecoration(Context context, DecorationCallbacks callbacks) {
        super(context);

        this.callbacks = callbacks;
    }

    /**
     * Calculates if two timestamps fall on different days.
     *
     * @param millis1 epoch millis
     * @param millis2 epoch millis
     * @return false if same day, true if not
     */
    public static boolean isDifferentDay(long millis1, long millis2) {

        // Both calendars use the default time zone, so days follow the device's local calendar.
        // The year is compared too, because DAY_OF_YEAR alone repeats: day 1 of two successive
        // years matches on day but not on year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis1);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(millis2);

        return calendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR)
          || calendar.get(Calendar.DAY_OF_YEAR) != currentCalendar.get(Calendar.DAY_OF_YEAR);
    }

    public static Boolean getShowDateHeader(int size, int position, boolean reverseLayout, long timestamp) {

        // In a reversed list, the last adapter position is drawn at the top. It gets a header
        // unless isSameDay holds for its timestamp.
        if(reverseLayout && position == size-1) {  //If needs to show initial header

            if(MessageFormatter.isSameDay(timestamp)) {

                return false;
            }
            else {

                return true;
            }
        }
        else if(!reverseLayout && position == 0) {

            // In a normal list, position 0 always gets a header. Every other position returns null
            // rather than a boolean, so callers must handle three outcomes.
            return true;
        }

        return null;
    }

    public static String formatDate(long timestamp) {

        if(MessageFormatter.isSameDay(timestamp)) {

            return "Today";
        }
        else {

            // Yesterday is chosen when the timestamp, moved forward exactly 24 hours, passes the
            // same check that yields Today.
            if(MessageFormatter.isSameDay(timestamp+TimeUnit.DAYS.toMillis(1))) {

                return "Yesterday";
            }
            else {

                // Gives weekday, month abbreviation, day and four-digit year, with English names
                // whatever the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH);

                return dateFormat.format(new Date(timestamp));
            }
        }
    }

    @Override
    public boolean hasHeader(int position, RecyclerView parent) {

        // The reverse flag is passed on so the callbacks can apply the same edge rules as
        // getShowDateHeader.
        return callbacks.shouldDecorate(position, isReverseLayout(parent));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(RecyclerView parent, Context context, int position, boolean offsets) {
        // A new holder is inflated and bound on each call, which includes every offset pass and
        // every draw pass.
        DecorTextHolder dateHolder = new DecorTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_chat_date, parent, false));

        callbacks.bindDecorHolder(dateHolder, position);

        // The width is exact to the parent, minus horizontal padding as the layout params allow.
        // The height is unbounded, so the label takes its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
          parent.getPaddingLeft() + parent.getPaddingRight(),
          dateHolder.itemView.getLayoutParams().width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
          parent.getPaddingTop() + parent.getPaddingBottom(),
          dateHolder.itemView.getLayoutParams().height);

        dateHolder.itemView.measure(childWidthSpec, childHeightSpec);
        // Laying out at the origin gives itemView a real height, which SectionDecoration reads for
        // both the top inset and the draw position.
        dateHolder.itemView.layout(0, 0, dateHolder.itemView.getMeasuredWidth(), dateHolder.itemView.getMeasuredHeight());

        return dateHolder;
    }
}

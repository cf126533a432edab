/*
 * Marks where unread messages begin, with a label that counts the later rows. hasHeader asks the
 * chat adapter whether a position is the last read message relative to lastReadTime.
 * createHeaderHolder builds a measured label whose plural text counts the rows, from that position
 * to the end, whose sender equals 1.
 */
package app.chat.decor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.R;

import app.chat.adapter.GroupChatAdapter;
import app.chat.holder.DecorTextHolder;

public class UnseenDecoration extends SectionDecoration {

    public GroupChatAdapter chatAdapter;
    /**
     * Static, so all instances share it and each construction overwrites it. A value of 0 turns
     * the label off entirely.
     */
    public static long lastReadTime;


    public UnseenDecoration(Context context, GroupChatAdapter chatAdapter, long lastReadTime) {
        super(context);

        this.chatAdapter = chatAdapter;
        UnseenDecoration.lastReadTime = lastReadTime;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(RecyclerView parent, Context context, int position, boolean offsets) {
        DecorTextHolder unseenLabelHolder = new DecorTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_tag_unseen, parent, false));

        int count = 0;
        // The count covers positions from the header's own position to the end. For position 5 in
        // a 10-row list, rows 5 to 9 are checked, and three with sender 1 give 3.
        for(int unseen=position; unseen<chatAdapter.chatList.size(); unseen++) {

            if(chatAdapter.chatList.get(unseen).sender == 1) {

                count++;
            }
        }

        // count is passed twice: once to pick the plural form and once as the format argument.
        unseenLabelHolder.textView.setText(chatAdapter.context.getResources().getQuantityString(R.plurals.chat_unseen_messages, count, count));

        // Measured and laid out the same way as the date header, so its height is real when
        // SectionDecoration reads it.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                unseenLabelHolder.itemView.getLayoutParams().width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                unseenLabelHolder.itemView.getLayoutParams().height);

        unseenLabelHolder.itemView.measure(childWidthSpec, childHeightSpec);
        unseenLabelHolder.itemView.layout(0, 0, unseenLabelHolder.itemView.getMeasuredWidth(), unseenLabelHolder.itemView.getMeasuredHeight());

        return unseenLabelHolder;
    }

    @Override
    public boolean hasHeader(int position, RecyclerView parent) {

        if(lastReadTime == 0) {

            return false;
        }
        else if((!isReverseLayout(parent) || position != chatAdapter.chatList.size()-1) && (isReverseLayout(parent) || position != 0)) {

            return chatAdapter.isLastReadMessage(position, isReverseLayout(parent), lastReadTime);
        }

        return false;
    }
}

/*
 * A base RecyclerView decoration that reserves space above rows that have a header and paints the
 * header into that space. Subclasses decide which adapter positions have a header and build a
 * measured, laid-out header holder. getItemOffsets reads that holder's height for the top inset,
 * and onDraw draws it just above the row. Both passes rebuild the header on every call.
 */
package app.chat.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    public Context context;

    public SectionDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        int position = params.getViewLayoutPosition();

        // no offset unless the item has a header
        int headerHeight = 0;

        outRect.set(0, 0, 0, 0);

        // The adapter position replaces the layout position because the header checks index
        // adapter data. NO_POSITION rows get no header.
        position = parent.getChildAdapterPosition(view);

        if(position != RecyclerView.NO_POSITION && hasHeader(position, parent)) {

            headerHeight = createHeaderHolder(parent, context, position, true).itemView.getHeight();
        }

        // Only the top inset is set. For example, a 48 px header pushes its row 48 px down.
        outRect.set(0, headerHeight, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        for (int count=0; count<childCount; count++) {

            View childView;

            // In a reversed layout the children are visited from last to first.
            if(isReverseLayout(parent)) {

                childView = parent.getChildAt(parent.getChildCount() - 1 - count);
            }
            else {

                childView = parent.getChildAt(count);
            }

            int position = parent.getChildAdapterPosition(childView);

            if(position != RecyclerView.NO_POSITION && hasHeader(position, parent)) {

                View header = createHeaderHolder(parent, context, position, false).itemView;

                // The save and restore keep the translation from leaking into later drawing.
                canvas.save();
                final int left = childView.getLeft();
                // getY includes translation, so the header follows its row during animations.
                // Subtracting the header height places it in the inset reserved by getItemOffsets.
                final int top = (int) childView.getY() - header.getHeight();
                canvas.translate(left, top);
                header.draw(canvas);
                canvas.restore();
            }
        }
    }

    public boolean isReverseLayout(RecyclerView parent) {

        // Only LinearLayoutManager and its subclasses can report a reversed layout; any other
        // manager counts as not reversed.
        return parent.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) parent.getLayoutManager()).getReverseLayout();
    }

    /**
     * throw null raises NullPointerException, so every subclass in use must override both this and
     * hasHeader.
     */
    public RecyclerView.ViewHolder createHeaderHolder(RecyclerView parent, Context context, int position, boolean offsets) {
        throw null;
    }

    public boolean hasHeader(int position, RecyclerView parent) {
        throw null;
    }
}

/*
 * Base RecyclerView adapter that shows rows from an Android Cursor: subclasses supply newView and
 * bindView, and this class moves the cursor to each position before binding. A DataSetObserver
 * registered on the current cursor sets cursorValid and refreshes the list when the cursor changes
 * or is invalidated; while it is invalid the adapter reports no items. changeCursor swaps cursors,
 * unregistering and closing the old one.
 */
package app.chat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * One observer instance is kept, so the same object can later be unregistered from the old
     * cursor in changeCursor.
     */
    public final DataSetObserver changeObserver = new CursorChangeObserver();
    public Cursor cursor;
    public boolean cursorValid;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        if (this.cursor != null) {
            this.cursorValid = true;
            this.cursor.registerDataSetObserver(changeObserver);
        }
    }

    /**
     * Always returns 0 after moving the cursor, so every row goes through newView; the move throws
     * if the cursor is invalid or the position is out of range.
     */
    @Override
    public final int getItemViewType(int position) {
        getCursorAt(position);
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder vh;

        switch (viewType) {

            default:
                vh = newView(parent, viewType);
                break;
            case Integer.MIN_VALUE:
            case Integer.MIN_VALUE + 1:
                vh = new EmptyViewHolder(null);
                break;
        }
        return vh;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because every holder passed here was made by newView, which returns VH.
        bindView((VH) viewHolder, getCursorAt(position), position);
    }

    @Override
    public final long getItemId(int position) {
        final Cursor cursor = getCursorAt(position);
        // The cursor must have an "_id" column; getColumnIndexOrThrow throws
        // IllegalArgumentException otherwise.
        final long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // Only the two lowest ids are shifted, each up by 2: Long.MIN_VALUE becomes Long.MIN_VALUE
        // + 2 and Long.MIN_VALUE + 1 becomes Long.MIN_VALUE + 3; all others pass through.
        return (itemId <= Long.MIN_VALUE + 1) ? itemId + 2 : itemId;
    }

    public abstract VH newView(ViewGroup parent, int viewType);

    public abstract void bindView(VH viewHolder, Cursor cursor, int position);

    public Cursor getCursorAt(int position) {
        if (cursorValid && cursor != null) {
            position += 0;
            // moveToPosition fails past the end, for example position 5 in a 5-row cursor, and
            // that becomes an IllegalStateException.
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            return cursor;
        }
        throw new IllegalStateException("this should only be called when the cursor is valid");
    }

    @Override
    public int getItemCount() {
        // While the cursor is null or invalidated the list is empty, so RecyclerView never asks
        // getCursorAt for a row.
        return cursorValid && (cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof EmptyViewHolder) {
            return;
        }
    }

    // Releases and closes the current cursor, then shows the given one (null leaves the adapter
    // empty).
    public void changeCursor(Cursor cursor)
    {
        Cursor old = this.cursor;
        // Passing the current cursor again returns at once, so it is neither closed nor registered
        // twice.
        if (cursor == old)
            return;
        if (old != null)
        {
            old.unregisterDataSetObserver(changeObserver);
            this.cursor = null;
            cursorValid = false;

            // The list is told it is empty before the old cursor is closed, so no bind reads from
            // a closed cursor.
            this.notifyDataSetChanged();

            old.close();
        }
        if (cursor != null)
        {
            this.cursor = cursor;
            cursorValid = true;
            cursor.registerDataSetObserver(changeObserver);
            this.notifyDataSetChanged();
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps cursorValid in step with the cursor and tells the list: invalidation makes
     * getItemCount report 0 until the next change notification.
     */
    public class CursorChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            cursorValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorValid = false;
            notifyDataSetChanged();
        }
    }
}

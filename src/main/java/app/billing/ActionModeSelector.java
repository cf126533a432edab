/*
 * Tracks which list positions the user has selected and drives a contextual ActionMode whose title
 * shows the count. Click handlers toggle a position in selectedItems and mark the row view
 * activated. They start the ActionMode on first use through startSelection and report the new
 * count to the SelectionListener. Select-all works on positions 0 to count-1 and refreshes
 * whichever adapter is set. When the ActionMode is destroyed, the callback clears all selection
 * state and rebinds the adapters, so the next toggle starts a new mode.
 */
package app.billing;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

public class ActionModeSelector {

    /**
     * Keyed by position; deselecting deletes the key instead of storing false, so size() is the
     * number of selected rows.
     */
    public SparseBooleanArray selectedItems;
    public SelectionListener listener;
    public ActionMode.Callback actionModeCallback;
    public RecyclerView.Adapter recyclerAdapter;
    public ActionMode actionMode;
    public boolean selectionMode = false;
    /**
     * Decides whether toggleSelectAll selects or clears; single toggles leave it unchanged.
     */
    public boolean allSelected = false;
    /**
     * Optional second adapter, not set by the constructor; when assigned it is refreshed together
     * with recyclerAdapter.
     */
    public BaseAdapter adapter;
    /**
     * The screen's toolbar, which the ActionMode covers while selecting.
     */
    public Toolbar toolbar;

    /**
     * menuId is the menu resource inflated when the mode is created; actionMode may be null, in
     * which case the first selection starts one.
     */
    public ActionModeSelector(int menuId, RecyclerView.Adapter recyclerAdapter, ActionMode actionMode, SelectionListener listener) {
        this.recyclerAdapter=recyclerAdapter;
        this.actionMode=actionMode;
        selectedItems = new SparseBooleanArray();
        this.listener = listener;
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(menuId, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (ActionModeSelector.this.listener != null) {
                    return ActionModeSelector.this.listener.onActionItemClicked(mode, item);
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Selection state is reset here rather than in the click handlers, so however the
                // bar is closed, nothing stays selected.
                selectedItems.clear();
                selectionMode = false;
                allSelected = false;
                // The next selection starts a new mode.
                ActionModeSelector.this.actionMode = null;
                // Rows were activated directly on their views, so both adapters are told to rebind
                // now that the selection is empty.
                if (ActionModeSelector.this.recyclerAdapter != null)
                    ActionModeSelector.this.recyclerAdapter.notifyDataSetChanged();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (ActionModeSelector.this.listener != null) {
                    ActionModeSelector.this.listener.onDestroyActionMode(mode);
                }
            }

        };
    }

    public void attachToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Returns true when not selecting, so the caller treats it as an ordinary click; in selection
     * mode it toggles the position and returns false. With positions 2 and 5 selected, a click on
     * 5 deletes it, deactivates the view, sets the title to "1 Selected" and reports 1.
     */
    public boolean handleClickInSelectionMode(int position, View view) {
        if (selectionMode) {
            if (selectedItems.get(position)) {
                selectedItems.delete(position);
                view.setActivated(false);
            }
            else {
                selectedItems.put(position, true);
                view.setActivated(true);
            }

            // Also refreshes the title, and starts the mode if none is running.
            startSelection(view);

            if (listener != null) {
                listener.onSelectionCountChanged(selectedItems.size());
            }

            return false;
        }
        return true;
    }


    /**
     * Toggles and starts selection even when selectionMode is false, and always returns true; the
     * listener hears the count before the title is updated.
     */
    public boolean toggleSelection(int position, View view) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
            view.setActivated(false);
        }
        else {
            selectedItems.put(position, true);
            view.setActivated(true);
        }

        if (listener != null) {
            listener.onSelectionCountChanged(selectedItems.size());
        }
        startSelection(view);


        return true;
    }

    /**
     * count is the number of rows to cover. Selecting puts positions 0 to count-1, and clearing
     * deletes only those, so positions at or above count stay selected. With count 4 and one row
     * selected, the first call selects all and the title becomes "4 Selected". It never starts an
     * ActionMode; the title changes only if one is open.
     */
    public void toggleSelectAll(int count) {
        if (allSelected) {

            for (int i = 0; i < count; i++) {
                if (selectedItems.get(i)) {
                    selectedItems.delete(i);
                }
            }


            allSelected = false;
        }
        else {
            for (int i = 0; i < count; i++) {
                selectedItems.put(i, true);
            }
            allSelected = true;
        }
        if (listener != null) {
            listener.onSelectionCountChanged(selectedItems.size());
        }
        if (actionMode != null) {
            actionMode.setTitle(selectedItems.size() + " Selected");
        }

        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The view is used only to start the mode; later calls reuse the running one and just set the
     * title from the current count.
     */
    public void startSelection(View view) {
        if (actionMode == null) {
            actionMode = view.startActionMode(actionModeCallback);
        }
        selectionMode = true;
        actionMode.setTitle(selectedItems.size() + " Selected");
    }


    /**
     * Receives menu clicks, the end of the mode and each new selection count.
     */
    public interface SelectionListener {
        boolean onActionItemClicked(ActionMode mode, MenuItem item);
        void onDestroyActionMode(ActionMode mode);
        void onSelectionCountChanged(int count);
    }
}

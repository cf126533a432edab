package app.chat.adapter;

import android.view.View;

/**
 * Handles long-click interaction for text items.
 * Remembers the pressed position and opens the item's context menu.
 */
public class TextItemLongClickListener implements View.OnLongClickListener {
    
    public final int position;
    
    public TextItemLongClickListener(TextListAdapter adapter, int position) {
        this.position = position;
    }
    
    @Override
    public boolean onLongClick(View v) {
        // The position is stored in a static field, shared by every TextListAdapter, so the menu
        // handler can tell which row was pressed.
        TextListAdapter.selectedPosition = position;
        v.showContextMenu();
        // Returning true consumes the press, so the default long-click handling does not run as
        // well.
        return true;
    }
}

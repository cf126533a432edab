package app.chat.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvivia.findmylove.LauncherActivity;

/**
 * Handles long-click interaction for chat items.
 * Enables selection mode and allows the user to select multiple chat items.
 */
public class ChatItemLongClickListener implements View.OnLongClickListener {
    
    public final ChatListAdapter adapter;
    public final int position;
    public final RelativeLayout layout;
    public final Drawable background;
    
    public ChatItemLongClickListener(ChatListAdapter adapter, int position,
                                   RelativeLayout layout, Drawable background) {
        this.adapter = adapter;
        this.position = position;
        this.layout = layout;
        this.background = background;
    }
    
    @Override
    public boolean onLongClick(View v) {
        if (!adapter.selectionMode) {
            // The first long press starts the action mode before toggling, because toggleSelection
            // expects actionMode to be set.
            LauncherActivity.actionMode = v.startActionMode(adapter.actionCallback);
            toggleSelection(); //selecting the initial item on long_tap
        } else {
            // if actionmode is already active, just select the item when long_tap occurs
            toggleSelection();
        }
        return true;
    }
    
    /**
     * If item is not selected, then select it and vice versa
     */
    public void toggleSelection() {
        // The flag is set first; if the toggle empties the selection, it is cleared again below.
        adapter.selectionMode = true;
        if (adapter.selectedItems.get(position)) {
            adapter.selectedItems.delete(position);
            layout.setBackground(background);
        } else {
            adapter.selectedItems.put(position, true);
            layout.setBackgroundColor(adapter.selectedColor);
        }

        LauncherActivity.actionMode.setTitle(adapter.selectedItems.size() + " Selected");
        //deactivate selection mode if item count is 0
        if (adapter.selectedItems.size() == 0) {
            adapter.selectionMode = false;
            // Finishing the mode also runs the callback's destroy, which clears the selection and
            // rebinds.
            LauncherActivity.actionMode.finish();
        }
    }
}

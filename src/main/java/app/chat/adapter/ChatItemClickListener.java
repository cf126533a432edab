package app.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.LauncherActivity;

/**
 * Handles click interaction for chat items.
 * Toggles selection while multi-select is active, otherwise
 * launches ChatWindow to show the conversation with the selected user.
 */
public class ChatItemClickListener implements View.OnClickListener {
    
    public final ChatListAdapter adapter;
    public final int position;
    public final RelativeLayout layout;
    public final Drawable background;
    public final ChatListAdapter.ChatViewHolder holder;
    
    public ChatItemClickListener(ChatListAdapter adapter, int position,
                               RelativeLayout layout, Drawable background,
                               ChatListAdapter.ChatViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.layout = layout;
        this.background = background;
        this.holder = holder;
    }
    
    @Override
    public void onClick(View v) {
        // If we are in selection mode (multi-select is active)
        if (adapter.selectionMode) {
            // Tapping a selected row deselects it, and tapping an unselected one selects it.
            // Emptying the selection ends the action mode.
            if (adapter.selectedItems.get(position)) {
                adapter.selectedItems.delete(position);
                layout.setBackground(background);
                //deactivate selection mode if item count is 0
                if (adapter.selectedItems.size() == 0) {
                    adapter.selectionMode = false;
                    // Dereferenced without a null check, unlike the title update below.
                    LauncherActivity.actionMode.finish();
                }
            } else {
                adapter.selectedItems.put(position, true);
                layout.setBackgroundColor(adapter.selectedColor);
            }
            //update actionmode title
            if (LauncherActivity.actionMode != null) {
                LauncherActivity.actionMode.setTitle(adapter.selectedItems.size() + " Selected");
            }
        } else {
            // If there is no selection active, open ChatWindow class
            Context context = v.getContext();
            Intent intent = new Intent(context, ChatWindow.class);
            // The user id, name and type are passed for the chat to open.
            intent.putExtra("userid", adapter.chats.get(position).userData.user_id);
            intent.putExtra("username", adapter.chats.get(position).userData.user_name);
            intent.putExtra("user_type", adapter.chats.get(position).userData.type);
            context.startActivity(intent);
            // set chat bubble invisible
            holder.unreadCountView.setVisibility(View.GONE);
        }
    }
}

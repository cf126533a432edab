/*
 * Shows one row per chat in a RecyclerView, filled from a ChatListData entry: name, time, a
 * delivery icon for outgoing messages, an unread badge, an attachment icon and a Markdown-styled
 * preview, with the avatar loaded through Glide. Selection state lives in the shared fields
 * selectedItems and selectionMode. ChatItemLongClickListener starts the action mode with
 * actionCallback, both item listeners toggle entries, and onBindViewHolder reads the entries to
 * paint selected rows. The delete action removes the selected chats. Finishing the mode then runs
 * onDestroyActionMode, which clears the selection and refreshes the list. As a
 * DecorationCallbacks, the adapter also tells a date decoration which rows start a new day.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.welvivia.findmylove.DataTypes.ChatListData;
import com.welvivia.findmylove.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;

import app.billing.ChatDataUtils;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.chat.decor.DateDecoration;
import app.chat.decor.callback.DecorationCallbacks;
import app.chat.holder.DecorTextHolder;
import app.text.MessageFormatter;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter implements
        DecorationCallbacks {
    public Context context;
    public RequestManager glide;
    public ArrayList<ChatListData> chats;
    /**
     * Keyed by adapter position. The listeners put true to select a row and delete the key to
     * deselect it, never storing false, so size() is the number of selected rows and drives the "N
     * Selected" title.
     */
    public SparseBooleanArray selectedItems;
    /**
     * ARGB colour painted over a selected row. The row's original drawable is kept in the holder,
     * so the row can be restored when it is deselected.
     */
    public int selectedColor = Color.parseColor("#30000000");
    public ActionMode.Callback actionCallback;
    /**
     * Set to true by the long-click listener. It is cleared when the selection count drops to zero
     * or when the action mode is destroyed. While it is true, a plain tap toggles selection
     * instead of opening the chat.
     */
    public boolean selectionMode = false;
    public Typeface typeface;

    public ChatListAdapter(Context context, ArrayList<ChatListData> chats, Activity activity) {
        glide = Glide.with(context);
        this.context = context;
        // Loaded once here and reused on every bind, which changes only the style (italic, bold or
        // normal) applied to the preview text.
        this.typeface = ResourcesCompat.getFont(context, R.font.gotham_rounded_book);
        this.chats = chats;
        this.selectedItems = new SparseBooleanArray();

        actionCallback = new ActionMode.Callback() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Walks the selected keys from last to first. SparseBooleanArray keeps
                        // keys in ascending order, so higher positions are removed first and the
                        // lower positions still to come stay valid. For example, with rows 2 and 5
                        // selected, row 5 is removed before row 2. Removing 2 first would shift
                        // the old row 5 down to index 4.
                        for (int i = (selectedItems.size() - 1); i >= 0; i--) {
                            // The user id is read before the entry is removed below, because the
                            // removal changes what this index points to.
                            String user_id = ChatListAdapter.this.chats.get(selectedItems.keyAt(i)).userData.user_id;
                            UiHelper.getDatabaseHelper(ChatListAdapter.this.context).getWritableDatabase();
                            ChatDataUtils.deleteChat(ChatListAdapter.this.context, user_id);
                            ChatListAdapter.this.chats.remove(selectedItems.keyAt(i));
                        }

                        // finish() triggers onDestroyActionMode, which clears selectedItems and
                        // calls notifyDataSetChanged. That call is what refreshes the list after
                        // the removals, since this branch does not notify on its own.
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                // Returning true lets the action mode start with this menu. Returning false from
                // this callback would cancel it.
                inflater.inflate(R.menu.contextmenu_chatlist_fragment, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // This runs on every exit path, whether after a delete or when the user closes the
                // bar. The full rebind then repaints every row with its default background.
                selectedItems.clear();
                selectionMode = false;
                notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed here.
                return false;
            }
        };
    }


    @Override
    public boolean shouldDecorate(int position, boolean reverseLayout) {
        // A non-null result from DateDecoration decides the case directly. A null result falls
        // through to comparing this row's timestamp with its neighbour's.
        Boolean showDate = DateDecoration.getShowDateHeader(chats.size(), position, reverseLayout, chats.get(position).chatData.timestamp);
        if (showDate != null)
            return showDate;
        // The neighbour is the next row in a reversed layout and the previous row otherwise.
        int neighbourPosition = position + (reverseLayout ? 1 : -1);
        long timestamp_position = chats.get(position).chatData.timestamp;
        long timestamp_neighbour = chats.get(neighbourPosition).chatData.timestamp;

        // A header is drawn only where the day changes. In a normal layout, row 3 is compared with
        // row 2. In a reversed layout, it is compared with row 4.
        return DateDecoration.isDifferentDay(timestamp_position, timestamp_neighbour);
    }

    @Override
    public void bindDecorHolder(DecorTextHolder holder, int currentPosition) {
        // The header shows the formatted date of the first message timestamp in the new day's
        // group.
        String dateText = DateDecoration.formatDate(chats.get(currentPosition).chatData.timestamp);
        holder.textView.setText(dateText);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows.
        if (chats != null) {
            return chats.size();
        } else {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ChatViewHolder holder = (ChatViewHolder) viewHolder;

        //region color
        //if position is selected then change background of the item
        //Color selection
        RelativeLayout item_layout = holder.itemLayout;
        // The holder stored this drawable when it was created. Unselected rows get it back because
        // recycled holders may still carry the selected colour from an earlier position.
        Drawable defaultBackground = holder.background;
        if (selectedItems.get(position)) {
            item_layout.setBackgroundColor(selectedColor);
        } else {
            item_layout.setBackground(defaultBackground);
        }
        //endregion
        holder.nameView.setText(chats.get(position).userData.user_name);
        long timestamp = chats.get(position).chatData.timestamp;
        holder.dateView.setText(MessageFormatter.formatTimestamp(context, timestamp, false));
        // Sender 1 hides the status icon. For other senders, msgseen 0 to 3 picks the clock,
        // single tick, double tick or seen icon, and the icon is made visible.
        if (chats.get(position).chatData.sender == 1) {
            holder.statusIconView.setVisibility(View.GONE);
        } else {
            switch (chats.get(position).chatData.msgseen) {
                case 0:
                    holder.statusIconView.setImageResource(R.drawable.ic_progress_clock);
                    break;
                case 1:
                    holder.statusIconView.setImageResource(R.drawable.ic_tick_single);
                    break;
                case 2:
                    holder.statusIconView.setImageResource(R.drawable.ic_tick_double);
                    break;
                case 3:
                    holder.statusIconView.setImageResource(R.drawable.ic_tick_double_seen);
                    break;
            }
            holder.statusIconView.setVisibility(View.VISIBLE);
        }
        // A zero queue hides the badge. Any other count is shown as text, for example 4 becomes
        // "4".
        if (chats.get(position).msgQueue == 0) {
            holder.unreadCountView.setVisibility(View.GONE);
        } else {
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.unreadCountView.setText("" + chats.get(position).msgQueue);
        }
        // The type icon is made visible by default. The plain-text types 0 and 20 hide it again.
        holder.typeIconView.setVisibility(View.VISIBLE);
        boolean isItalic = false, typeAdded = false;
        // Types 1, 2 and 3 only set an icon and a flag; their text is built below. Types 0 and 20
        // show the message as is, and 20 is also marked italic.
        switch (chats.get(position).chatData.type) {
            case 0:
                holder.messageView.setText(chats.get(position).chatData.msg);
                holder.typeIconView.setVisibility(View.GONE);
                break;
            case 1:
                holder.typeIconView.setImageResource(R.drawable.ic_photo_camera_white);
                typeAdded = true;
                break;
            case 2:
                holder.typeIconView.setImageResource(R.drawable.ic_audiotrack_white);
                typeAdded = true;
                break;
            case 3:
                holder.typeIconView.setImageResource(R.drawable.ic_video_white);
                typeAdded = true;
                break;
            case 20:
                holder.messageView.setText(chats.get(position).chatData.msg);
                holder.typeIconView.setVisibility(View.GONE);
                isItalic = true;
                break;
        }
        if (isItalic) {
            holder.messageView.setTypeface(typeface, Typeface.ITALIC);
        }
        if (typeAdded) {
            // Attachment types show their type name followed by the message. For example, type 1
            // with message "hi" becomes attachmentTypeName(1) + "hi".
            holder.messageView.setText(MessageFormatter.attachmentTypeName(chats.get(position).chatData.type) + chats.get(position).chatData.msg);
        }
        // Empty messages show only the type name in bold
        if (chats.get(position).chatData.msg == null || chats.get(position).chatData.msg.equals("") || chats.get(position).chatData.msg.equals("null")) {
            // A null message, an empty message and the literal text "null" all count as empty
            // here. This branch overrides any text set above, even for type 0.
            holder.messageView.setTypeface(typeface, Typeface.BOLD);
            holder.messageView.setText(MessageFormatter.attachmentTypeName(chats.get(position).chatData.type));
        } else {
            // Type 20 keeps its italic; other messages with text are shown normal.
            holder.messageView.setTypeface(typeface, isItalic ? Typeface.ITALIC : Typeface.NORMAL);
        }
        // Apply Markdown styles to the message text
        String originalMessage = holder.messageView.getText().toString();
        // Reads back whatever text the branches above set, so the Markdown styling is applied to
        // the final preview.
        holder.messageView.setText(MessageFormatter.applyMarkdownStyles(context, originalMessage, true));
        String thumbUrl = chats.get(position).userData.img_url;
        UserHelper.loadImage(glide, holder.avatarView, chats.get(position).userData.user_id, chats.get(position).userData.priv_profile_picture, chats.get(position).userData.remoteContact, thumbUrl, true);

        // New listeners are created on each bind. They capture this position, the layout and the
        // default background, and replace the ones left on a recycled holder.
        holder.itemLayout.setOnClickListener(new ChatItemClickListener(this, position, item_layout, defaultBackground, holder));
        holder.itemLayout.setOnLongClickListener(new ChatItemLongClickListener(this, position, item_layout, defaultBackground));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, because the RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_single_chat, parent, false);
        return new ChatViewHolder(view);
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public Drawable background = null;
        public TextView nameView;
        public EmojiTextView messageView;
        public TextView dateView;
        public TextView unreadCountView;
        public ImageView typeIconView;
        public CircularImageView avatarView;
        public ImageView statusIconView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.singleChatItem);
            // The field is still null at this point, so this records the layout's original
            // background before any selection colour is applied.
            if (background == null)
                background = itemLayout.getBackground();
            this.nameView = (TextView) itemView.findViewById(R.id.chatname);
            this.messageView = (EmojiTextView) itemView.findViewById(R.id.lastMessageText);
            this.dateView = (TextView) itemView.findViewById(R.id.chatDate);
            this.unreadCountView = (TextView) itemView.findViewById(R.id.chatBubble);
            this.typeIconView = (ImageView) itemView.findViewById(R.id.imageBubble);
            this.avatarView = (CircularImageView) itemView.findViewById(R.id.chatimg);
            this.statusIconView = (ImageView) itemView.findViewById(R.id.statusBubble);
        }
    }

}

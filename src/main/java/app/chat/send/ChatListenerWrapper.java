/*
 * Forwards both group chat events to the wrapped listener and drops them when that listener is
 * null, so it can be passed where a GroupChatListener is required even without a real one.
 */
package app.chat.send;

import app.callback.GroupChatListener;

import com.welvivia.findmylove.DataTypes.GroupChatData;

public final class ChatListenerWrapper implements GroupChatListener {
    public final GroupChatListener listener;

    public ChatListenerWrapper(GroupChatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData chatData) {
        if (this.listener != null) {
            this.listener.onGroupChatLoaded(chatData);
        }
    }

    @Override
    public void onGroupChatUpdated(GroupChatData chatData) {
        if (this.listener != null) {
            this.listener.onGroupChatUpdated(chatData);
        }
    }
}

package app.chat.send;

import app.billing.ChatDataUtils;
import app.callback.GroupChatListener;

import e.f.b.b.n.d_2;
import e.f.b.b.n.h_2;

/**
 * Handles completion of a message write; a failed task is ignored, with no callback and no count
 * change.
 */
public final class ChatSendResultListener implements d_2<Void> {
    public final String userId;
    public final GroupChatListener callback;

    public ChatSendResultListener(String userId, GroupChatListener callback) {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void a(h_2<Void> task) {
        if (!task.p()) {
            return;
        }

        ChatDataUtils.incrementChatCount(ChatHelper.appContext, userId, true);

        if (callback != null) {
            // The callback gets null, not the message, so it must not read the argument.
            callback.onGroupChatLoaded(null);
        }
    }
}

/*
 * Completion step for a chat write. A failed task stops here and no callback runs; on success the
 * stored chat count for userId goes up, and then onGroupChatLoaded is called with null.
 */
package app.chat.send;

import app.billing.ChatDataUtils;
import app.callback.GroupChatListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ChatSendResultListener implements OnCompleteListener<Void> {
    public final String userId;
    public final GroupChatListener callback;

    public ChatSendResultListener(String userId, GroupChatListener callback) {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            return;
        }

        ChatDataUtils.incrementChatCount(ChatHelper.appContext, userId, true);

        if (callback != null) {
            // Listeners such as ChatMediaCallback ignore this argument.
            callback.onGroupChatLoaded(null);
        }
    }
}

/*
 * Text callback that ignores the text it gets and tells ChatListFragment, using the context given
 * at construction, that chats have changed.
 */
package app.billing;

import android.content.Context;

import app.callback.TextCallback;
import app.dashboard.ChatListFragment;

public final class RestartCallback implements TextCallback {
    private final Context context;

    public RestartCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onTextResult(String text) {
        ChatListFragment.notifyChatUpdated(context);
    }
}

/*
 * Closes the given replay layout each time the view it listens to is clicked; it holds no other
 * state.
 */
package app.chat.attachment;

import android.view.View;

import com.welvivia.findmylove.CustomViews.ChatReplayLayout;

public class ChatReplayClickListener implements View.OnClickListener {
    public final ChatReplayLayout replayLayout;

    public ChatReplayClickListener(ChatReplayLayout replayLayout) {
        this.replayLayout = replayLayout;
    }

    @Override
    public void onClick(View v) {
        replayLayout.close();
    }
}

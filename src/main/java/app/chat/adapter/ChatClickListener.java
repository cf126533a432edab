/*
 * Opens the chat window for a MatchAdapter row when it is tapped, passing that row's user_id as
 * the "userid" extra, but only when the adapter's selection helper returns true from
 * handleClickInSelectionMode for this position and view.
 */
package app.chat.adapter;

import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.ChatWindow;

public class ChatClickListener implements View.OnClickListener {

    public final MatchAdapter adapter;
    public final int position;

    public ChatClickListener(MatchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.selectionHelper.handleClickInSelectionMode(position, view)) {
            Intent intent = new Intent(adapter.context, ChatWindow.class);
            intent.putExtra("userid", adapter.matches.get(position).userData.user_id);
            adapter.context.startActivity(intent);
        }
    }
}

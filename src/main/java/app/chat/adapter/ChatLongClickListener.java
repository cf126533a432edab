/*
 * Toggles selection of one MatchAdapter row on long press through the adapter's selection helper;
 * returning true marks the press as handled, so no ordinary click follows it.
 */
package app.chat.adapter;

import android.view.View;

public class ChatLongClickListener implements View.OnLongClickListener {

    public final MatchAdapter adapter;
    public final int position;

    public ChatLongClickListener(MatchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.selectionHelper.toggleSelection(position, view);
        return true;
    }
}

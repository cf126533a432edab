/*
 * Copies the text of a tapped list row into the activity's text view, and long presses are
 * ignored.
 */
package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.EditAnyTextActivity;

import app.text.RecyclerItemTouchListener;

public class EditTextItemSelectListener implements RecyclerItemTouchListener.ItemClickListener {
    public final EditAnyTextActivity activity;

    public EditTextItemSelectListener(EditAnyTextActivity editAnyTextActivity) {
        this.activity = editAnyTextActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        EditAnyTextActivity editActivity = this.activity;
        // The position comes from the touch listener and indexes items directly, so it must lie
        // inside the list's bounds.
        editActivity.textView.setText(editActivity.items.get(position));
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}

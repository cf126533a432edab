package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.EditAnyTextActivity;

import app.text.RecyclerItemTouchListener;

/**
 * Same behaviour as EditTextItemSelectListener, for EditAnyTextActivity2.
 */
public class EditTextItemSelectListener2 implements RecyclerItemTouchListener.ItemClickListener {
    public final EditAnyTextActivity activity;

    public EditTextItemSelectListener2(EditAnyTextActivity editAnyTextActivity) {
        this.activity = editAnyTextActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        EditAnyTextActivity editActivity = this.activity;
        editActivity.textView.setText(editActivity.items.get(position));
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}

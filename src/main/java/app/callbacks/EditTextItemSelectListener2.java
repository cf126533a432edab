package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.EditAnyTextActivity2;

import app.text.RecyclerItemTouchListener;

/**
 * Same behaviour as EditTextItemSelectListener, for EditAnyTextActivity2.
 */
public class EditTextItemSelectListener2 implements RecyclerItemTouchListener.ItemClickListener {
    public final EditAnyTextActivity2 activity;

    public EditTextItemSelectListener2(EditAnyTextActivity2 editAnyTextActivity2) {
        this.activity = editAnyTextActivity2;
    }

    @Override
    public void onItemClick(View view, int i) {
        EditAnyTextActivity2 editActivity = this.activity;
        editActivity.textView.setText(editActivity.items.get(i));
    }

    @Override
    public void onItemLongClick(View view, int i) {
    }
}

/*
 * Gives the stored EditText focus, then asks the input method manager to show the soft keyboard
 * for it; focus comes first because showSoftInput acts on the view that holds focus.
 */
package app.text.callbacks;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

public class FocusKeyboardRunnable implements Runnable {
	public final EditText editText;

	public FocusKeyboardRunnable(EmojiLayout emojiLayout, EditText editText) {
		this.editText = editText;
	}

	@Override public void run() {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
}

package app.text.callbacks;

import android.view.KeyEvent;
import android.view.View;

import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

/**
 * The panel's backspace key deletes in the bound text field, as a delete key press would.
 */
public class EmojiLayoutTouchListener implements OnEmojiBackspaceClickListener {
	public final EmojiLayout layout;
	public EmojiLayoutTouchListener(EmojiLayout layout) {this.layout = layout;}
	@Override public void onEmojiBackspaceClick(View v) {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
		layout.editTextRef.get().dispatchKeyEvent(event);
	}
}

package app.text.callbacks;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

public class EmojiKeyboardListener implements EmojiLayout.KeyboardListener {
	public final EmojiLayout layout;
	public EmojiKeyboardListener(EmojiLayout layout) {this.layout = layout;}
	@Override public void onKeyboardOpened() {}
	/**
	 * On close the measured keyboard height is applied and the listener clears itself, so it acts
	 * only once.
	 */
	@Override public void onKeyboardClosed() {
		layout.applyKeyboardHeight(layout.getKeyboardHeight());
		layout.keyboardListener = null;
	}
}

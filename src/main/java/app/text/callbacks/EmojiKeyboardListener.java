/*
 * Once the soft keyboard hides, shows the emoji popup at the keyboard's height, then clears itself
 * from the layout so it runs only once.
 */
package app.text.callbacks;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

public class EmojiKeyboardListener implements EmojiLayout.VisibilityListener {
	public final EmojiLayout layout;
	public EmojiKeyboardListener(EmojiLayout layout) {this.layout = layout;}
	@Override public void onShown() {}
	@Override public void onHidden() {
		layout.showEmojiPopup(layout.getKeyboardHeight());
		layout.visibilityListener = null;
	}
}

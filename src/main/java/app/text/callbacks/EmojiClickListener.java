/*
 * Handles a tap on an emoji: inserts its unicode text into the layout's edit text, then records it
 * in recents and variants, redraws the tapped view and closes the variant popup.
 */
package app.text.callbacks;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;

public class EmojiClickListener implements OnEmojiClickListener {
	public final EmojiLayout layout;
	public EmojiClickListener(EmojiLayout layout) {this.layout = layout;}
	public void onEmojiClick(EmojiImageView view, Emoji emoji) {
		if (emoji != null) {
			int start = layout.editTextRef.get().getSelectionStart();
			int end = layout.editTextRef.get().getSelectionEnd();
			// A negative selection start means no cursor, so the emoji is appended; otherwise min
			// and max cover a backwards selection and replace any selected text.
			if (start < 0) {
				layout.editTextRef.get().append(emoji.getUnicode());
			} else {
				layout.editTextRef.get().getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode(), 0, emoji.getUnicode().length());
			}
		}
		layout.recentEmojis.addEmoji(emoji);

		// remember the chosen variant, replacing any other variant of the same base emoji
		layout.variantEmojis.addVariant(emoji);

		view.updateEmoji(emoji);

		layout.variantPopup.dismiss();
	}
}

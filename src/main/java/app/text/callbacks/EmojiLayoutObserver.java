package app.text.callbacks;

import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiLongClickListener;
import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

/**
 * A long press on an emoji opens the variant popup for it.
 */
public class EmojiLayoutObserver implements OnEmojiLongClickListener {
	public final EmojiLayout layout;
	public EmojiLayoutObserver(EmojiLayout layout) {this.layout = layout;}
	@Override public void onEmojiLongClick(EmojiImageView view, Emoji emoji) {
		layout.variantPopup.show(view, emoji);
	}
}

package app.text.callbacks;

import android.widget.PopupWindow;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;
import com.vanniktech.emoji.EmojiImageView;

import e.p.a.j_2;
import e.p.a.u;

public class EmojiClickListener implements e.p.a.x.b {
	public final EmojiLayout layout;
	public EmojiClickListener(EmojiLayout layout) {this.layout = layout;}
	/**
	 * With no selection the emoji is appended; otherwise it replaces the selection, whichever end
	 * comes first.
	 */
	public void a(EmojiImageView view, e.p.a.v.b emoji) {
		if (emoji != null) {
			int start = layout.editTextReference.get().getSelectionStart();
			int end = layout.editTextReference.get().getSelectionEnd();
			if (start < 0) {
				layout.editTextReference.get().append(emoji.o);
			} else {
				layout.editTextReference.get().getText().replace(Math.min(start, end), Math.max(start, end), emoji.o, 0, emoji.o.length());
			}
		}
		// Recent-emoji recording happens even when emoji is null, though lines below dereference
		// it.
		layout.recentEmojis.a.a(emoji, System.currentTimeMillis());

		// remember the chosen variant, replacing any other variant of the same base emoji
		u variants = layout.emojiVariants;
		e.p.a.v.b baseEmoji = emoji.a();
		int index = 0;
		while (index < variants.b.size() && !variants.b.get(index).a().equals(baseEmoji)) index++;
		if (index >= variants.b.size()) {
			variants.b.add(emoji);
		} else if (!variants.b.get(index).equals(emoji)) {
			variants.b.remove(index);
			variants.b.add(emoji);
		}

		// Redraws the clicked view only when the shown emoji changed.
		if (!emoji.equals(view.q)) {
			view.q = emoji;
			view.setImageDrawable(emoji.b(view.getContext()));
		}

		j_2 variantPopup = layout.variantPopup;
		variantPopup.d = null;
		PopupWindow popupWindow = variantPopup.b;
		if (popupWindow != null) {
			popupWindow.dismiss();
			variantPopup.b = null;
		}
	}
}

package app.text.callbacks;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

/**
 * Holds the layout only; it declares no methods of its own.
 */
public class EmojiLayoutObserver implements e.p.a.x.c_2 {
	public final EmojiLayout layout;
	public EmojiLayoutObserver(EmojiLayout layout) {this.layout = layout;}
}

package app.text.callbacks;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

/**
 * Holds the layout only; it declares no methods of its own.
 */
public class EmojiLayoutTouchListener implements e.p.a.x.a {
	public final EmojiLayout layout;
	public EmojiLayoutTouchListener(EmojiLayout layout) {this.layout = layout;}
}

/*
 * Lets DateDecoration ask whether a position needs a header and have the header's text filled in.
 */
package app.chat.decor.callback;

import app.chat.holder.DecorTextHolder;

public interface DecorationCallbacks {

    boolean shouldDecorate(int position, boolean reverseLayout);

    void bindDecorHolder(DecorTextHolder holder, int position);
}

package app.tour.sequence;

import android.graphics.Color;

/**
 * Settings shared by every target of a sequence: the delay before each one shows, the colour of
 * the mask around the highlighted view and the colour of the texts.
 */
public class SequenceConfig
{
    /**
     * This is in milliseconds and goes to postDelayed. A value of 0 still posts, so the step shows
     * on a later pass.
     */
    public long delay = 0L;

    public int maskColor = Color.argb(0xDD, 0x33, 0x50, 0x75);

    public int contentTextColor = Color.WHITE;
}

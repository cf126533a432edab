package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

/**
 * Emoji button of the chat composer; EmojiLayout swaps its icon between the emoticon and the
 * keyboard as the panel opens and closes.
 */
public class EmojiIconImage extends AppCompatImageView implements EmojiLayout.EmojiDrawerListener {

    /**
     * These match the three View constructors, so the view can be built in code or inflated from
     * XML, with or without a default style attribute.
     */
    public EmojiIconImage(Context context) {
        super(context);
    }

    public EmojiIconImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiIconImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

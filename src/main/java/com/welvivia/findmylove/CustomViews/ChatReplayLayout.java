package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.R;

import app.billing.UiHelper;
import app.chat.attachment.ChatReplayClickListener;

/**
 * Strip above a message or the chat input showing what is replied to: a quoted message (name and
 * text) or a link preview (type 5: page title, description and image). Its close button removes
 * it.
 */
public class ChatReplayLayout extends LinearLayout {

    public ChatReplayData replayData;
    public TextView userNameView;
    public TextView descriptionView;
    public ImageView contentImage;
    public View closeView;

    public ChatReplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.chat_replay_layout, this);
        userNameView = (TextView) findViewById(R.id.replayUserName);
        descriptionView = (TextView) findViewById(R.id.replayDescription);
        contentImage = (ImageView) findViewById(R.id.replayImage);
        closeView = findViewById(R.id.replayClose);
        // The close button's listener is handed this layout, so it acts on this strip.
        closeView.setOnClickListener(new ChatReplayClickListener(this));
        // Starts hidden; only showReplay makes it visible, and close hides it again.
        setVisibility(GONE);
    }

    public ChatReplayData getReplayData() {
        return replayData;
    }

    /**
     * Shows the given reply; animate fades the strip in (used for the chat input), otherwise it
     * simply becomes visible (used inside the message list).
     */
    public void showReplay(ChatReplayData data, boolean animate) {
        replayData = data;
        userNameView.setText(data.userName);
        descriptionView.setText(data.description);
        // A quote without text takes no line under the name.
        descriptionView.setVisibility(data.description == null || data.description.isEmpty() ? GONE : VISIBLE);
        // The text "null" is handled like a missing uri, so no image is loaded for it.
        if (data.contentUri != null && !data.contentUri.equals("null")) {
            contentImage.setVisibility(VISIBLE);
            Glide.with(getContext()).load(Uri.parse(data.contentUri)).into(contentImage);
        } else {
            contentImage.setVisibility(GONE);
        }
        if (animate) {
            UiHelper.fadeIn(this);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Removes the reply, so getReplayData returns null until the next showReplay.
     */
    public void close() {
        replayData = null;
        setVisibility(GONE);
    }
}

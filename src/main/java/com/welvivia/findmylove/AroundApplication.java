package com.welvivia.findmylove;

import android.app.Application;

import app.billing.BillingManager;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

/**
 * Installs the emoji provider once, before any emoji view inflates, and connects to billing.
 */
public class AroundApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any emoji view inflates, and Application.onCreate runs before any
        // activity does.
        EmojiManager.install(new GoogleEmojiProvider());
        BillingManager.getInstance().startConnection(this);
    }
}

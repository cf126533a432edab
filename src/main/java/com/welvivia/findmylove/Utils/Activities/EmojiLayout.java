/*
 * Hosts an emoji panel that takes turns with the soft keyboard at the bottom of a chat input.
 * bindEditText wires an EditText and a trigger view: the trigger toggles the panel, which is built
 * lazily on first use and added as a child of this layout, while taps or focus on the EditText
 * bring the keyboard back. onMeasure infers an open keyboard from the gap between the root view
 * and the visible window frame, saves that portrait height, and reports changes through
 * notifyKeyboardShown and notifyKeyboardHidden. The panel is sized from the saved height so it
 * matches the keyboard.
 */
package com.welvivia.findmylove.Utils.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiVariantPopup;
import com.vanniktech.emoji.EmojiView;
import com.vanniktech.emoji.RecentEmojiManager;
import com.vanniktech.emoji.VariantEmojiManager;
import com.welvivia.findmylove.CustomViews.EmojiIconImage;
import com.welvivia.findmylove.R;

import app.text.callbacks.EmojiClickListener;
import app.text.callbacks.EmojiKeyboardListener;
import app.text.callbacks.EmojiLayoutObserver;
import app.text.callbacks.EmojiLayoutTouchListener;
import app.text.callbacks.FocusKeyboardRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class EmojiLayout extends LinearLayout
{
    /**
     * Every use casts this to EmojiIconImage, so it must be one; its icon shows the emoticon while
     * typing and the keyboard while the panel is requested.
     */
    public EmojiDrawerListener emojiDrawerListener;
    /**
     * Null until the trigger is first clicked while the panel is not requested; showEmojiPopup
     * needs it set.
     */
    public EmojiView emojiPopup;

    /**
     * Held weakly; bindEditText replaces both references and unhooks the old EditText first.
     */
    public WeakReference<EditText> editTextRef;
    public WeakReference<View> triggerViewRef;


    public final Rect visibleFrame = new Rect();
    public int defaultCustomKeyboardSize;
    public int minKeyboardSize;
    public int minCustomKeyboardSize;
    public int minCustomKeyboardTopMargin;

    public EmojiVariantPopup variantPopup;
    /**
     * One-shot hook: showKeyboard and the trigger click replace it, and notifyKeyboardShown and
     * notifyKeyboardHidden call it when it is set.
     */
    public VisibilityListener visibilityListener = null;
    /**
     * -1 matches no Surface rotation, so the first measure always counts as a rotation change.
     */
    public int lastRotation = -1;
    /**
     * When true, onMeasure does not subtract the status bar height from the gap.
     */
    public boolean fullscreen = false;
    public boolean keyboardShown = false;
    /**
     * True once the trigger asked for the panel, even while the keyboard is still closing and the
     * panel is not yet visible.
     */
    public Boolean emojiShown = false;
    /**
     * Bottom stable inset in px, 0 until it can be read; onMeasure retries while it is 0.
     */
    public int viewInset = 0;

    public RecentEmojiManager recentEmojis;
    public VariantEmojiManager variantEmojis;

    public EmojiLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        // Usually 0 here because the view is not attached yet; onMeasure reads it again later.
        viewInset = getViewInset();
        minKeyboardSize = getResources().getDimensionPixelSize(R.dimen.min_keyboard_size);
        minCustomKeyboardSize = getResources().getDimensionPixelSize(R.dimen.min_custom_keyboard_size);
        defaultCustomKeyboardSize = getResources().getDimensionPixelSize(R.dimen.default_custom_keyboard_size);
        minCustomKeyboardTopMargin = getResources().getDimensionPixelSize(R.dimen.min_custom_keyboard_top_margin);
    }

    /**
     * Gets the orientation of the device.
     *
     * @return one of the possible values Surface.ROTATION_*.
     * @see android.view.Surface for a list of possible return values.
     */
    @SuppressWarnings("deprecation")
    private int getDeviceRotation()
    {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    private int getKeyboardLandscapeHeight()
    {
        // Half the taller of this view and the root view; e.g. root 1080 px and view 900 px give
        // 540 px.
        return Math.max(getHeight(), getRootView().getHeight()) / 2;
    }

    private int getKeyboardPortraitHeight()
    {
        // Uses the last height onMeasure saved, or the default dimension before any is saved.
        int height = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("keyboard_height_portrait", defaultCustomKeyboardSize);
        height = Math.max(height, minCustomKeyboardSize);
        // Clamped between the minimum and the root height less the top margin; e.g. saved 300 with
        // minimum 400 gives 400, and 1800 with root 1920 and margin 200 gives 1720.
        return Math.min(height, getRootView().getHeight() - minCustomKeyboardTopMargin);
    }

    /**
     * Gets emoji panel height for current device configuration.
     *
     * @return The size of {@link View}, containing emoji panel
     */
    public int getKeyboardHeight()
    {
        // Rotation 90 or 270 counts as landscape, where the saved portrait height is never used.
        return isLandscape(getDeviceRotation()) ? getKeyboardLandscapeHeight() : getKeyboardPortraitHeight();
    }

    private boolean isLandscape(final int screenOrientation)
    {
        return screenOrientation == Surface.ROTATION_90 || screenOrientation == Surface.ROTATION_270;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getViewInset()
    {
        try
        {
            // Reads the hidden View.mAttachInfo and its mStableInsets by reflection; the bottom
            // inset is subtracted when measuring the keyboard gap.
            Field field = View.class.getDeclaredField("mAttachInfo");
            field.setAccessible(true);
            Object attachInfo = field.get(this);
            // Attach info is null while the view is detached, which leads to the 0 fallback.
            if (attachInfo != null)
            {
                Field stableInsets = attachInfo.getClass().getDeclaredField("mStableInsets");
                stableInsets.setAccessible(true);
                Rect insets = (Rect) stableInsets.get(attachInfo);
                return insets.bottom;
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored)
        {
        }
        // 0 also covers a missing field or refused access on platforms where these internals
        // differ.
        return 0;
    }

    /**
     * Manually set the portrait keyboard height.
     *
     * @param height The height in px to be set.
     */
    private void setKeyboardPortraitHeight(int height)
    {
        // Written with apply, so the in-memory value changes at once and getKeyboardPortraitHeight
        // sees it before the disk write finishes.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("keyboard_height_portrait", height).apply();
    }


    /**
     * Hides the emoji panel.
     *
     * @see EmojiLayout#hideEmojiIfShown()
     */
    public void hideEmojiPopup()
    {
        if (emojiPopup != null)
        {
            emojiPopup.setVisibility(View.GONE);
            // Hiding also writes out recent emojis and skin tones, so they are kept even if the
            // layout is never detached.
            persistEmojis();
        }
    }

    /**
     * Stores the recent emojis and the chosen skin tones, so the next panel starts with them.
     */
    public void persistEmojis()
    {
        if (recentEmojis != null)
        {
            recentEmojis.persist();
        }
        if (variantEmojis != null)
        {
            variantEmojis.persist();
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Stores emoji state before the view leaves the window, whether or not the panel was
        // visible.
        persistEmojis();
        super.onDetachedFromWindow();
    }

    /**
     * Hides the emoji panel if it is shown and sets the button icon back to the emoticon.
     *
     * @return true, if emoji view was hidden before calling this method; false otherwise.
     */
    public boolean hideEmojiIfShown()
    {
        // The result reads inverted: false when a visible panel was just hidden, true when there
        // was nothing to hide.
        if (emojiShown)
        {
            hideEmojiPopup();
            if (emojiDrawerListener != null)
            {
                ((EmojiIconImage) emojiDrawerListener).setImageDrawable(ContextCompat.getDrawable(((EmojiIconImage)emojiDrawerListener).getContext(), R.drawable.ic_emoticon_semiblack));
            }
            emojiShown = false;
            return false;
        }
        return true;
    }

    /**
     * Closes an active keyboard.
     */
    public void hideKeyboard(final EditText editText)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by window token with no flags; keyboardShown is not touched here and is cleared
        // later when onMeasure sees the gap close.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Notify layout to be close.
     */
    public void notifyKeyboardHidden()
    {
        keyboardShown = false;
        if (visibilityListener != null)
        {
            visibilityListener.onHidden();
        }
    }

    /**
     * Notify layout to be opened.
     */
    public void notifyKeyboardShown()
    {
        keyboardShown = true;
        if (visibilityListener != null)
        {
            visibilityListener.onShown();
        }
        // Keeps the panel from staying up under the keyboard: as the keyboard appears, a requested
        // panel is hidden and its icon reset.
        hideEmojiIfShown();
    }

    /**
     * Links the layout with an {@link EditText} and the view that toggles the emoji panel.
     */
    public void bindEditText(WeakReference<EditText> editTextRef, final WeakReference<View> triggerViewRef)
    {
        // The old EditText, unless already collected, is unhooked first so it stops opening the
        // keyboard.
        if (this.editTextRef != null && this.editTextRef.get() != null)
        {
            this.editTextRef.get().setOnClickListener(null);
            this.editTextRef.get().setOnFocusChangeListener(null);
        }
        this.editTextRef = editTextRef;
        this.triggerViewRef = triggerViewRef;
        // Requires a live trigger view and EditText, since listeners are attached to them
        // directly.
        this.triggerViewRef.get().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A second click while the panel is requested switches back to the keyboard.
                if (emojiShown)
                {
                    showKeyboard();
                } else
                {
                    if (emojiPopup == null)
                    {
                        recentEmojis = recentEmojis == null ? new RecentEmojiManager(getContext()) : recentEmojis;
                        variantEmojis = variantEmojis == null ? new VariantEmojiManager(getContext()) : variantEmojis;

                        EmojiClickListener onEmojiClickListener = new EmojiClickListener(EmojiLayout.this);
                        variantPopup = new EmojiVariantPopup(getRootView(), onEmojiClickListener);
                        EmojiLayoutObserver onEmojiLongClickListener = new EmojiLayoutObserver(EmojiLayout.this);

                        EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(EmojiLayout.this)
                                .setRecentEmoji(recentEmojis).setVariantEmoji(variantEmojis);

                        emojiPopup = new EmojiView(getContext(), onEmojiClickListener, onEmojiLongClickListener, builder);
                        emojiPopup.setOnEmojiBackspaceClickListener(new EmojiLayoutTouchListener(EmojiLayout.this));
                        // Added hidden; it becomes visible only through showEmojiPopup, which also
                        // sets its height.
                        emojiPopup.setVisibility(GONE);

                        addView(emojiPopup);
                    }

                    // With the keyboard up, only the keyboard is hidden here; the next step is
                    // left to EmojiKeyboardListener, whose onHidden runs when onMeasure sees the
                    // keyboard gone.
                    if (keyboardShown)
                    {
                        visibilityListener = new EmojiKeyboardListener(EmojiLayout.this);
                        hideKeyboard(EmojiLayout.this.editTextRef.get());
                    } else
                    {
                        hideKeyboard(EmojiLayout.this.editTextRef.get());
                        // With no keyboard up, the panel opens at once at the saved keyboard
                        // height.
                        showEmojiPopup(getKeyboardHeight());
                    }

                    if (emojiDrawerListener != null)
                    {
                        ((EmojiIconImage) emojiDrawerListener).setImageDrawable(ContextCompat.getDrawable(((EmojiIconImage)emojiDrawerListener).getContext(), R.drawable.ic_keyboard_semiblack));
                    }
                    emojiShown = true;
                }
            }
        });

        // Only an EmojiIconImage trigger becomes the icon listener; other trigger views get no
        // icon swaps.
        if(this.triggerViewRef.get() instanceof EmojiIconImage)
        {
            setEmojiDrawerListener((EmojiIconImage) this.triggerViewRef.get());
        }

        this.editTextRef.get().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showKeyboard();
            }
        });
        // Gaining focus without a click also reopens the keyboard.
        this.editTextRef.get().setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    showKeyboard();
                }
            }
        });
    }

    /**
     * Shows the emoji panel with the given height.
     *
     * @param height The height of the emoji panel.
     */
    public void showEmojiPopup(int height)
    {
        // Requires emojiPopup to be created and added already, so its layout params exist.
        ViewGroup.LayoutParams layoutParams = emojiPopup.getLayoutParams();
        layoutParams.height = height;

        emojiPopup.setLayoutParams(layoutParams);
        emojiPopup.setVisibility(VISIBLE);
    }

    /**
     * Opens an active keyboard.
     */
    public void showKeyboard()
    {
        // The panel is left visible until onMeasure reports the keyboard shown; this listener then
        // hides it and clears itself, so it acts once.
        visibilityListener = new VisibilityListener()
        {
            @Override
            public void onHidden()
            {
            }

            @Override
            public void onShown()
            {
                hideEmojiPopup();
                visibilityListener = null;
            }
        };
        // Focus and keyboard requests are posted one after another on the EditText's queue, so
        // focus is taken before FocusKeyboardRunnable runs.
        editTextRef.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                editTextRef.get().requestFocus();

                editTextRef.get().post(new FocusKeyboardRunnable(EmojiLayout.this, editTextRef.get()));
            }
        });
        if (emojiDrawerListener != null)
        {
            ((EmojiIconImage) emojiDrawerListener).setImageDrawable(ContextCompat.getDrawable(((EmojiIconImage)emojiDrawerListener).getContext(), R.drawable.ic_emoticon_semiblack));
        }
        emojiShown = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A rotation change resets the keyboard state, because the previous measurement no longer
        // applies.
        int newRotation = getDeviceRotation();
        if (lastRotation != newRotation)
        {
            lastRotation = newRotation;
            notifyKeyboardHidden();
        }

        // Detection only runs in portrait; in landscape a shown keyboard is reported hidden.
        if (!isLandscape(getDeviceRotation()))
        {
            if (viewInset == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                viewInset = getViewInset();
            }

            getWindowVisibleDisplayFrame(visibleFrame);

            // Looks up the platform status bar height by resource name; 0 when that resource is
            // absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            int statusBarHeight = 0;

            if (resourceId > 0)
            {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // the status bar only counts outside fullscreen mode
            int heightDiff = getRootView().getHeight() - viewInset - (!fullscreen ? statusBarHeight : 0) - (visibleFrame.bottom - visibleFrame.top);

            // E.g. root 1920, inset 0, status bar 72 and visible frame 1000 give 848; above
            // minKeyboardSize this counts as an open keyboard and 848 is saved as the portrait
            // height.
            if (heightDiff > minKeyboardSize)
            {
                // A large gap between the root view and the visible frame
                // means the soft keyboard is shown.
                if (getKeyboardHeight() != heightDiff)
                {
                    setKeyboardPortraitHeight(heightDiff);
                }
                if (!keyboardShown)
                {
                    notifyKeyboardShown();
                }
            } else if (keyboardShown)
            {
                notifyKeyboardHidden();
            }
        } else if (keyboardShown)
        {
            notifyKeyboardHidden();
        }
        // Keyboard state is updated first; measuring itself is left to LinearLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the view whose icon follows the emoji panel state.
     */
    public void setEmojiDrawerListener(EmojiDrawerListener listener)
    {
        this.emojiDrawerListener = listener;
    }

    public void setFullscreen(boolean fullscreen)
    {
        // Read on the next onMeasure, so it should be set before the keyboard is measured.
        this.fullscreen = fullscreen;
    }

    /**
     * Marks the view whose icon switches between emoticon and keyboard.
     */
    public interface EmojiDrawerListener
    {
    }


    /**
     * Called from notifyKeyboardShown and notifyKeyboardHidden; onHidden also runs on any rotation
     * change, even with no keyboard up.
     */
    public interface VisibilityListener
    {
        void onShown();

        void onHidden();
    }

}

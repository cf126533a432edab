/*
 * Shows a popup for attaching media to a chat, with gallery, audio, camera, GIF and close buttons
 * plus a rail of recent photos. Option buttons dismiss the popup and pass their action code to the
 * callback, which must be a ChatWindow.AttachmentActionHandler. Photos picked in the rail are kept
 * in selectedMedia and sent as the new-chat broadcast under "mediaarray", from either the send
 * button or the rail's own selection callback. The rail's send callbacks switch a toggle between
 * the close and send buttons. dismiss() only starts an exit animation, a shrinking circular reveal
 * or a downward slide, and the animation listeners call dismissAfterReveal or dismissAfterSlide to
 * close the window.
 */
package app.chat.attachment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import app.billing.UiHelper;
import app.callback.TextActionListener;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.CustomViews.AroundToggleViewFrameLayout;
import com.welvivia.findmylove.CustomViews.RecentPhotoViewRail;
import com.welvivia.findmylove.DataTypes.MediaData;
import com.welvivia.findmylove.R;

import java.util.ArrayList;

public class AttachmentTypePopup extends PopupWindow {

    /**
     * Centre point for the exit reveal; it is never assigned inside this class, and while null the
     * reveal centres at (0, 0).
     */
    public View anchorView;
    /**
     * True while the toggle shows the send button; setSendMode compares against it to skip
     * repeated switches.
     */
    public boolean sendMode;
    /**
     * The interface declares no methods; option clicks cast this to
     * ChatWindow.AttachmentActionHandler, so any other implementation throws ClassCastException on
     * click.
     */
    public AttachmentActionListener callback;

    public final ImageView galleryButton, audioButton, giphyButton, cameraButton, closeButton;
    public final RecentPhotoViewRail recentPhotos;
    public final LoaderManager host;

    public final AroundToggleViewFrameLayout sendToggle;
    public final ImageView sendButton;
    public final TextView sendText;

    /**
     * Latest list reported by the rail; null until the rail first reports a selection change.
     */
    public ArrayList<MediaData> selectedMedia;

    public Context context;

    public AttachmentTypePopup(Context context, LoaderManager host, AttachmentActionListener callback) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the attach flag has no effect and the XML root's layout params are
        // not applied; the popup sets its own width and height below.
        LinearLayout attachments_type = (LinearLayout) inflater.inflate(R.layout.attachment_type_selector, null, true);

        this.callback = callback;
        this.host = host;

        recentPhotos = attachments_type.findViewById(R.id.recent_photos);
        galleryButton = attachments_type.findViewById(R.id.gallery_button);
        audioButton = attachments_type.findViewById(R.id.audio_button);
        cameraButton = attachments_type.findViewById(R.id.camera_button);
        giphyButton = attachments_type.findViewById(R.id.giphy_button);
        closeButton = attachments_type.findViewById(R.id.close_button);
        sendToggle = attachments_type.findViewById(R.id.cancelSendToggle);
        sendButton = attachments_type.findViewById(R.id.send_button);
        sendText = attachments_type.findViewById(R.id.textSendText);

        galleryButton.setOnClickListener(new AttachmentOptionClickListener(AttachmentOptionClickListener.GALLERY));
        audioButton.setOnClickListener(new AttachmentOptionClickListener(AttachmentOptionClickListener.AUDIO));
        // Without a camera the button gets no click listener and its icon is tinted grey, so
        // tapping it does nothing.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            cameraButton.setOnClickListener(new AttachmentOptionClickListener(AttachmentOptionClickListener.CAMERA));
        } else {
            cameraButton.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.grey_50), PorterDuff.Mode.SRC_IN);
        }
        giphyButton.setOnClickListener(new AttachmentOptionClickListener(AttachmentOptionClickListener.GIF));
        closeButton.setOnClickListener(new DismissClickListener());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss only starts the exit animation; the broadcast goes out at once, not when
                // the animation ends.
                dismiss();
                Intent intent = new Intent("around.NEWCHAT");
                intent.putExtra("mediaarray", selectedMedia);
                AttachmentTypePopup.this.context.sendBroadcast(intent);
            }
        });

        recentPhotos.setListener(new RecentPhotoSelectionListener());
        // onTextResult turns send mode on and onTextAction turns it off; the string argument is
        // not used.
        recentPhotos.setSendButtonListener(new TextActionListener() {
            @Override
            public void onTextResult(String result) {
                setSendMode(true);
            }

            @Override
            public void onTextAction(String result) {
                setSendMode(false);
            }
        });

        super.setContentView(attachments_type);
        super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new BitmapDrawable());
        // Window animations are off because the content view runs its own reveal or slide on entry
        // and exit.
        super.setAnimationStyle(0);
        // The popup takes no keyboard input, so the platform may place it over the soft keyboard.
        super.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        super.setFocusable(true);
        super.setTouchable(true);

    }

    /**
     * Both call PopupWindow's own dismiss, bypassing the animated override; calling dismiss() from
     * an animation listener would instead start another exit animation.
     */
    public void dismissAfterReveal() {
        super.dismiss();
    }

    public void dismissAfterSlide() {
        super.dismiss();
    }

    /**
     * Scales a view from 0 to 1 about its top-centre over 300 ms with a mild overshoot; startDelay
     * becomes the start offset, so calls with growing delays play one after another.
     */
    public final void startEntryAnimation(View view, int startDelay) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0F));
        animationSet.setInterpolator(new OvershootInterpolator(1F));
        animationSet.setDuration(300);
        animationSet.setStartOffset(startDelay);
        view.startAnimation(animationSet);
    }

    /**
     * Returns the anchor's centre relative to the parent, from both screen positions. Example:
     * anchor at screen (100, 900) sized 80x40, parent at (0, 700), gives (140, 220). A null anchor
     * gives (0, 0).
     */
    public final Pair<Integer, Integer> computeRevealCenter(View anchor, View parent) {
        if(anchor == null) {
            return new Pair<Integer, Integer>(0, 0);
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] += anchor.getWidth() / 2;
        location[1] += anchor.getHeight() / 2;
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);

        int x = location[0] - parentLocation[0];
        int y = location[1] - parentLocation[1];
        return new Pair<Integer, Integer>(x, y);
    }

    @Override
    public void dismiss() {
        // On Lollipop and later the visible circle shrinks from a radius equal to the content's
        // larger side down to 0 over 300 ms; RevealDismissListener gets the animation's callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair<Integer, Integer> center = computeRevealCenter(anchorView, getContentView());
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(getContentView(), center.first, center.second, Math.max(getContentView().getWidth(), getContentView().getHeight()), 0);
            circularReveal.setDuration(300);
            circularReveal.addListener(new RevealDismissListener(this));
            circularReveal.start();
        } else {
            // Earlier versions slide the content down by its bottom edge over 300 ms. Example: top
            // 0 and height 600 move it 600 px; the listener then calls dismissAfterSlide.
            View contentView = getContentView();
            int top = contentView.getTop();
            int bottom = top + contentView.getHeight();
            Animation animation = new TranslateAnimation(0, 0, 0, bottom);
            animation.setDuration(300);
            animation.setAnimationListener(new PopupDismissAnimationListener(this));
            getContentView().startAnimation(animation);
        }
    }

    public interface AttachmentActionListener {}

    /**
     * The views are switched only when the mode actually changes, so repeated calls do not replay
     * the fade; sendMode is still assigned every time.
     */
    public void setSendMode(boolean enabled) {
        if(sendMode != enabled) {
            if(enabled) {
                // The send and close buttons are looked up inside the toggle; the send label fades
                // in with send and fades out with close.
                sendToggle.switchView(sendToggle.findViewById(R.id.send_button));

                UiHelper.fadeIn(sendText);
            } else {
                sendToggle.switchView(sendToggle.findViewById(R.id.close_button));

                UiHelper.fadeOut(sendText);
            }
        }
        sendMode = enabled;
    }

    public class RecentPhotoSelectionListener implements RecentPhotoViewRail.MediaSelectionListener {

        public RecentPhotoSelectionListener() {

        }

        @Override
        public void onMediaSelected(MediaData mediaData) {
            // The mediaData argument is not sent; the broadcast carries selectedMedia, the list
            // from the last onSelectionChanged, after the exit animation starts.
            dismiss();
            for(MediaData media : selectedMedia) {}
            Intent intent = new Intent("around.NEWCHAT");
            intent.putExtra("mediaarray", selectedMedia);
            context.sendBroadcast(intent);
        }

        @Override
        public void onSelectionChanged(ArrayList<MediaData> mediaList) {
            // Keeps the rail's list reference as the media that either send path broadcasts.
            selectedMedia = mediaList;

        }
    }

    public class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    public class AttachmentOptionClickListener implements View.OnClickListener {
        /**
         * Odd codes 1, 3, 5 and 7 go unchanged to the handler's openGallery for every option,
         * including audio, camera and GIF.
         */
        static final int GALLERY = 1;
        static final int AUDIO = 3;
        static final int CAMERA = 5;
        static final int GIF = 7;

        public final int action;

        public AttachmentOptionClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            // The exit animation starts before the handler runs; with a null callback a click only
            // closes the popup.
            dismiss();
            if(callback != null)
                ((ChatWindow.AttachmentActionHandler)callback).openGallery(action);
        }
    }
}

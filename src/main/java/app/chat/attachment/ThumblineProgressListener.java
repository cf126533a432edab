/*
 * Relays upload results to an audio thumbline. Numeric codes move the progress indicator. The
 * final URL triple shows the audio as available and forwards a loaded event to the thumbline's
 * upload listener, if one is set.
 */
package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.AroundChatAudioThumbline;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.callback.ResultListener;

public class ThumblineProgressListener implements ResultListener {

    public final AroundChatAudioThumbline thumbline;
    public final GroupChatData chatData;
    /**
     * The last code applied to the progress view; it starts at 0.
     */
    public int progress;


    public ThumblineProgressListener(AroundChatAudioThumbline thumbline, GroupChatData chatData) {

        this.thumbline = thumbline;
        this.chatData = chatData;
        progress = 0;
    }

    @Override
    public void onCode(int code) {

        // -1 reports a failed upload: the upload arrow comes back until a tap sends it again.
        if (code < 0) {
            thumbline.downloadView.showUploadArrow();
            return;
        }
        // Codes are percentages: a code of 40 sets the view to 0.4. A second 100 after 100 has
        // already been applied is skipped, so the full bar is set only once.
        if(code != 100 || progress != 100) {

            thumbline.downloadView.setProgressInternal(code/100f);
            progress = code;
        }
    }

    @Override
    public void onTriple(String finalUrl, String tempUrl, String liteLocal) {

        // The thumbline switches to its available state before the upload listener hears of the
        // load.
        thumbline.showAvailable();

        // The listener is optional; without it, only the view changes.
        if(thumbline.fileUploadListener != null) {

            thumbline.fileUploadListener.onGroupChatLoaded(chatData);
        }

    }
}

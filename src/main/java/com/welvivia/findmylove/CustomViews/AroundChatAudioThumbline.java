/*
 * Shows a chat audio item either as ready to play, with the time and item indications visible, or
 * as a download control, and switches between those states as a transfer runs. The child views
 * come from the inflated XML and are bound in onFinishInflate, so every other method assumes
 * inflation has finished. startDownload gives the url to MainServiceThread.downloadFile. On a real
 * file id it switches to the available state and passes the id to the job-completion listener.
 * loadMedia instead starts an upload through FeedMedia or ChatHelper and reports progress through
 * a ThumblineProgressListener built around this view.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MainServiceThread;

import com.google.firebase.storage.StorageReference;
import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.callback.TextListener;
import app.chat.attachment.ThumblineProgressListener;
import app.chat.send.ChatHelper;
import app.billing.FeedMedia;

public class AroundChatAudioThumbline extends LinearLayout {

    public TextView timeIndication;
    public ImageView itemIndication;

    public AroundDownloadView downloadView;
    /**
     * setDownloadClickListner sets this before it starts the download, and showAvailable clears
     * it. The retry click listener is attached only if the flag is still true once startDownload
     * returns.
     */
    public boolean downloadRequested = false;
    public GroupChatListener fileUploadListener = null;
    public TextCallback jobCompletionListener = null;

    public void showAvailable() {

        downloadView.setVisibility(GONE);
        timeIndication.setVisibility(VISIBLE);
        itemIndication.setVisibility(VISIBLE);
        downloadView.setOnClickListener(null);
        downloadRequested = false;

    }

    /**
     * This only swaps visibility. Unlike showAvailable, it leaves the click listener and
     * downloadRequested as they are.
     */
    public void showDownloading() {

        downloadView.setVisibility(VISIBLE);
        timeIndication.setVisibility(GONE);
        itemIndication.setVisibility(GONE);

    }

    public void startDownload(final String url) {
        downloadView.showProgress();
        // The result comes back through the TextListener, and the view keeps showing progress
        // until it does.
        MainServiceThread.downloadFile(getContext(), url, false, 0, 2, new TextListener() {
            @Override
            public void onText(String fileId) {
                // A failed download answers "null": the arrow comes back and a tap tries again.
                if (fileId.equals("null")) {
                    downloadView.showDownloadArrow();
                    return;
                }
                // A real file id means the audio is now local, so the download control is hidden
                // and its retry listener removed before the caller is given the id.
                AroundChatAudioThumbline.this.showAvailable();
                if (AroundChatAudioThumbline.this.jobCompletionListener != null)
                    AroundChatAudioThumbline.this.jobCompletionListener.onTextResult(fileId);
            }
        });

    }

    public void loadMedia(String url, StorageReference messageRef, GroupChatData data, DownloadUploadData fileUploadData) {

        ThumblineProgressListener thumblineProgressListener = new ThumblineProgressListener(this, data);
        // A negative progress in fileUploadData skips the progress display, but the upload is
        // started either way.
        if (fileUploadData != null && fileUploadData.progress >= 0) {
            downloadView.showProgress();
        }
        // An upload that FeedMedia already knows for this url goes to FeedMedia.uploadMedia with
        // the temp url and type from data. Any other url goes through ChatHelper, which also
        // receives fileUploadListener.
        if (FeedMedia.findUpload(url) != null) {
            FeedMedia.uploadMedia(getContext(), data.temp_url, data.type, url, messageRef, thumblineProgressListener);
        } else {
            ChatHelper.uploadChatMedia(getContext(), url, data, null, fileUploadListener, thumblineProgressListener);
        }
    }

    public AroundChatAudioThumbline(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The children are looked up here rather than in the constructor because they exist only
        // once the XML has been inflated. Until then the three fields are null.
        downloadView = (AroundDownloadView) findViewById(R.id.downloadView);
        timeIndication = (TextView) findViewById(R.id.timeIndication);
        itemIndication = (ImageView) findViewById(R.id.itemIndication);

    }

    public void setDownloadClickListner(final String url) {
        showDownloading();
        // startDownload replaces this arrow with the progress display straight away.
        downloadView.showDownloadArrow();

        // Until the file is there a tap retries the download; showAvailable ends that.
        downloadRequested = true;
        startDownload(url);
        // This is false only if the download callback already ran showAvailable before
        // startDownload returned.
        if (downloadRequested) {
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload(url);

                }
            });
        }


    }

    public void setLocallyAvailable(boolean isLocal) {

        if (isLocal == true) {
            showAvailable();
        } else {
            showDownloading();
        }

    }

    public void setOnFileUploadListener(GroupChatListener listener) {
        this.fileUploadListener = listener;
    }

    public void setOnJobCompletionListner(TextCallback listener) {
        this.jobCompletionListener = listener;
    }


}

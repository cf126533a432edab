/*
 * Handles taps on a media row's download view. While the view shows a download in progress, a tap
 * cancels it: the newest matching entry in FeedMedia.uploads is cancelled and removed, other
 * entries for the same url are dropped, and the view is reset. In any other state, the tap starts
 * a download through UiHelper.handleMediaDownload with no existing upload entry.
 */
package app.text;

import android.content.Context;
import android.view.View;

import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.CustomViews.AroundDownloadView;
import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.billing.FeedMedia;
import app.billing.UiHelper;
import app.callback.GroupChatListener;

public final class DownloadClickListener implements View.OnClickListener
{
    public final AroundDownloadView downloadView;
    public final String uploadUrl;
    public final Context context;
    public final StorageReference reference;
    public final GroupChatData chatData;
    public final GroupChatListener callback;

    public DownloadClickListener(
            AroundDownloadView downloadView,
            String uploadUrl,
            Context context,
            StorageReference reference,
            GroupChatData chatData,
            GroupChatListener callback
    )
    {
        this.downloadView = downloadView;
        this.uploadUrl = uploadUrl;
        this.context = context;
        this.reference = reference;
        this.chatData = chatData;
        this.callback = callback;
    }

    @Override
    public void onClick(View v)
    {
        if (downloadView.downloadState == AroundDownloadView.DownloadState.DOWNLOADING)
        {
            boolean uploadFound = false;
            // Scanning from the end finds the newest matching entry first and lets remove(index)
            // run without skipping elements.
            for (int index = FeedMedia.uploads.size() - 1; index >= 0; index--)
            {
                DownloadUploadData uploadData = FeedMedia.uploads.get(index);
                if (uploadData.uploadUrl.equals(uploadUrl))
                {
                    uploadFound = true;
                    // Only this first match has its task cancelled; later matches are only removed
                    // from the list.
                    uploadData.task.cancel();
                    FeedMedia.uploads.remove(index);
                    break;
                }
            }
            // The requests that joined the cancelled upload go with it, so a later tap starts a
            // new one.
            for (int index = FeedMedia.uploads.size() - 1; uploadFound && index >= 0; index--)
            {
                if (FeedMedia.uploads.get(index).uploadUrl.equals(uploadUrl))
                {
                    FeedMedia.uploads.remove(index);
                }
            }
            // With no matching entry, the view keeps its downloading state and the tap does
            // nothing more.
            if (uploadFound) downloadView.reset();
            return;
        }
        // null is passed where DownloadRunnable passes the upload entry it found.
        UiHelper.handleMediaDownload(
                context,
                uploadUrl,
                reference,
                chatData,
                null,
                downloadView,
                callback
        );
    }
}

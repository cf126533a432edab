/*
 * Links a download view to an existing upload entry when the task runs. It looks up the FeedMedia
 * entry for its url and, if one exists, passes it to UiHelper.handleMediaDownload along with the
 * reference, chat data, view and callback. If the entry is gone by then, nothing happens.
 */
package app.text;

import android.content.Context;

import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.CustomViews.AroundDownloadView;
import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.billing.FeedMedia;
import app.billing.UiHelper;
import app.callback.GroupChatListener;

public final class DownloadRunnable implements Runnable
{
    public final String uploadUrl;
    public final Context context;
    public final StorageReference reference;
    public final GroupChatData chatData;
    public final AroundDownloadView downloadView;
    public final GroupChatListener callback;

    public DownloadRunnable(
            String uploadUrl,
            Context context,
            StorageReference reference,
            GroupChatData chatData,
            AroundDownloadView downloadView,
            GroupChatListener callback
    )
    {
        this.uploadUrl = uploadUrl;
        this.context = context;
        this.reference = reference;
        this.chatData = chatData;
        this.downloadView = downloadView;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        DownloadUploadData uploadData = FeedMedia.findUpload(uploadUrl);
        // The lookup runs at run time, not at construction, so an entry removed in between, for
        // example by a cancel tap in DownloadClickListener, is skipped.
        if (uploadData != null)
        {
            UiHelper.handleMediaDownload(
                    context,
                    uploadUrl,
                    reference,
                    chatData,
                    uploadData,
                    downloadView,
                    callback
            );
        }
    }
}

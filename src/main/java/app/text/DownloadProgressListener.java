/*
 * Relays download progress codes to an AroundDownloadView and, on completion, tells the optional
 * callback that the chat changed. Codes 0 to 100 are percentages, drawn as a fraction from 0 to 1,
 * and lastProgress holds the last code drawn.
 */
package app.text;

import com.welvivia.findmylove.CustomViews.AroundDownloadView;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.callback.GroupChatListener;
import app.callback.ResultListener;

public final class DownloadProgressListener implements ResultListener
{
    public final GroupChatListener callback;
    public int lastProgress;
    public final GroupChatData chatData;
    public final AroundDownloadView downloadView;

    public DownloadProgressListener(
            GroupChatListener callback,
            GroupChatData chatData,
            AroundDownloadView downloadView
    )
    {
        this.callback = callback;
        this.chatData = chatData;
        this.downloadView = downloadView;
        this.lastProgress = 0;
    }

    @Override
    public void onCode(int result)
    {
        // -1 reports a failed upload: the idle arrow comes back, so a tap sends it again.
        if (result < 0)
        {
            downloadView.reset();
            return;
        }
        // A second 100 in a row is ignored, so the finished state is drawn once. Example: 50 draws
        // 0.5f, 100 draws 1.0f, and another 100 returns early.
        if (result == 100 && lastProgress == 100) return;
        downloadView.setProgressInternal(result / 100.0f);
        lastProgress = result;
    }

    @Override
    public void onTriple(String finalUrl, String tempUrl, String liteLocal)
    {
        // The three urls are not used; only chatData is passed to the callback.
        if (callback != null) callback.onGroupChatUpdated(chatData);
    }
}

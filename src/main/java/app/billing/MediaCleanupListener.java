/*
 * Dialog button handler that schedules deletion, through FeedMedia, of both the temporary and
 * final media URLs of the group chat given at construction, then dismisses the dialog whichever
 * button was pressed.
 */
package app.billing;

import android.content.Context;
import android.content.DialogInterface;

import com.welvivia.findmylove.DataTypes.GroupChatData;

public final class MediaCleanupListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final GroupChatData groupData;

    public MediaCleanupListener(final Context context, final GroupChatData groupData) {
        this.context = context;
        this.groupData = groupData;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        FeedMedia.scheduleDelete(context, groupData.temp_url);
        FeedMedia.scheduleDelete(context, groupData.final_url);
        dialogInterface.dismiss();
    }
}

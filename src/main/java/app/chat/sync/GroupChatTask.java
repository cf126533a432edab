/*
 * Bundles the listener, the parsed message and its snapshot for one incoming group message, so the
 * status callback can reach all three later. requestChatStatus sends a notification of kind 2 for
 * the message's sl. The notification targets chat_status, then the sender id, then the current
 * user's uid. It carries a GroupChatStatusCallback, which removes the message node once a result
 * arrives.
 */
package app.chat.sync;

import android.content.Context;

import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.UserHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

public class GroupChatTask
{
    public final GroupChatListener listener;
    public final GroupChatData data;
    public final DataSnapshot snapshot;

    public GroupChatTask(GroupChatListener listener, GroupChatData data, DataSnapshot snapshot)
    {
        this.listener = listener;
        this.data = data;
        this.snapshot = snapshot;
    }

    public void requestChatStatus()
    {
        Context context = listener.thread.getApplicationContext();
        // The path is built from MainServiceThread.currentUser, so a signed-in user must be set
        // before this runs.
        UserHelper.sendChatNotification(
                context,
                2,
                data.sl,
                FirebaseDatabase
                        .getInstance().getReference().child("chat_status").child(data.userid)
                        .child(MainServiceThread.currentUser.getUid()),
                new GroupChatStatusCallback(this)
        );
    }
}

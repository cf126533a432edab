package app.chat.sync;

import android.content.Context;

import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.UserHelper;
import e.f.d.o.c_2;
import e.f.d.o.h_2;

public class GroupChatTask
{
    public final GroupChatListener listener;
    public final GroupChatData data;
    public final c_2 snapshot;

    public GroupChatTask(GroupChatListener listener, GroupChatData data, c_2 snapshot)
    {
        this.listener = listener;
        this.data = data;
        this.snapshot = snapshot;
    }

    /**
     * Sends the status for this message to chat_status/<sender>/<current user>, and the callback
     * finishes the message on success.
     */
    public void requestChatStatus()
    {
        Context context = listener.thread.getApplicationContext();
        UserHelper.sendChatNotification(
                context,
                2,
                data.sl,
                h_2
                        .b().c().n("chat_status").n(data.userid)
                        .n(MainServiceThread.currentUser.G0()),
                new GroupChatStatusCallback(this)
        );
    }
}

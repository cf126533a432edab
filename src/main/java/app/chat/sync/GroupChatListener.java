/*
 * Stores incoming group chat messages that arrive as Firebase child-added events, using
 * MainServiceThread. Each snapshot is mapped to GroupChatData. A message from a blocked sender is
 * deleted and its sl recorded as last received, without being stored. Any other message is
 * stamped, its reply payload is stored, the chat count is incremented, and the row is then either
 * saved directly or queued by type. A GroupChatTask then posts a status notification whose
 * callback deletes the message node. All of this runs while holding the service thread's monitor.
 */
package app.chat.sync;

import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.ChatDataUtils;
import app.billing.UiHelper;
import app.billing.UserHelper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class GroupChatListener implements ChildEventListener
{
    public final MainServiceThread thread;

    public GroupChatListener(MainServiceThread thread)
    {
        this.thread = thread;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, final String previousChildKey)
    {
        final GroupChatData data = dataSnapshot.getValue(GroupChatData.class);
        // The task carries the data and snapshot that the status callback needs later to remove
        // the node.
        final GroupChatTask task = new GroupChatTask(this, data, dataSnapshot);

        // Serializes this handling with any other block synchronized on the same service thread
        // object.
        synchronized (thread)
        {
            if (UserHelper.isUserBlocked(thread.getApplicationContext(), data.userid))
            {
                // A blocked sender's message is dropped from the database, but its sl still
                // advances the last-received marker.
                dataSnapshot.getRef().removeValue();
                task.listener.thread.updateLastReceived(task.data.sl, task.data.userid);
                return;
            }
            // Every accepted message gets these same fixed sender and msgseen values.
            data.sender = 1;
            data.msgseen = 2;
            ChatReplayData replayData = ChatReplayData.getReplayDataFromJSONString(data.replay_data);
            // With no parseable reply payload, replay_id is set to 1; otherwise the id comes from
            // inserting the reply locally.
            if (replayData == null) data.replay_id = 1;
            else
            {
                data.chatReplay = replayData;
                data.replay_id = UiHelper.insertReplay(thread.getApplicationContext(), replayData);
            }
            ChatDataUtils.incrementChatCount(thread.getApplicationContext(), data.userid, false);
            switch (data.type)
            {
                // Type 0 and any type not listed here are saved at once with media_id 1; types 1,
                // 2, 3 and 5 go through queueChat instead, and their chatRow stays unset here.
                case 0:
                    data.media_id = 1;
                    data.chatRow = thread.saveChat(data);
                    break;
                case 1:
                case 2:
                case 3:
                case 5:
                    thread.queueChat(data, true, null);
                    break;
                default:
                    data.media_id = 1;
                    data.chatRow = thread.saveChat(data);
                    break;

            }
            // Requested only after the message is saved or queued, so the node is removed only
            // after local handling.
            task.requestChatStatus();
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey)
    {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot)
    {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey)
    {
    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {
    }
}

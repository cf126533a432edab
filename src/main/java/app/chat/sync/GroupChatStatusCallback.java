/*
 * Completes a GroupChatTask when its status notification returns a result: it deletes the original
 * message node and advances the sender's last-received marker to the message's sl. onTextAction
 * events are ignored.
 */
package app.chat.sync;

import app.callback.TextActionListener;

public class GroupChatStatusCallback implements TextActionListener
{
    public final GroupChatTask task;

    public GroupChatStatusCallback(GroupChatTask task)
    {
        this.task = task;
    }

    @Override
    public void onTextAction(String result) { }

    @Override
    public void onTextResult(String result)
    {
        task.snapshot.getRef().removeValue();
        task.listener.thread.updateLastReceived(task.data.sl, task.data.userid);
    }
}

package app.chat.sync;

import android.content.Context;
import android.content.Intent;

import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.UiHelper;
import app.billing.UserHelper;
import e.f.d.o.c_2;
import e.f.d.o.c_2$a;
import e.f.d.o.c_2$a$a;
import e.f.d.o.d_2;

public class ChatUpdateListener implements e.f.d.o.b
{
    public final MainServiceThread thread;

    public ChatUpdateListener(MainServiceThread thread)
    {
        this.thread = thread;
    }

    @Override
    public void d(c_2 dataSnapshot, String s)
    {
        b(dataSnapshot, s);
    }

    /**
     * Every child of the changed node is processed, so one event can update several chats.
     */
    @Override
    public void b(c_2 dataSnapshot, String s)
    {
        c_2$a$a children = new c_2$a$a((c_2$a) dataSnapshot.b());
        while (children.hasNext())
        {
            c_2 chatSnapshot = (c_2) children.next();
            // Throws NumberFormatException if numberType is missing or not an integer, which
            // aborts the rest of the loop.
            int record = Integer.parseInt(chatSnapshot.a("numberType").d().toString());
            // The timestamp is read but its value is discarded, so a missing timestamp still
            // throws here.
            chatSnapshot.a("timestamp").d().toString();
            String value = chatSnapshot.a("last_msg").d().toString();
            Context context = thread.getApplicationContext();
            // The user is the key of the outer snapshot, so every child in this loop is matched
            // against the same user.
            String user = dataSnapshot.c();
            long lastMsg = Long.parseLong(value);
            if (UserHelper.shouldSendReceipt(context, record))
            {
                UiHelper.updateChatSeen(context, lastMsg, record);
                // The open window is refreshed only when it shows this user's chat, and the null
                // check keeps equals off a null id.
                if (ChatWindow.currentChatUserId != null && ChatWindow.currentChatUserId.equals(user))
                {
                    ChatWindow.activeWindow.refreshMessages();
                    ChatWindow.chatView.o_2.b();
                }
                // The broadcast goes out once per child that passed the receipt check, not once
                // per event.
                Intent intent = new Intent();
                intent.setAction("CHAT_UPDATED");
                context.sendBroadcast(intent);
            }
            // Runs for every child, whether or not a receipt was sent.
            chatSnapshot.b.q();
        }
    }

    @Override
    public void e(c_2 dataSnapshot)
    {

    }

    @Override
    public void c(c_2 dataSnapshot, String s)
    {

    }

    @Override
    public void a(d_2 databaseError)
    {

    }
}

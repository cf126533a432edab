/*
 * Consumes per-chat update records from a Firebase Realtime Database listener. Each added or
 * changed child is taken as a user key whose own children are the update records. For each record
 * the code reads a type number and a last-message value and asks UserHelper whether a receipt
 * applies. If one does, it marks the chat seen, refreshes the open ChatWindow when that window
 * shows this user, and broadcasts CHAT_UPDATED. Every record is then deleted from the database, so
 * each update is handled once.
 */
package app.chat.sync;

import android.content.Context;
import android.content.Intent;

import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.UiHelper;
import app.billing.UserHelper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.Iterator;

public class ChatUpdateListener implements ChildEventListener
{
    public final MainServiceThread thread;

    public ChatUpdateListener(MainServiceThread thread)
    {
        this.thread = thread;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey)
    {
        // Added children are handled exactly like changed ones, so a node that already exists when
        // the listener attaches is processed too.
        onChildChanged(dataSnapshot, previousChildKey);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey)
    {
        Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
        while (children.hasNext())
        {
            DataSnapshot chatSnapshot = children.next();
            // numberType and last_msg must hold numeric values; parseInt and parseLong throw
            // NumberFormatException otherwise.
            int record = Integer.parseInt(chatSnapshot.child("numberType").getValue().toString());
            chatSnapshot.child("timestamp").getValue().toString();
            String value = chatSnapshot.child("last_msg").getValue().toString();
            Context context = thread.getApplicationContext();
            // The user id is the key of the outer snapshot, not of the record, so every record in
            // one event shares it.
            String user = dataSnapshot.getKey();
            long lastMsg = Long.parseLong(value);
            if (UserHelper.shouldSendReceipt(context, record))
            {
                UiHelper.updateChatSeen(context, lastMsg, record);
                // Only the window that currently shows this user is refreshed, found through
                // ChatWindow's static fields.
                if (ChatWindow.currentChatUserId != null && ChatWindow.currentChatUserId.equals(user))
                {
                    ChatWindow.activeWindow.refreshMessages();
                    ChatWindow.chatView.notifyDataSetChanged();
                }
                Intent intent = new Intent();
                intent.setAction("CHAT_UPDATED");
                context.sendBroadcast(intent);
            }
            // Removal runs outside the receipt check, so records that were not applied are cleared
            // too.
            chatSnapshot.getRef().removeValue();
        }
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

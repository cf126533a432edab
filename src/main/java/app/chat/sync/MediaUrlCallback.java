/*
 * Finishes storing a group media message once its media url is known, keeping state in a
 * MainServiceThread.GroupChatRequest. The url arrives in onText and is kept in state.chatText. For
 * an incoming message, the file at final_url is downloaded first. A media row is then inserted
 * with the local path, and the chat is saved with temp_url set to the media url and with final_url
 * set to the local path when the download succeeded. For an outgoing message nothing is
 * downloaded: the media row gets "null" as its local path and the chat is saved at once.
 */
package app.chat.sync;

import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.UiHelper;
import app.callback.TextListener;

public class MediaUrlCallback implements TextListener {

    public final MainServiceThread.GroupChatRequest state;

    public MediaUrlCallback(MainServiceThread.GroupChatRequest state)
    {
        this.state = state;
    }

    @Override
    public void onText(String mediaUrl)
    {
        state.chatText = mediaUrl;
        if (state.incoming)
        {
            // The chat is wrapped in a new GroupChatData before the asynchronous download, and the
            // inner callback builds another from it before editing.
            final GroupChatData data = new GroupChatData(state.chat);
            MainServiceThread.downloadFile(
                    state.thread.getApplicationContext(),
                    state.chat.final_url,
                    false,
                    0,
                    state.chat.type,
                    new TextListener()
                    {
                        @Override
                        public void onText(String localPath)
                        {
                            // state.userId is reused to hold the local path, replacing its earlier
                            // value; insertMedia and final_url read it from there.
                            state.userId = localPath;
                            GroupChatData savedChat = new GroupChatData(data);
                            savedChat.media_id = UiHelper.insertMedia(
                                    state.thread.getApplicationContext(),
                                    savedChat.final_url,
                                    state.userId,
                                    savedChat.temp_url,
                                    state.chatText,
                                    savedChat.mediaSize
                            );
                            // temp_url is replaced only after insertMedia has been given the
                            // previous temp_url.
                            savedChat.temp_url = state.chatText;
                            // a failed download ("null") keeps the remote url, so the row
                            // offers the download again
                            if (!localPath.equals("null")) savedChat.final_url = state.userId;
                            state.thread.saveChat(savedChat);
                        }
                    }
            );
        } else
        {
            final GroupChatData chatData = new GroupChatData(state.chat);
            // "null" as the local path marks that no file is stored locally, the same string a
            // failed download reports.
            chatData.media_id = UiHelper.insertMedia(
                    state.thread.getApplicationContext(),
                    chatData.final_url,
                    "null",
                    chatData.temp_url,
                    state.chatText,
                    chatData.mediaSize
            );
            chatData.temp_url = state.chatText;
            state.thread.saveChat(chatData);
        }
    }

}

/*
 * Serializable chat-list row with pin, hidden and queue values, plus a UserWholeData and a
 * GroupChatData that both start out empty.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListData implements Serializable
{
    public long rowId;
    public int chat_pinned;
    public int chat_hidden;
    public int msgQueue;
    public UserWholeData userData = new UserWholeData();
    public GroupChatData chatData = new GroupChatData();

    public JSONObject getJSONObject()
    {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is swallowed, so keys added before the failure stay and the object is
        // still returned; the chat part uses the reflective export in GroupChatData.
        try
        {
            jsonObject.put("rowId", rowId);
            jsonObject.put("chat_pinned", chat_pinned);
            jsonObject.put("chat_hidden", chat_hidden);
            jsonObject.put("msgQueue",msgQueue);
            jsonObject.put("userData", userData.getJSONObject());
            jsonObject.put("chatData", GroupChatData.getJSONObjectFromGroupChatData(chatData));
        }
        catch (JSONException e)
        {
        }
        return jsonObject;
    }
}

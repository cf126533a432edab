/*
 * Serializable chat message holding type, text, two media URLs, user id, serial number, times and
 * reply data. It offers a JSON export by reflection and constructors that copy a GroupChatData or
 * take the main message values.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class ChatData implements Serializable
{
    public int type;
    public String msg;
    public String temp_url;
    public String final_url;
    public String userid;
    public long sl;
    public long timestamp;
    public long mediaSize = 0;
    public long chatSchedule = 0;
    public long chatExpire = 0;
    public String replay_data;

    public static JSONObject getJSONObjectFromChatData(ChatData chatData)
    {
        JSONObject jsonObject = new JSONObject();
        // getClass() gives the runtime class, so a GroupChatData argument also exports its own
        // public fields. Fields holding null leave their keys out, because org.json put drops
        // null, and an exception ends the loop and returns the partly filled object.
        Field[] fields = chatData.getClass().getFields();
        try
        {
            for(Field field : fields)
                jsonObject.put(field.getName(),field.get(chatData));
        }
        catch (Exception e)
        {

        }

        return jsonObject;
    }

    public ChatData()
    {

    }

    public ChatData(GroupChatData groupChatData)
    {
        this.temp_url = groupChatData.temp_url;
        this.final_url = groupChatData.final_url;
        this.msg = groupChatData.msg;
        this.timestamp = groupChatData.timestamp;
        this.type = groupChatData.type;
        this.userid = groupChatData.userid;
        this.sl = groupChatData.sl;
        this.mediaSize = groupChatData.mediaSize;
        this.chatSchedule = groupChatData.chatSchedule;
        this.chatExpire = groupChatData.chatExpire;
        this.replay_data = groupChatData.replay_data;
    }

    public ChatData(int mediaSize,int _type, String _msg, String _temp_url, String _final_url, int sideChat, long time)
    {
        type = _type;
        msg = _msg;
        temp_url = _temp_url;
        final_url = _final_url;
        timestamp = time;
    }


}

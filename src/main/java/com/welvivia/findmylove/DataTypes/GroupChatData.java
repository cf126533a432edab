/*
 * A ChatData extended with group and delivery details: name, sender, seen flag, media id, row,
 * reply, and receive and seen times. It converts to and from JSONObject by reflection over public
 * fields, copies itself field by field, and builds a MediaData from its type, text and final URL.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatData extends ChatData implements Serializable
{
    public String name;
    public int sender;
    public int msgseen = 0;
    public long media_id = 0;
    public long chatRow;
    public ChatReplayData chatReplay;
    public long replay_id;
    public long chat_rece_time = 0;
    public long chat_seen_time = 0;

    public static GroupChatData getGroupChatDataFromJsonObject(JSONObject jsonObject)
    {
        GroupChatData groupChatData = new GroupChatData();
        Iterator<String> itr = jsonObject.keys();
        while(itr.hasNext())
        {
            String key = itr.next();
            Field field = null;
            try
            {
                // An unknown key leaves field null, so the set throws and is caught and the key is
                // skipped. Values that reflection cannot convert to the field type, such as a JSON
                // string for a long field, are skipped as well and the default stays.
                field = groupChatData.getClass().getField(key);
            } catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                field.set(groupChatData,jsonObject.get(key));
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

      return groupChatData;
    }

    public static JSONObject getJSONObjectFromGroupChatData(GroupChatData groupChatData)
    {
        JSONObject jsonObject = new JSONObject();
        // The ChatData export is merged in after this loop, so for keys found in both, its value
        // is the one written last. Any exception ends the work and returns the partly built
        // object.
        Field[] fields = GroupChatData.class.getFields();
        try
        {
            for(Field field : fields)
                jsonObject.put(field.getName(), field.get(groupChatData));

            JSONObject superData = ChatData.getJSONObjectFromChatData(groupChatData);
            Iterator<String> itr = superData.keys();
            while(itr.hasNext())
            {
                String key = itr.next();
                jsonObject.put(key,superData.get(key));
            }
        }
        catch (Exception e)
        {

        }

        return jsonObject;
    }
    public MediaData getMediaData()
    {
        // Maps type to type, msg to text and final_url to uri.
        MediaData mediaData = new MediaData();
        mediaData.type = this.type;
        mediaData.text = this.msg;
        mediaData.uri = this.final_url;

        return mediaData;
    }

    public GroupChatData()
    {

    }

    public GroupChatData(GroupChatData groupChatData)
    {
        // super copies the ChatData fields, and chatReplay is shared with the source rather than
        // cloned.
        super(groupChatData);
        this.name = groupChatData.name;
        this.sender = groupChatData.sender;
        this.msgseen = groupChatData.msgseen;
        this.media_id = groupChatData.media_id;
        this.chatRow = groupChatData.chatRow;
        this.chatReplay = groupChatData.chatReplay;
        this.chat_rece_time = groupChatData.chat_rece_time;
        this.chat_seen_time = groupChatData.chat_seen_time;
        this.replay_id = groupChatData.replay_id;
    }

    public GroupChatData(int mediaSize,int _type, String _msg, String _temp_url, String _final_url, int sideChat, long time)
    {
        super(mediaSize, _type, _msg, _temp_url, _final_url, sideChat, time);
    }
}

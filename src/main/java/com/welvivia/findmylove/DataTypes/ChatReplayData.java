/*
 * Serializable data for a replied-to message, with two string forms: JSON text built by reflection
 * over its public fields, and Base64 text of Java serialization. getJSONStringFromReplayData pairs
 * with getReplayDataFromJSONString, and getSerialisedReplayData pairs with
 * getReplayDataFromString. Each reader treats null and the literal string "null" as no data and
 * returns null.
 */
package com.welvivia.findmylove.DataTypes;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatReplayData implements Serializable
{
    public String contentUri;
    public String description;
    /**
     * content_sl starts at -1 and content_ID at the string "null" until they are set.
     */
    public long content_sl=-1;
    public String content_ID="null";
    public int type;
    public String userName;
    public String userID;

    public static String getJSONStringFromReplayData(ChatReplayData replayData)
    {
        if(replayData == null)
            return null;

        JSONObject jsonObject = new JSONObject();
        // Fields holding null are left out of the JSON; an exception stops the loop and returns
        // what was added so far.
        Field[] fields = replayData.getClass().getFields();
        try
        {
            for(Field field : fields)
                jsonObject.put(field.getName(), field.get(replayData));
        }
        catch (Exception e)
        {

        }

        return jsonObject.toString();
    }

    public static ChatReplayData getReplayDataFromJSONString(String replayDataString)
    {
     if(replayDataString!=null && !replayDataString.equals("null"))
     {
         JSONObject jsonObject = null;
         try
         {
             jsonObject = new JSONObject(replayDataString);
         } catch (JSONException e)
         {
             e.printStackTrace();
         }

         ChatReplayData replayData = null;
         // Malformed JSON leaves jsonObject null, so no instance is built and null is returned.
         if(jsonObject !=null)
         {
             try
             {
                 // A fresh instance is filled key by key. A key with no matching public field
                 // leaves field null, so the set throws and is caught, and a value that reflection
                 // cannot convert is skipped the same way. For example, {"type":2,"extra":1} gives
                 // type 2 and ignores extra.
                 replayData = ChatReplayData.class.newInstance();
             } catch (IllegalAccessException e)
             {
                 e.printStackTrace();
             } catch (InstantiationException e)
             {
                 e.printStackTrace();
             }

             Iterator<String> keys = jsonObject.keys();
             while(keys.hasNext())
             {
                 String key = keys.next();
                 Field field = null;

                 try
                 {
                    field = replayData.getClass().getField(key);
                 }
                 catch (NoSuchFieldException e)
                 {
                     e.printStackTrace();
                 }
                 catch (Exception e)
                 {
                     e.printStackTrace();
                 }

                 try
                 {
                   field.set(replayData, jsonObject.get(key));
                 } catch (IllegalAccessException e)
                 {
                     e.printStackTrace();
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 catch (Exception e)
                 {
                     e.printStackTrace();
                 }
             }
         }
         return replayData;
     }
        return null;
    }

    public static ChatReplayData getReplayDataFromString(String replay_data)
    {
        if(replay_data != null && !replay_data.equals("null"))
        {
            // These Base64 flags match the ones getSerialisedReplayData encodes with.
            byte[] data = Base64.decode(replay_data, Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream objectIn = null;
            Object replayObject = null;
            try
            {
                objectIn = new ObjectInputStream(bis)
                {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // Any class descriptor whose name is not ChatReplayData's is rejected with
                        // InvalidClassException before that class is resolved.
                        if (!ChatReplayData.class.getName().equals(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                        return super.resolveClass(desc);
                    }
                };
                replayObject = objectIn.readObject();
            }
            catch (Exception e)
            {

            }
            // Any read failure leaves replayObject null, so null is returned.
            return (ChatReplayData)replayObject;
        }
        return null;
    }

    public static String getSerialisedReplayData(ChatReplayData chatReplayData)
    {
        if(chatReplayData == null)
            return null;

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = null;
        byte[] data = null;
        try {
            // The whole object is written with Java serialization, and an IOException returns
            // null.
            objectOut = new ObjectOutputStream(bout);
            objectOut.writeObject(chatReplayData);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        data = bout.toByteArray();

        return data != null ? Base64.encodeToString(data , Base64.DEFAULT) : null;
    }
}

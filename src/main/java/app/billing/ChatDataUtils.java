/*
 * Static helpers over the chat_data table and two per-user caches kept in the app config.
 * queryChats and cursorToChatData work as a pair: the query joins each chat to its media_info and
 * replay_data rows and aliases the chat rowid. The converter then turns one cursor row into a
 * GroupChatData. Chat counts and privacy warnings load lazily into static maps on first read, and
 * chat counts are written back whole after each change. deleteChat first offers to remove media
 * files no other chat uses, then deletes the chat's rows.
 */
package app.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;

import com.welvivia.findmylove.DataTypes.ChatCountData;
import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.R;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChatDataUtils {

    /**
     * Null until the first getChatCount call; after that call it is never null again.
     */
    public static HashMap<String, ChatCountData> chatCountCache;
    public static HashMap<String,Boolean> privacyWarningCache;

    /**
     * flags selects chat types bit by bit: 1 gives type 1, 2 gives 2, 4 gives 3 and 8 gives 5, so
     * flags 5 yields IN(1,3). Rows come back oldest first. rowID carries chat_data's own rowid,
     * which SELECT * does not include.
     */
    public static Cursor queryChats(Context context, String userID, int flags){
        SQLiteDatabase database = UiHelper.getDatabaseHelper(context).getReadableDatabase();
        // each flag bit adds one chat type to the IN(...) list
        String chatTypes = "IN(";
        if((flags & 1) == 1){
            chatTypes = appendInClause(chatTypes,1);
        }
        if((flags & 2) == 2){
            chatTypes = appendInClause(chatTypes,2);
        }
        if((flags & 4) == 4){
            chatTypes = appendInClause(chatTypes,3);
        }
        if((flags & 8) == 8){
            chatTypes = appendInClause(chatTypes,5);
        }
        chatTypes = chatTypes + ")";
        // The LEFT JOINs keep chats whose media or reply row is missing; the type list holds only
        // fixed digits, so userID is the one bound argument.
        return database.rawQuery("SELECT *,chat_data.rowid AS rowID FROM chat_data"+
                " LEFT JOIN media_info ON chat_data.chat_media_id = media_info.rowid"+
                " LEFT JOIN replay_data ON chat_data.chat_replay_id = replay_data.rowid"+
                " WHERE chat_data.chat_id =? AND chat_data.chat_type "+chatTypes+"  ORDER BY chat_timestamp",new String[]{userID});
    }

    /**
     * Adds a comma only when the text ends in a digit, meaning after a previous type. So IN( plus
     * 1 gives IN(1, and adding 3 then gives IN(1,3.
     */
    public static String appendInClause(String chatTypes, int type) {
        if(Character.isDigit(chatTypes.charAt(chatTypes.length()-1))){
            chatTypes = chatTypes + ",";
        }
        chatTypes = chatTypes + String.valueOf(type);
        return chatTypes;
    }

    /**
     * Loads the stored map only on the first call; if nothing is stored it starts an empty map and
     * returns null. Unknown users also give null, so callers must handle null.
     */
    public static ChatCountData getChatCount(final String userId){
        if(chatCountCache==null){
            Type type = TypeToken.getParameterized(HashMap.class,String.class,ChatCountData.class).getType();
            chatCountCache = UiHelper.getAppConfig().get("PREF_CHAT_COUNT_SET",type);

        }
        if(chatCountCache == null){
            chatCountCache = new HashMap<>();
            return null;
        } else {
            if (chatCountCache.get(userId) == null){
                return null;
            }
        }
        return chatCountCache.get(userId);
    }

    /**
     * Same lazy load as getChatCount, read from PREF_CHAT_PRIVACY_WARNING_SET; returns null when
     * no map or no entry exists.
     */
    public static Boolean getPrivacyWarning(final String userId){
        if(privacyWarningCache==null){
            Type type = TypeToken.getParameterized(HashMap.class,String.class,Boolean.class).getType();
            privacyWarningCache = UiHelper.getAppConfig().get("PREF_CHAT_PRIVACY_WARNING_SET",type);
        }
        if(privacyWarningCache == null){
            privacyWarningCache = new HashMap<>();
            return null;
        } else {
            if (privacyWarningCache.get(userId) == null){
                return null;
            }
        }
        return privacyWarningCache.get(userId);
    }

    /**
     * A missing count starts from a fresh ChatCountData; mine chooses whether send or received
     * goes up by one before the map is saved.
     */
    public static void incrementChatCount(Context context,String userid,boolean mine){

        ChatCountData countData = getChatCount(userid);
        if(countData == null){
            countData = new ChatCountData();
        }

        if(mine){
            countData.send++;
        } else {
            countData.received++;
        }

        saveChatCount(userid,countData);
    }

    /**
     * Calling getChatCount first guarantees the cache map exists, so the put cannot hit null; the
     * whole map is stored again under the same key each time.
     */
    public static void saveChatCount(String userId, ChatCountData count){
        if(chatCountCache==null){
            getChatCount(userId);
        }
        chatCountCache.put(userId,count);
        AppConfig appConfig = UiHelper.getAppConfig();
        appConfig.put("PREF_CHAT_COUNT_SET",chatCountCache);
    }

    /**
     * filterColumn is placed into the SQL text as a chat_data column name, while filter is bound.
     * One dialog is shown for each matching chat row whose media no other chat still needs. send
     * sets how many references are allowed: with send false the chat being deleted counts itself,
     * so the limit is one.
     */
    public static void promptMediaRemoval(Context context,String filterColumn,String filter,boolean send){
        SQLiteDatabase database = UiHelper.getDatabaseHelper(context).getReadableDatabase();
        Cursor mediaCursor = database.rawQuery("SELECT * FROM chat_data" +
                " INNER JOIN media_info" +
                " ON chat_data.chat_media_id = media_info.rowid" +
                " WHERE chat_data."+filterColumn+" =? ", new String[]{filter});
        while (mediaCursor.moveToNext()){
            GroupChatData groupChatData = new GroupChatData();
            groupChatData.final_url = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("media_local_uri"));
            groupChatData.temp_url = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("media_lite_local"));
            groupChatData.media_id = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow("chat_media_id"));

            boolean used;

            // media id 1 is the placeholder row, which is never offered for removal
            if(groupChatData.media_id == 1){
                used = true;
            } else {
                String selection = "chat_media_id=?";
                String args[] = new String[]{String.valueOf(groupChatData.media_id)};
                Cursor cursor = UiHelper.getDatabaseHelper(context).getReadableDatabase().query("chat_data", null, selection, args, null, null, null);

                int usageCount;
                if(send){
                    usageCount = 0;
                } else {
                    usageCount = 1;
                }
                // Example: media 7 used by two chats with send false gives 2 > 1, so it is kept;
                // used by one chat gives 1 > 1 false, so the dialog is offered.
                if(cursor.getCount()>usageCount){
                    used = true;
                } else {
                    used = false;
                }
                cursor.close();
            }

            if(!used){
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Remove media?");
                alertDialogBuilder.setMessage("Do you really want to remove this media from your storage?");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // MediaCleanupListener receives the local paths and media id captured above, so it
                // can act after the chat rows are gone.
                alertDialogBuilder.setPositiveButton(R.string.delete, new MediaCleanupListener(context,groupChatData));

                alertDialogBuilder.create().show();

            }
        }
        mediaCursor.close();
    }

    /**
     * The prompt runs while the chat rows still exist, so usage counts include them. Dialogs do
     * not block, so the rows are deleted before the user answers. Returns the number of rows
     * deleted.
     */
    public static long deleteChat(Context context,String userID){
        promptMediaRemoval(context,"chat_id", userID,false);
        SQLiteDatabase database = UiHelper.getDatabaseHelper(context).getWritableDatabase();
        return database.delete("chat_data","chat_id=?",new String[]{userID});
    }

    /**
     * Reads the current row of a cursor shaped like the output of queryChats.
     */
    public static GroupChatData cursorToChatData(Cursor cursor,boolean needGroupName){
        GroupChatData data = new GroupChatData();
        // rowID exists only when the query aliased it; otherwise the exception is ignored and
        // chatRow keeps its initial value.
        try{
            data.chatRow = cursor.getLong(cursor.getColumnIndexOrThrow("rowID"));
        } catch (IllegalArgumentException ignore){}
        data.sl = cursor.getLong(cursor.getColumnIndexOrThrow("chat_sl_no"));
        data.userid = cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
        data.sender = cursor.getInt(cursor.getColumnIndexOrThrow("sender"));
        // For sender 0 the serial number is replaced by the local rowid read above.
        if(data.sender == 0){
            data.sl = data.chatRow;
        }
        data.type = cursor.getInt(cursor.getColumnIndexOrThrow("chat_type"));
        data.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("chat_timestamp"));
        data.chat_rece_time = cursor.getLong(cursor.getColumnIndexOrThrow("chat_rece_times"));
        data.chat_seen_time = cursor.getLong(cursor.getColumnIndexOrThrow("chat_seen_time"));
        data.msg = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        data.msgseen = cursor.getInt(cursor.getColumnIndexOrThrow("chat_ifseen"));
        data.chatExpire = cursor.getLong(cursor.getColumnIndexOrThrow("chat_expire"));
        data.chatSchedule = cursor.getLong(cursor.getColumnIndexOrThrow("chat_schedule"));
        data.mediaSize = cursor.getLong(cursor.getColumnIndexOrThrow("media_size"));
        data.final_url = cursor.getString(cursor.getColumnIndexOrThrow("media_local_uri"));
        // The placeholder media row stores the text null, so that string is treated like a missing
        // local path and the global URI is used.
        if(data.final_url == null || data.final_url.equals("null")){
            data.final_url = cursor.getString(cursor.getColumnIndexOrThrow("media_global_uri"));
        }
        data.media_id = cursor.getInt(cursor.getColumnIndexOrThrow("chat_media_id"));
        data.temp_url = cursor.getString(cursor.getColumnIndexOrThrow("media_lite_local"));
        try{
            data.replay_id = cursor.getLong(cursor.getColumnIndexOrThrow("chat_replay_id"));
            // Row 1 is the reply placeholder. Throwing sends control to the catch, which leaves
            // chatReplay null; a cursor without reply columns ends the same way.
            if(data.replay_id==1L){
                throw new IllegalArgumentException();
            }
            data.chatReplay = new ChatReplayData();
            data.chatReplay.type = cursor.getInt(cursor.getColumnIndexOrThrow("replay_type"));
            data.chatReplay.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            data.chatReplay.userName = cursor.getString(cursor.getColumnIndexOrThrow("replay_username"));
            data.chatReplay.userID = cursor.getString(cursor.getColumnIndexOrThrow("replay_userid"));
            data.chatReplay.content_ID = cursor.getString(cursor.getColumnIndexOrThrow("content_id"));
            data.chatReplay.content_sl = cursor.getLong(cursor.getColumnIndexOrThrow("content_sl"));
            data.chatReplay.contentUri = cursor.getString(cursor.getColumnIndexOrThrow("content_uri"));
        } catch (IllegalArgumentException ignore){
            data.chatReplay = null;
        }
        // name comes from whatever column the caller's query supplies; any failure to read it is
        // ignored and leaves name unset.
        if(needGroupName){
            try{
                data.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            } catch (Exception ignore){
                //fail silently
            }
        }
        return data;
    }

}

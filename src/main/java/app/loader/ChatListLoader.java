/*
 * Loads the chat list off the main thread from the local SQLite store. One grouped query gives a
 * row per chat_id with its count of pending messages, and each row is then rebuilt from that
 * chat's newest message and its joined user. Chats whose user row is missing start a follow
 * request for that user and are left out. The rest are sorted by newest-message timestamp, oldest
 * first.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvivia.findmylove.DataTypes.ChatListData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.ChatDataUtils;
import app.billing.RestartCallback;
import app.billing.UiHelper;
import app.billing.UserHelper;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatListLoader
	extends AsyncTaskLoader<List<ChatListData>>
{

	public ChatListLoader(Context context, boolean unused) {
		super(context);
	}

	@Override public List<ChatListData> loadInBackground()
	{
		List<ChatListData> list = new ArrayList<>();
		UiHelper.getDatabaseHelper(getContext()).getReadableDatabase();
		SQLiteDatabase db = UiHelper.getDatabaseHelper(getContext()).getReadableDatabase();
		// msgpendingqueue counts, per chat_id group, the rows with chat_ifseen 2 and sender 1; a
		// chat with three such rows gives 3, which readChatListData reads.
		String query = "SELECT count(case WHEN (chat_data.chat_ifseen =2 " +
				"AND chat_data.sender =1) then 1 else null end) as msgpendingqueue,* FROM chat_data " +
				"LEFT JOIN user_data ON chat_data.chat_id = user_data.userid " +
				"LEFT JOIN media_info ON chat_data.chat_media_id = media_info.rowid " +
				"GROUP BY chat_id ORDER BY chat_data.chat_timestamp";
		Cursor cursor = db.rawQuery(query, null);
		while (cursor.moveToNext()) {
			Context context = getContext();
			ChatListData data = readChatListData(context, cursor);
			// A null result means the user row was missing and a follow request has already been
			// sent.
			if (data != null) {
				list.add(data);
			}
		}
		cursor.close();
		// each row now carries its chat's newest message, so the chats are ordered by that
		list.sort((a, b) -> Long.compare(a.chatData.timestamp, b.chatData.timestamp));
		return list;
	}

	private static ChatListData readChatListData(Context context, Cursor cursor) {
		ChatListData data = new ChatListData();
		data.chatData = ChatDataUtils.cursorToChatData(cursor, false);
		// SQLite gives a group's bare columns from its first row: read the chat's newest message
		Cursor newest = UiHelper.getDatabaseHelper(context).getReadableDatabase().rawQuery(
				"SELECT * FROM chat_data LEFT JOIN media_info ON chat_data.chat_media_id = media_info.rowid " +
				"WHERE chat_id =? ORDER BY chat_timestamp DESC LIMIT 1", new String[]{data.chatData.userid});
		if (newest.moveToFirst()) {
			data.chatData = ChatDataUtils.cursorToChatData(newest, false);
		}
		newest.close();
		try {
			data.userData = UserHelper.cursorToUser(cursor);
			// With no matching user_data row the LEFT JOIN leaves user_id null, which is handled
			// like a parse failure.
			if (data.userData.user_id == null) {
				throw new IllegalArgumentException();
			}
		} catch (IllegalArgumentException exc) {
			MainServiceThread.followUser(context, data.chatData.userid, null, new RestartCallback(context));
			return null;
		}
		// These come from the grouped cursor, not the newest-message cursor, which has no
		// msgpendingqueue column.
		data.msgQueue = cursor.getInt(cursor.getColumnIndexOrThrow("msgpendingqueue"));
		data.chat_pinned = cursor.getInt(cursor.getColumnIndexOrThrow("chat_pinned"));
		data.chat_hidden = cursor.getInt(cursor.getColumnIndexOrThrow("chat_hidden"));
		return data;
	}

}

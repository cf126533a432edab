/*
 * Reads, writes and deletes rows of the local SQLite match table. As a loader it returns, for one
 * match type, the matches joined to their user data in timestamp order, plus the highest match
 * percent. readMatch turns one joined row into a MatchData. When the user row is missing, it
 * requests that user instead and refreshes the matching screen once the request answers.
 * deleteMatch removes a user's match of one type. When no match of another type names that user,
 * it also removes that user's chats and user row.
 */
package app.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvivia.findmylove.DataTypes.ChatCountData;
import com.welvivia.findmylove.DataTypes.MatchData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.ChatDataUtils;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.TextCallback;
import app.dashboard.MatchDashboardFragment;
import app.dashboard.SecretCrushFragment;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchLoader
	extends AsyncTaskLoader<HashMap<String, Object>>
{

	/**
	 * Match type filtered on, used as the only WHERE argument of the load query.
	 */
	public int matchType;

	public MatchLoader(Context context, int type) {
		super(context);
		matchType = type;
	}

	@Override public HashMap<String, Object> loadInBackground()
	{
		List<MatchData> list = new ArrayList<>();
		// Starts at -1, so an empty result reports -1; rows with 40 and 75 percent report 75.
		int topMatch = -1;
		SQLiteDatabase db = UiHelper.getDatabaseHelper(getContext()).getReadableDatabase();
		String sqlString = new StringBuilder()
				.append("SELECT * FROM match_table LEFT JOIN user_data ON match_table.match_userid = user_data.userid ")
				.append("WHERE match_type =?  ")
				.append("ORDER BY match_table.match_timestamp")
				.toString();
		Cursor cursor = db.rawQuery(sqlString, new String[]{String.valueOf(matchType)});
		while (cursor.moveToNext()) {
			Context context = getContext();
			MatchData data = readMatch(context, cursor);
			if (data != null) {
				topMatch = Math.max(data.matchPercent, topMatch);
				list.add(data);
			}
		}
		cursor.close();
		HashMap<String, Object> map = new HashMap<>();
		// Callers read the List<MatchData> under "data" and the Integer under "topMatch" and must
		// cast them.
		map.put("data", list);
		map.put("topMatch", topMatch);
		return map;
	}

	public static MatchData readMatch(Context context, Cursor cursor) {
		MatchData data = new MatchData();
		// The match columns are read first so userId is set for the follow request if user parsing
		// fails.
		data.userId = cursor.getString(cursor.getColumnIndexOrThrow("match_userid"));
		data.matchPercent = cursor.getInt(cursor.getColumnIndexOrThrow("match_percent"));
		data.matchTime = cursor.getLong(cursor.getColumnIndexOrThrow("match_timestamp"));
		data.matchType = cursor.getInt(cursor.getColumnIndexOrThrow("match_type"));
		try {
			data.userData = UserHelper.cursorToUser(cursor);
			if (data.userData.user_id == null) {
				throw new IllegalArgumentException();
			}
			return data;
		} catch (IllegalArgumentException exc) {
			// Runs when the follow request answers: type 1 refreshes the secret crush screen,
			// every other type the match dashboard.
			MainServiceThread.followUser(context, data.userId, null, new TextCallback() {
				@Override public void onTextResult(String requestId) {
					if (data.matchType == 1) {
						SecretCrushFragment.sendSecretCrushUpdate(context);
					} else {
						MatchDashboardFragment.notifyMatchUpdated(context);
					}
				}
			});
		}
		return null;
	}

	public static void upsertMatch(Context context, MatchData match) {
		SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getReadableDatabase();
		String selection = "match_userid =? AND match_type =?";
		String[] selectors = {match.userId, String.valueOf(match.matchType)};
		Cursor cursor = db.query("match_table", null, selection, selectors, null, null, null, null);
		// Updates only when exactly one row has this user and type; none, or two or more, lead to
		// an insert.
		if (cursor.getCount() == 1 && cursor.moveToNext()) {
			saveMatch(context, match, false);
		} else {
			saveMatch(context, match, true);
		}
		cursor.close();
	}

	public static void saveMatch(Context context, MatchData match, boolean isNew) {
		SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("match_userid", match.userId);
		values.put("match_timestamp", match.matchTime);
		values.put("match_percent", match.matchPercent);
		values.put("match_type", match.matchType);
		// Both branches write the same four columns; the update touches every row with this user
		// and type.
		if (isNew == false) {
			String selection = "match_userid =? AND match_type =? ";
			db.update("match_table", values, selection, new String[]{match.userId, String.valueOf(match.matchType)});
		} else {
			db.insert("match_table", null, values);
		}
	}

	public static void deleteMatchesOfType(Context context, int type) {
		SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getReadableDatabase();
		String selection = "match_type =? ";
		Cursor cursor = db.query("match_table", null, selection, new String[]{String.valueOf(type)}, null, null, null);
		// deleteMatch runs once per row of the type, so each user's chats and user row are handled
		// as deleteMatch decides.
		while (cursor.moveToNext()) {
			String userId = cursor.getString(cursor.getColumnIndexOrThrow("match_userid"));
			deleteMatch(context, userId, type);
		}
		cursor.close();
	}

	public static void deleteMatch(Context context, String userId, int type) {
		List<MatchData> list = new ArrayList<>();
		SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getReadableDatabase();
		String sqlString = new StringBuilder()
				.append("SELECT * FROM match_table LEFT JOIN user_data ON match_table.match_userid = user_data.userid ")
				.append("WHERE match_userid =?  ")
				.append("ORDER BY match_table.match_timestamp")
				.toString();
		Cursor cursor = db.rawQuery(sqlString, new String[]{userId});
		// No match of any type exists for this user, so there is nothing to delete.
		if (cursor.getCount() < 1) {
			cursor.close();
			return;
		}

		boolean referencedElsewhere = false;
		while (cursor.moveToNext()) {
			MatchData data = readMatch(context, cursor);
			// Rows whose user is missing come back null and so never mark the user as referenced
			// by another type.
			if (data != null) {
				if (type != data.matchType) {
					referencedElsewhere = true;
				}
				list.add(data);
			}
		}
		db = UiHelper.getDatabaseHelper(context).getReadableDatabase();
		if (referencedElsewhere == false) {
			// These subqueries need the match row that is only removed below, so the match_table
			// delete has to stay last.
			String chatSelection = "chat_data.chat_id IN (SELECT distinct match_userid FROM match_table where match_userid =? AND match_type =? )";
			db.delete("chat_data", chatSelection, new String[]{userId, String.valueOf(type)});
			db.execSQL("DELETE FROM user_data WHERE user_data.userid IN (SELECT distinct match_userid FROM match_table where match_userid =? AND match_type =? )", new String[]{userId, String.valueOf(type)});
			// A fresh ChatCountData is saved as this user's chat count.
			ChatDataUtils.saveChatCount(userId, new ChatCountData());
		}
		db.delete("match_table", "match_userid =? AND match_type =? ", new String[]{userId, String.valueOf(type)});
		// Removing a type 1 match also resets the stored secret crush found time to 0.
		if (type == 1) {
			PrefsHelper.putLong2(context, "PREF_SECRET_CRUSH_FOUND_TIME", 0L);
		}
		cursor.close();
	}

}

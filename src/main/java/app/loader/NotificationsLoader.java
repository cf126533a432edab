/*
 * Loads the notification list in the background from SQLite, one entry per group of notifications
 * sharing a local date-time and a type, with the group's size. Each group is joined to the user it
 * names. When that user row is missing, a follow request starts with a NotificationBroadcaster and
 * the group is left out.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvivia.findmylove.DataTypes.NotificationData;
import com.welvivia.findmylove.DataTypes.NotificationsListData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.NotificationBroadcaster;
import app.billing.UiHelper;
import app.billing.UserHelper;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

public class NotificationsLoader
	extends AsyncTaskLoader<List<NotificationsListData>>
{

	public NotificationsLoader(Context context) {
		super(context);
	}

	@Override public List<NotificationsListData> loadInBackground()
	{
		List<NotificationsListData> list = new ArrayList<>();
		SQLiteDatabase db = UiHelper.getDatabaseHelper(getContext()).getReadableDatabase();
		// 'unixepoch' reads the timestamp as seconds and 'localtime' shifts it to the device zone.
		// Two notifications of one type in the same second form one group with notificationqueue
		// 2. The text format sorts newest first under DESC.
		String query = "SELECT count(*) as notificationqueue,DATETIME(notification_timestamp, 'unixepoch', 'localtime') as " +
				"notificationdate, * FROM notification_table " +
				"LEFT JOIN user_data ON notification_table.notification_userid = user_data.userid " +
				"GROUP BY notificationdate, notification_type ORDER BY notificationdate DESC";
		Cursor cursor = db.rawQuery(query, null);
		while (cursor.moveToNext()) {
			NotificationsListData data = readListData(getContext(), cursor);
			if (data != null) {
				list.add(data);
			}
		}
		cursor.close();
		return list;
	}

	private static NotificationsListData readListData(Context context, Cursor cursor) {
		NotificationsListData data = new NotificationsListData();
		NotificationData notification = new NotificationData();
		notification.userId = cursor.getString(cursor.getColumnIndexOrThrow("notification_userid"));
		notification.type = cursor.getInt(cursor.getColumnIndexOrThrow("notification_type"));
		notification.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("notification_timestamp"));
		data.notificationData = notification;
		try {
			data.userData = UserHelper.cursorToUser(cursor);
			// A missing user_data row leaves user_id null through the LEFT JOIN.
			if (data.userData.user_id == null) {
				throw new IllegalArgumentException();
			}
		} catch (IllegalArgumentException exc) {
			MainServiceThread.followUser(context, data.notificationData.userId, null, new NotificationBroadcaster(context));
			return null;
		}
		// Number of notifications in this group.
		data.queue = cursor.getInt(cursor.getColumnIndexOrThrow("notificationqueue"));
		return data;
	}

}

/*
 * Callback for a group chat's data, on first load and on later updates.
 */
package app.callback;

import com.welvivia.findmylove.DataTypes.GroupChatData;

public interface GroupChatListener {

	void onGroupChatLoaded(GroupChatData data);

	void onGroupChatUpdated(GroupChatData groupChat);

}

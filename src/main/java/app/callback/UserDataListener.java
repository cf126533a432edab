/*
 * Callback that gets loaded user data, or a separate call when none exists.
 */
package app.callback;

import com.welvivia.findmylove.DataTypes.UserWholeData;

public interface UserDataListener {

	void onUserData(UserWholeData userData);

	void onUserDataEmpty();

}

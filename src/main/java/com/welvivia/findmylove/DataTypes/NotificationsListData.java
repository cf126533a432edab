/*
 * Serializable notification-list row with row id, queue and content values, plus user and
 * notification data that both start out empty.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;

public class NotificationsListData implements Serializable
{
    public long rowId;
    public int queue;
    public int content;
    public UserWholeData userData = new UserWholeData();
    public NotificationData notificationData = new NotificationData();
}

/*
 * Serializable notification entry: user id, type and timestamp.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;

public class NotificationData implements Serializable
{
    public String userId;
    public int type;
    public long timestamp;
}

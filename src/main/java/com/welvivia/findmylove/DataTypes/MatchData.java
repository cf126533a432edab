/*
 * Match record: type, percent, the matched user's data, user id and match time.
 */
package com.welvivia.findmylove.DataTypes;

public class MatchData
{
    public int matchType;
    public int matchPercent;
    public UserWholeData userData = new UserWholeData();
    public String userId;
    public long matchTime;
}

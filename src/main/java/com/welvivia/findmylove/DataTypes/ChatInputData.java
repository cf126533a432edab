/*
 * Chat input holder: text plus a ChatReplayData and a UserWholeData.
 */
package com.welvivia.findmylove.DataTypes;

public class ChatInputData
{
    public String text;
    public ChatReplayData chatReplayData;
    public UserWholeData userWholeData;
}

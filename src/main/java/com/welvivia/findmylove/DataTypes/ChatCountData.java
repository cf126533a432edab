/*
 * Serializable counters for sent and received chats, both starting at zero.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;

public class ChatCountData implements Serializable
{
    public int send = 0;
    public int received = 0;
}

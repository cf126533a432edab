/*
 * Pairs a download URL with a list of text listeners that starts empty.
 */
package com.welvivia.findmylove.DataTypes;

import app.callback.TextListener;

import java.util.ArrayList;

public class DownloadListData
{
    public String downloadUrl;
    public ArrayList<TextListener> listener = new ArrayList<>();
}

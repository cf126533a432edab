/*
 * Pairs an upload URL with a list of result listeners that starts empty.
 */
package com.welvivia.findmylove.DataTypes;

import app.callback.ResultListener;

import java.util.ArrayList;

public class DownloadUploadListData
{
    public String uploadUrl;
    public ArrayList<ResultListener> listener = new ArrayList<>();
}

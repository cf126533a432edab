package com.welvivia.findmylove.DataTypes;

import com.app.core.callback.TransferCallbacks;

import java.util.ArrayList;

/**
 * All listeners waiting on the same download url.
 */
public class DownloadListData
{
    public String downloadUrl;
    public ArrayList<TransferCallbacks.TextListener> listener = new ArrayList<>();
}

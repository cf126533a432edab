package com.welvivia.findmylove.DataTypes;

import com.app.core.callback.TransferCallbacks;

import java.util.ArrayList;

/**
 * All listeners waiting on the same upload url.
 */
public class DownloadUploadListData
{
    public String uploadUrl;
    public ArrayList<TransferCallbacks.ResultListener> listener = new ArrayList<>();
}

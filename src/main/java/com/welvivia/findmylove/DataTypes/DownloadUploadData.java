/*
 * Holds a Firebase Storage upload task with its URL, a result listener and progress starting at 0.
 */
package com.welvivia.findmylove.DataTypes;

import com.google.firebase.storage.UploadTask;
import app.callback.ResultListener;

public class DownloadUploadData
{
    public String uploadUrl;
    public UploadTask task;
    public ResultListener listener;
    public int progress = 0;
}

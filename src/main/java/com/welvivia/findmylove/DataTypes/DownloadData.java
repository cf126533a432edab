/*
 * Holds one Firebase Storage download task together with its URL and a text listener.
 */
package com.welvivia.findmylove.DataTypes;

import com.google.firebase.storage.FileDownloadTask;
import app.callback.TextListener;

public class DownloadData
{
    public String downloadUrl;
    public FileDownloadTask task;
    public TextListener listener;
}

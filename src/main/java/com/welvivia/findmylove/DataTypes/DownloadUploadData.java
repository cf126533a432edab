package com.welvivia.findmylove.DataTypes;

import e.f.d.a0.e0;
import app.callback.ResultListener;

/**
 * One upload with its task and listener. Progress starts at 0.
 */
public class DownloadUploadData
{
    public String uploadUrl;
    public e0 task;
    public ResultListener listener;
    public int progress = 0;
}

package com.welvivia.findmylove.DataTypes;

import e.f.d.a0.s;
import app.callback.TextListener;

/**
 * One running download: its url, task and listener.
 */
public class DownloadData
{
    public String downloadUrl;
    public s task;
    public TextListener listener;
}

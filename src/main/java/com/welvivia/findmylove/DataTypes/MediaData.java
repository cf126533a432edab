package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;

/**
 * One media item picked or recorded for sending; lists of it travel in the "mediaarray" extra.
 * Two items are equal when their uri is.
 */
public class MediaData implements Serializable
{
    public String uri;
    public int type;
    public String text;
    public long mediaSize;
    public String folderName;

    @Override
    public boolean equals(Object o)
    {
        // String.valueOf avoids a null dereference. hashCode uses the same value, so equal items
        // hash alike, as sets and list removal rely on.
        return o instanceof MediaData && String.valueOf(uri).equals(String.valueOf(((MediaData) o).uri));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(uri).hashCode();
    }
}

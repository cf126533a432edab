package app.text;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;

/**
 * Folders for downloaded and generated media, and a check whether a media uri is on the device.
 */
public final class UriUtils
{
    /**
     * The folder where media downloaded only for a short while (useCache) is kept. It lies in the
     * app's cache, which the FileProvider paths cover.
     */
    public static String getCacheDir(Context context)
    {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The folder where generated thumbnails are saved, beside the other "Around Files" folders in
     * the external cache. The caller creates it when missing.
     */
    public static String getMediaDirPath(Context context)
    {
        return new File(context.getExternalCacheDir(), "Around Files" + "/" + "Thumbnails").getAbsolutePath();
    }

    /**
     * True when the file behind a file:// (or plain path) uri exists, or a content:// uri can be
     * opened for reading. The "null" placeholder and anything unreadable give false.
     */
    public static boolean fileExists(Context context, Uri uri)
    {
        if (uri == null) return false;
        if (uri.getScheme() == null || "file".equals(uri.getScheme()))
        {
            // An opaque uri has no path, and so it counts as missing instead of reaching new
            // File(null).
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        try
        {
            // Opening the descriptor is the check: it succeeds only when the provider can serve
            // the content now.
            AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (descriptor == null) return false;
            // It is closed at once, because only the open itself was needed.
            descriptor.close();
            return true;
        }
        catch (Exception e)
        {
            // Providers throw for deleted or revoked content, and each such case counts as not on
            // the device.
            return false;
        }
    }
}

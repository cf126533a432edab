package app.billing;

import android.os.Environment;

/**
 * Where the app keeps its own media files on the device.
 */
public final class StorageInfo {

    /**
     * Read once when the class loads; the path is not looked up again afterwards.
     */
    public static String path = Environment.getExternalStorageDirectory().getPath() + "/Around Files";

}

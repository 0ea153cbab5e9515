package com.belravel.common.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Files the app keeps on external storage, where the gallery finds them.
 */
public class FileSystemUtils {

    public static Uri getOutputMediaFileUri(Context context, String directory, String name) {
        File file = getOutputMediaFile(context, directory, name);
        return file == null ? null : Uri.fromFile(file);
    }

    /** The file of that name in the directory on external storage, made if missing; null when it can't be made. */
    public static File getOutputMediaFile(Context context, String directory, String name) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), directory);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        return new File(mediaStorageDir, name);
    }
}

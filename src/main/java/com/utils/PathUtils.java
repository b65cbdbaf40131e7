/*
 * Resolves app storage directories with opposite preferences: getDataPath favours internal files
 * and may return null, getAndroidPath favours external app files.
 */
package com.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {
    public static String getDataPath(Context context) {
        String path = null;

        File fileDir = context.getFilesDir();

        if (fileDir == null) {
            fileDir = context.getExternalFilesDir(null);
        }

        if (fileDir != null) {
            path = fileDir.getAbsolutePath();
        }

        return path;
    }

    public static String getAndroidPath(Context context) {
        File fileDir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external app storage is unavailable.
        if (fileDir == null) {
            fileDir = context.getFilesDir();
        }
        return fileDir.getAbsolutePath();
    }
}

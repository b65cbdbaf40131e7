/*
 * Reads one entry of the application's meta-data from the manifest and returns it as text.
 */
package com.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data
 */
public class MacroUtils {
    /**
     * The meta-data value of key as text (a numeric value too), or null when absent.
     */
    public static String getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing key gives null, and so does an app with no meta-data at all.
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // String.valueOf turns a number such as 123 into "123".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

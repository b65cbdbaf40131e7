/*
 * Writes bitmaps to JPEG files and makes video thumbnails; getVideoThumbnail puts its JPEG in the
 * directory from PathUtils.getAndroidPath and lets FunSDK render it there.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lib.FunSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static boolean saveBitmapToFile(Bitmap bitmap, String filename){
        File file=new File(filename);
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // Quality 100 is the top JPEG quality; the return value comes from compress, not from
            // the file write.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            return saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getVideoThumbnail(Context context, String strFilePath) {
        File file = new File(strFilePath.trim());
        String strFileName = file.getName();
        int idx = strFileName.lastIndexOf(".");
        // A name with no dot gives idx -1 and substring throws; e.g. /x/rec_01.mp4 yields
        // rec_01.jpg, and a nonzero SDK result returns the empty string.
        String filenameWithoutSuffix = strFileName.substring(0, idx);
        String imageName = PathUtils.getAndroidPath(context) + File.separator +  filenameWithoutSuffix + ".jpg";
        int iRet = FunSDK.GetMediaThumbnail(strFilePath, imageName);
        if (iRet == 0) {
            return imageName;
        }

        return "";
    }
}

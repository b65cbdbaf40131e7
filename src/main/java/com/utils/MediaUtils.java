/*
 * Singleton that registers saved images with the system gallery: saveImage inserts the file into
 * MediaStore, then broadcasts a media scan for the same path.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaUtils {
	private static MediaUtils mInstance;
	private Context mContext;
	public static MediaUtils getInstance(Context context) {
		// The Context from the first call is kept for all later calls, and later arguments are
		// ignored.
		if(mInstance == null){
			mInstance = new MediaUtils(context);
		}
		return mInstance;
	}
	
	private MediaUtils(Context context){
		mContext = context;
	}
	public void saveImage(String imagePath) {
		File file = new File(imagePath);
		try {
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), file.getName(),null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		 Uri uri = Uri.parse("file://" + imagePath);
		 intent.setData(uri);
		 mContext.sendBroadcast(intent);
	}
}

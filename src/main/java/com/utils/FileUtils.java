/*
 * File and storage helpers for a media app: byte and string file I/O, size formatting, clip times
 * parsed from .h264 names, recursive deletion and sizing, asset copying, and saving pictures where
 * the media scanner finds them. The methods are static and mostly independent: the two size
 * methods share getDirectorySize, savePicToSysGallery probes folders with isFileAvailable, and the
 * I/O methods pass checked exceptions through rethrow so they propagate without throws clauses.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {
    /**
     *@fuction read the file from SDCard
     *@throws Exception
     */
    public static byte[] readSDFile(String sPath) {
        byte[] buffer = null;
        try {
            File file = new File(sPath);
            FileInputStream fis = new FileInputStream(file);
            // The whole file goes into one array sized by available() and filled by a single read;
            // any exception, checked or not, leaves through rethrow unchanged.
            int length = fis.available();
            buffer = new byte[length];
            fis.read(buffer);
            fis.close();
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return buffer;
    }

    /**
     * @fuction write file to sdcard
     * @throws Exception
     */
    public static void writeSDFile(String fileName, String write_str){
        try {
            File file = new File(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, and FileOutputStream truncates an
            // existing file.
            byte[] bytes = write_str.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

	public static String FormetFileSize(long fileS,int flag) {
		String fileSizeString = "";
		// Pattern #.0 keeps one decimal, e.g. 1536 with flag 0 gives 1.5K and 512 gives 512.0B.
		DecimalFormat df = new DecimalFormat("#.0");
		// The flag shifts the unit scale: 0 reads fileS as bytes, 1 as kilobytes, 2 as megabytes,
		// so the same thresholds print one unit higher per step.
		if (flag == 0) {
		    if (fileS == 0) {
                fileSizeString = "0.00B";
            } else if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "K";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "M";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "G";
            }
		} else if (flag == 1) {
			if (fileS == 0) {
                fileSizeString = "0.00K";
            } else if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "K";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "M";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "G";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "T";
            }
		} else if (flag == 2) {
		    // With flag 2, values of 1073741824 or more match no branch and return the empty
		    // string.
		    if (fileS == 0) {
                fileSizeString = "0.0M";
            } else if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "M";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "G";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "T";
            }
		}
		return fileSizeString;
	}

	    /**
     * transform bitrate by unit
     */
    public static String FormetFileSize(long fileS){
        // Two decimals here, e.g. 1536 gives 1.50KB and 1048576 gives 1.00MB; zero returns 0B
        // before any formatting.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileS == 0)
            return fileSizeString;
        else if (fileS < 1024)
            fileSizeString = df.format((double) fileS) + "B";
        else if (fileS < 1048576)
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        else if (fileS < 1073741824)
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        else
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        return fileSizeString;
    }

	/**
	 * Expects the name to end in HH:MM:SS-HH:MM:SS.h264 and returns start and end as seconds of
	 * the day; e.g. rec01:02:03-01:05:00.h264 gives {3723, 3900}. Other names, or non-numeric
	 * fields, give null.
	 */
	public static int [] fileNameToTime(String str){
		if(!str.endsWith(".h264")){
			return null;
		}else{
			int[] time = new int[2];

			int endIndex = str.indexOf(".h264");

			// The 17-character time block needs at least one character before it; offsets count
			// back from .h264 to check each separator before the two-digit fields are cut out.
			if(endIndex > 17){
				if(str.substring(endIndex-15,endIndex-14).equals(":") &&
						str.substring(endIndex-12,endIndex-11).equals(":") &&
						str.substring(endIndex-9,endIndex-8).equals("-") &&
						str.substring(endIndex-6,endIndex-5).equals(":") &&
						str.substring(endIndex-3,endIndex-2).equals(":")){
					
					String startHour = str.substring(endIndex-17,endIndex-15);
					String startMinute = str.substring(endIndex-14,endIndex-12);
					String startSecond = str.substring(endIndex-11,endIndex-9);
					String endHour = str.substring(endIndex-8,endIndex-6);
					String endMinute = str.substring(endIndex-5,endIndex-3);
					String endSecond = str.substring(endIndex-2,endIndex);
					
					try{
						int startTime = Integer.parseInt(startHour) * 3600 + Integer.parseInt(startMinute) * 60 + Integer.parseInt(startSecond);
						int endTime = Integer.parseInt(endHour) * 3600 + Integer.parseInt(endMinute) * 60 + Integer.parseInt(endSecond);
						time[0] = startTime;
						time[1] = endTime;
						return time;
					}catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}else{
					return null;
				}
			}else{
				return null;
			}
		}
	}

	/**
	 * 判断手机内SD卡空间是否大于50M
	 */
	public static boolean readSDSurplusSpace() {
		boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (hasSDCard) { // 判断是否有外置SD卡
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(sdcardDir.getPath());
			long blockSize = statfs.getBlockSize();
			long blocks = statfs.getAvailableBlocks();
			long usableSize = (blocks * blockSize);
			// 52428800 bytes is 50 × 1024 × 1024, the 50M threshold; block size and count are held
			// as long before multiplying, so large cards don't overflow int.
			long minUsableSize = 52428800;
			if (usableSize < minUsableSize) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

    /**
     * 扫描多媒体文件
     *
     * @param mContext 上下文
     * @param filePath  绝对路径
     */
    @SuppressLint("SimpleDateFormat")
    public static void fileScan(Context mContext, String filePath) {
            Uri uri = Uri.parse("file://" + filePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mContext.sendBroadcast(intent);
    }

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source returns false without creating the target; bytes are streamed in
			// chunks and each running total is printed.
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ( (byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inStream.close();
				return true;
			}
		} catch (Exception e) {
			System.out.println(FunSDK.TS("Error copying a single file operation"));
			e.printStackTrace();
			return false;
		}
		return false;

	}


	/**
	 * 删除文件或文件夹
	 * @return 删除的是单个文件时返回false
	 */
	public static boolean deleteFile(File file) {
		if (file == null) {
			return false;
		}
		if (!file.exists()) {
			return false;
		}
		// A plain file returns false even when deleted, and a directory returns true whatever the
		// delete calls report, as the doc comment states.
		if (file.isFile()) {
			file.delete();
			return false;
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				// Children go first because File.delete fails on a non-empty directory.
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
		return true;
	}
	
	public static boolean deleteFile(String file) {
		if(!TextUtils.isEmpty(file)){
			File f = new File(file);
			if(f.exists()){
				f.delete();
				return true;
			}else{
				return false;
			}		
		}else{
			return false;
		}	
	}

	/**
	 * 删除文件夹下的文件不删除文件夹
	 */
	public static boolean deleteFiles(File file) {
		if (file == null) {
			return false;
		}
		if (!file.exists()) {
			return false;
		}
		// Only the directory's contents are removed, each through deleteFile; a plain file passed
		// here stays in place and true is returned.
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files == null || files.length == 0) {
				return true;
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		return true;
	}
	
	/**
	 * 判断文件是否存在
	 * @return 文件大小  0 不存在
	 */
	public static long isFileExists(String path){
		File file = new File(path);
		if(file.exists() && file.isFile()){
			// The size doubles as the existence flag, so an empty file also reads as 0.
			return file.length();
		}
		return 0;
	}

	/**
	 * 判断文件是否存在
	 * @return true 存在（文件非空或为文件夹）
	 */
	public static boolean isFileAvailable(String path){
		boolean ret = false;
		if(path != null) {
			File file = new File(path);
			if (file.exists()) {
				// A file counts only when non-empty, while any existing directory counts.
				if (file.isFile()) {
					if (file.length() > 0) {
						ret = true;
					}
				} else {
					ret = file.isDirectory();
				}
			}
		}
		return ret;
	}

	/**
	 * Add a resource to the SD card
	 */
    public static void copyAssetsResToSD(Context context, String name,String path){
		try {
			File file = new File(path);

			// check the path existed or not
			if (!file.exists()) {
				// createNewFile needs the parent directory to exist; the stream below would create
				// the file in any case.
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(path);
			InputStream is = context.getAssets().open(name);
			byte[] buffer = new byte[1024];
			int count = is.read(buffer);
			while (count > 0) {
				fos.write(buffer, 0, count);
				count = is.read(buffer);
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
    }


	public static long getFileOrFilesSize(String filePath) {
		File f = null;
		long sizeSum = 0;
		// Any exception while sizing is printed and leaves the sum at 0.
		try {
			f = new File(filePath);
			if (f.isDirectory()) {
				sizeSum = getDirectorySize(f);
			} else {
				sizeSum = f.length();// 文件大小
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeSum;
	}
	public static String getAutoFileOrFilesSize(String filePath) {
		File f = null;
		long sizeSum = 0;
		try {
			f = new File(filePath);
			if (f.isDirectory()) {
				sizeSum = getDirectorySize(f);
			} else {
				sizeSum = f.length();// 文件大小
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same sizing as getFileOrFilesSize, formatted by the two-decimal FormetFileSize overload.
		return FormetFileSize(sizeSum);
	}

	/**
	 * 取得文件夹大小
	 */
	private static long getDirectorySize(File f) {
		long size = 0;
		File[] flist = f.listFiles();
		// Recurses into subdirectories and sums file lengths; the directories' own entries add
		// nothing.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	public static boolean rename(File srcFile, File desFile){
		boolean ret = false;
		if(srcFile!=null && desFile !=null){
			// renameTo's result is returned as is; a null argument gives false without trying.
			ret = srcFile.renameTo(desFile);
		}
		return ret;
	}
	
	/**
	 * 判断是否鱼眼图片
	 * @return true:鱼眼图片 false：普通图片
	 */
	public static boolean isFishEyePicture(String picPath){
		boolean ret = false;
		if(!TextUtils.isEmpty(picPath)){
			// Needs both EXIF header data read by FunSDK and a lowercase .jpg suffix; the SDK call
			// runs first.
			if((FunSDK.JPGHead_Read_Exif(picPath)!=null)&&(picPath.endsWith(".jpg"))){
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 判断是否魚眼视频
	 * @return true:魚眼视频 false：普通视频
	 */
	public static boolean isFishEyeVideo(String picPath){
		boolean ret = false;
		if(!TextUtils.isEmpty(picPath)){
			// The suffix test ignores case and short-circuits, so FunSDK.MediaGetDecParam only
			// runs for other extensions.
			if((picPath.toLowerCase().endsWith(".fvideo")) || (picPath.toLowerCase().endsWith(".fyuv")) || (FunSDK.MediaGetDecParam(picPath)!=null)){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 保存图片到系统相册
	 * @return true:保存成功
	 */
	public static boolean savePicToSysGallery(Activity activity, String fileName, Bitmap bitmapPic){
		boolean ret = false;
		try {
			if (activity != null && fileName != null && bitmapPic != null) {
				// Falls back from DCIM/Camera to DCIM to the storage root, because isFileAvailable
				// is true for any existing directory.
				String strPic = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

				if (!isFileAvailable(strPic)) {
					strPic = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
				}

				if (!isFileAvailable(strPic)) {
					strPic = Environment.getExternalStorageDirectory() + File.separator;
				}

				strPic += fileName;

				FileOutputStream out = new FileOutputStream(strPic);
				// JPEG at quality 90; once the file is written, a scan broadcast makes it show in
				// the gallery. Null arguments or an IOException return false.
				bitmapPic.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(new File(strPic)));
				activity.sendBroadcast(intent);
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	//文件名格式化，去空格，去冒号
	public static String filePathFormat(String path){
		if(!StringUtils.isStringNULL(path)){
			// E.g. "10:20 a.mp4" becomes "1020a.mp4"; a value StringUtils.isStringNULL flags is
			// returned unchanged.
			path = path.replace(" ", "").replace(":", "");
		}
		return path;
	}

	public static boolean makeRootDirectory(String filePath)
	{
		File file = null;
		String tmpFilePath = null;
		String[] pathSplit = filePath.split("/");
		// Builds the path one level at a time, e.g. a/b/c tries a, a/b, then a/b/c; existing
		// levels are kept and the first failed mkdir returns false.
		for (int i = 0; i < pathSplit.length; i++) {
			if (tmpFilePath == null) {
				tmpFilePath = pathSplit[i];
			} else {
				tmpFilePath = tmpFilePath + "/" + pathSplit[i];
			}
			if (!StringUtils.isStringNULL(tmpFilePath)) {
				file = new File(tmpFilePath);
				if (!file.exists() && !file.mkdir()) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isFileExist(String strFile) {
		boolean ret = false;

		File file = new File(strFile);
		if (file.exists() && file.isFile()) {
			ret = true;
		}

		return ret;
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T, inferred as RuntimeException at each call site, lets the
		// original exception escape with no throws clause; the RuntimeException return type only
		// lets callers write throw rethrow(e), and the method never returns.
		throw (T) thrown;
	}
}

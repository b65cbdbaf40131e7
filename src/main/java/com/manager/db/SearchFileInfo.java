/*
 * Turns the inherited search fields into a new H264_DVR_FINDINFO on every call. There is one
 * variant for recordings and one for pictures, and the two differ only in the file-type settings.
 */
package com.manager.db;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

/**
 * 查询录像文件信息对象 <br/>
 * 把查询回来的录像数据库对象转成SDK的对象
 */
public class SearchFileInfo extends XMDevFileInfo {

	public H264_DVR_FINDINFO getRecordFileInfo() {
		FunSDK.Log("streamType:"+streamType);
		H264_DVR_FINDINFO mH264DvrFileInfo = new H264_DVR_FINDINFO();
		mH264DvrFileInfo.st_0_nChannelN0 = chnId;
		mH264DvrFileInfo.st_1_nFileType = fileType;
		mH264DvrFileInfo.st_2_startTime.parse(startTime);
		mH264DvrFileInfo.st_3_endTime.parse(endTime);
		mH264DvrFileInfo.st_5_hWnd = 0;
		mH264DvrFileInfo.st_6_StreamType = streamType;
		mH264DvrFileInfo.SetFileTypes(1, 0x8000_0000);
		// The file name is optional; when it is null the struct's name buffer is left as
		// constructed.
		if(fileName != null){
			G.SetValue(mH264DvrFileInfo.st_4_fileName, fileName);
		}
		
		return mH264DvrFileInfo;
	}

	public H264_DVR_FINDINFO getPictureFileInfo() {
		FunSDK.Log("streamType:"+streamType);
		H264_DVR_FINDINFO mH264DvrFileInfo = new H264_DVR_FINDINFO();
		mH264DvrFileInfo.st_0_nChannelN0 = chnId;
		mH264DvrFileInfo.st_1_nFileType = fileType;
		mH264DvrFileInfo.st_2_startTime.parse(startTime);
		mH264DvrFileInfo.st_3_endTime.parse(endTime);
		mH264DvrFileInfo.st_5_hWnd = 0;
		mH264DvrFileInfo.st_6_StreamType = streamType;
		// This replaces the fileType copied earlier, so picture searches always use type 10
		// whatever this object's fileType holds.
		mH264DvrFileInfo.st_1_nFileType = 10;
		if(fileName != null){
			G.SetValue(mH264DvrFileInfo.st_4_fileName, fileName);
		}
		
		return mH264DvrFileInfo;
	}

}

/*
 * Describes one recording download and builds the SDK struct that the download call takes. The
 * cached data object is either a time-range query or a single-file description, chosen by
 * downloadType when getObj first runs. Callers store sequence, progress and state here.
 */
package com.manager.db;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

public class DownloadInfo extends XMDevFileInfo {

	private int seq;
	private int downloadType = 0; // 2: 下载一段时间内的录像，其他: 按文件下载

	private Object data;

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	/**
	 * Built once and cached, so later field changes are not seen until setObj replaces it. Type 2
	 * yields an H264_DVR_FINDINFO time range, any other type an H264_DVR_FILE_DATA for one file.
	 */
	public Object getObj() {
		if (data == null) {
			if (downloadType == 2) {
				H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
				findInfo.st_0_nChannelN0 = this.chnId;
				findInfo.st_1_nFileType = this.fileType;
				findInfo.st_2_startTime.parse(this.startTime);
				findInfo.st_3_endTime.parse(this.endTime);
				G.SetValue(findInfo.st_4_fileName, this.fileName);
				findInfo.st_6_StreamType = this.streamType;

				data = findInfo;
			} else {
				H264_DVR_FILE_DATA fileData = new H264_DVR_FILE_DATA();
				fileData.st_0_ch = chnId;
				fileData.st_1_size = fileSize;
				G.SetValue(fileData.st_2_fileName, fileName);
				// File mode reads startTime and endTime directly, so both must be non-null before
				// the first getObj; their millisecond values are copied into the struct dates.
				fileData.st_3_beginTime.setDate(startTime.getTime());
				fileData.st_4_endTime.setDate(endTime.getTime());
				fileData.st_6_StreamType = this.streamType;
				data = fileData;
			}

		}
		return this.data;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * Progress and state are plain holders written by callers; no range or transition is enforced
	 * here.
	 */
	private int downloadProgress;
	private int downloadState;

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Passing null makes the next getObj rebuild the struct from the current fields and
	 * downloadType.
	 */
	public void setObj(Object object) {
		this.data = object;
	}
}

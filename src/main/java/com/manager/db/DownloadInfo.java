package com.manager.db;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

/**
 * Download task entry; getObj builds the SDK request struct lazily from the inherited file fields.
 */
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
				H264_DVR_FINDINFO tempDate = new H264_DVR_FINDINFO();
				tempDate.st_0_nChannelN0 = this.chnId;
				tempDate.st_1_nFileType = this.fileType;
				tempDate.st_2_startTime.parse(this.startTime);
				tempDate.st_3_endTime.parse(this.endTime);
				G.SetValue(tempDate.st_4_fileName, this.fileName);
				tempDate.st_6_StreamType = this.streamType;

				data = tempDate;
			} else {
				H264_DVR_FILE_DATA tempDate = new H264_DVR_FILE_DATA();
				tempDate.st_0_ch = chnId;
				tempDate.st_1_size = fileSize;
				G.SetValue(tempDate.st_2_fileName, fileName);
				tempDate.st_3_beginTime.setDate(startTime.getTime());
				tempDate.st_4_endTime.setDate(endTime.getTime());
				tempDate.st_6_StreamType = this.streamType;
				data = tempDate;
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
	 * Replaces the cached struct; passing null makes getObj rebuild it on the next call.
	 */
	public void setObj(Object object) {
		this.data = object;
	}
}

/*
 * Holds the description of one file on a device: device, channel, file type, time span, name,
 * stream type, size and the local path it is saved to. It is plain data with no logic, and its
 * fields are protected so subclasses can use them directly.
 */
package com.manager.db;

import java.util.Calendar;

/**
 * 设备文件信息
 * The fields shared by a record search (SearchFileInfo) and a download task (DownloadInfo).
 */
public class XMDevFileInfo {
	/** 设备ID */
	protected String devId;
	/** 通道号 */
	protected int chnId;
	/** 文件类型 */
	protected int fileType;
	/** 开始时间 */
	protected Calendar startTime;
	/** 结束时间 */
	protected Calendar endTime;
	/** 文件名称 */
	protected String fileName;
	/** 码流类型 */
	protected int streamType;
	/** 文件大小 */
	protected int fileSize;
	/** 保存到本地的文件路径 */
	protected String saveFileName;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public int getChnId() {
		return chnId;
	}

	public void setChnId(int chnId) {
		this.chnId = chnId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * The given Calendar is kept as it is, not copied, so changing that object later also changes
	 * this start time; the same holds for the end time.
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	/**
	 * Only records the path; nothing here creates or checks the file.
	 */
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}

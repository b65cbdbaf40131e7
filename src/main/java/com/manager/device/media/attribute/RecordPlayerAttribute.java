/*
 * Adds the playback speed, file type and a two-value record length type for recorded video.
 * setPlaySpeed keeps the speed within -8 to 8. Setting a new play handle resets the speed to 0.
 */
package com.manager.device.media.attribute;

public class RecordPlayerAttribute extends PlayerAttribute{
	public final static int PLAY_SPEED_FAST = 8;
	public final static int PLAY_SPEED_SLOW = -8;

	public static enum RECORD_LEN_TYPE{
		RECORD_LEN_NORMAL,
		RECORD_LEN_SHORT;
	}
	
	private RECORD_LEN_TYPE recordLenType = RECORD_LEN_TYPE.RECORD_LEN_NORMAL;
	
	private int playSpeed;
	private int fileType;

	public RecordPlayerAttribute(String devId) {
		super(devId);
	}
	
	public RECORD_LEN_TYPE getRecordLenType() {
		return recordLenType;
	}

	public void setRecordLenType(RECORD_LEN_TYPE recordLenType) {
		this.recordLenType = recordLenType;
	}

	/**
	 * 获取播放的速率（-8到8）
	 */
	public int getPlaySpeed() {
		return playSpeed;
	}

	/**
	 * 设置播放的速率，范围-8到8
	 * @param playSpeed 播放速率
	 */
	public void setPlaySpeed(int playSpeed) {
		// An out-of-range speed, such as 9 or -9, prints a message and returns, leaving the
		// previous speed unchanged. The limits 8 and -8 themselves are accepted.
		if(playSpeed > PLAY_SPEED_FAST || playSpeed < PLAY_SPEED_SLOW){
			System.out.println("播放速度在-8到8之间");
			return;
		}
		this.playSpeed = playSpeed;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	
	@Override
	public void setPlayHandle(int playHandle) {
		super.setPlayHandle(playHandle);//重新打开视频时，播放速率恢复为正常播放
		// Resetting after the super call means each new handle starts at speed 0, the same value
		// that a new object has.
		playSpeed = 0;
	}
}

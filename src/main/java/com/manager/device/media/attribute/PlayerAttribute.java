/*
 * Holds the mutable settings and state of one media player for a device: handle, device id,
 * channel, stream type, decode mode, play state, scaling, size, sound and record flags, and
 * temporary save paths. The int constants are play-state codes that setPlayState stores without
 * checking them. Each accessor reads or writes one field directly, with no validation and no
 * synchronization. Callers that share one instance must coordinate their updates themselves.
 * Subclasses may override setters to reset related fields, as RecordPlayerAttribute does for the
 * handle.
 */
package com.manager.device.media.attribute;

public class PlayerAttribute<T> {
	/**
	 * State codes are plain ints, mostly numbered 0 through 20 in order, with -1 for the
	 * uninitialised state and E_HARDDECODER_FAILURE set apart at -5. setPlayState accepts any int,
	 * so a value outside these constants is stored as it is.
	 */
	public final static int E_STATE_UNINIT = -1;//未初始化
	public final static int E_STATE_PlAY = 0;//播放中
	public final static int E_STATE_PAUSE = 1;//暂停
	public final static int E_STATE_BUFFER = 2;//缓存中
	public final static int E_STATE_REFRESH= 3;//刷新
	
	public final static int E_STATE_STOP = 4;//停止
	public final static int E_STATE_RESUME = 5;//恢复
	public final static int E_STATE_CANNOT_PLAY = 6;//不能播放
	public final static int E_STATE_READY_PLAY= 7;//准备播放（收到视频头）
	
	public final static int E_STATE_MEDIA_DISCONNECT = 8;//媒体连接断开
	public final static int E_STATE_MEDIA_SOUND_ON = 9;//开声音
	public final static int E_STATE_MEDIA_SOUND_OFF = 10;//关声音
	public final static int E_STATE_RECONNECT = 11;//重连
	
	public final static int E_STATE_CHANGE_VR_MODE = 12;
	public final static int E_HARDDECODER_FAILURE= - 5;
	public final static int E_OPEN_FAILED = 13;
	public final static int E_NO_VIDEO = 14;
	
	public final static int E_STATE_SET_PLAY_VIEW = 15;//设置播放View
	public final static int E_STATE_PLAY_COMPLETED = 16;//录像播放完毕
	public final static int E_STATE_PLAY_SEEK = 17;
	public final static int E_STATE_SAVE_RECORD_FILE_S = 18;//保存录像成功
	public final static int E_STATE_SAVE_PIC_FILE_S = 19;//保存图片成功
	public final static int E_STATE_MEDIA_PLAY_SPEED = 20;//播放速率变更
	
	/**
	 * Zero is the handle until setPlayHandle is called. RecordPlayerAttribute overrides that
	 * setter so that it also resets the playback speed.
	 */
	private int playHandle = 0;
	private String devId;

	private int channel = 0;
	private int streamType = 0;//主副码流
	
	private int videoMode = 0;//解码模式
	
	/**
	 * Starts at E_STATE_UNINIT (-1), so a new object reports no playing state until setPlayState
	 * is called.
	 */
	private int playState = E_STATE_UNINIT;
	private boolean videoFullScreen = true;

	/**
	 * The default is the float nearest to 4/3. The setter stores any value, including zero or a
	 * negative number.
	 */
	private float videoScale = 1.3333334f;
	/**
	 * Width and height default to 0.0f until they are set. Nothing in this class keeps them
	 * consistent with videoScale.
	 */
	private float videoWidth;
	private float videoHeight;

	private boolean sound = false;
	private boolean record = false;
	
	/**
	 * Both paths stay null until their setters are called.
	 */
	private String tempSaveImagePath,tempSaveVideoPath;
	
	private String recordFileName;

	/**
	 * Leaves devId null, so callers must call setDevId before any code that needs the id.
	 */
	public PlayerAttribute() {
		
	}

	public PlayerAttribute(String devId){
		this.devId = devId;
	}

	public int getPlayHandle() {
		return playHandle;
	}

	public void setPlayHandle(int playHandle) {
		this.playHandle = playHandle;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	/**
	 * This getter and its setter, spelled "Chnnel", read and write the channel field, which
	 * defaults to 0.
	 */
	public int getChnnel() {
		return channel;
	}

	public void setChnnel(int channel) {
		this.channel = channel;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean isSound) {
		this.sound = isSound;
	}

	public boolean isRecord() {
		return record;
	}

	public void setRecord(boolean record) {
		this.record = record;
	}


	public String getRecordFileName() {
		return recordFileName;
	}

	public void setRecordFileName(String recordFileName) {
		this.recordFileName = recordFileName;
	}
	
	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}
	
	/**
	 * 获得视频等比例放大倍数
	 */
	public float getVideoScale() {
		return videoScale;
	}

	/**
	 * 设置视频等比例放大倍数
	 */
	public void setVideoScale(float videoScale) {
		this.videoScale = videoScale;
	}

	public int getVideoMode() {
		return videoMode;
	}

	public void setVideoMode(int videoMode) {
		this.videoMode = videoMode;
	}

	public String getTempSaveImagePath() {
		return tempSaveImagePath;
	}

	public void setTempSaveImagePath(String tempSaveImagePath) {
		this.tempSaveImagePath = tempSaveImagePath;
	}

	public String getTempSaveVideoPath() {
		return tempSaveVideoPath;
	}

	public void setTempSaveVideoPath(String tempSaveVideoPath) {
		this.tempSaveVideoPath = tempSaveVideoPath;
	}

	public float getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(float videoWidth) {
		this.videoWidth = videoWidth;
	}

	public float getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(float videoHeight) {
		this.videoHeight = videoHeight;
	}
	/**
	 * 获取视频是否全屏
	 */
	public boolean isVideoFullScreen() {
		return videoFullScreen;
	}
	
	/**
	 * 设置视频是否全屏，true：全屏,false:未全屏
	 */
	public void setVideoFullScreen(boolean fullScreen) {
		this.videoFullScreen = fullScreen;
	}
	

}

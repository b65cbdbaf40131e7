/*
 * Declares the player controls shared by live view and playback: which device, channel and stream
 * to play, the play state, fisheye shape and mount, capture and recording to paths, sound, extra
 * views and full screen. Capture and stopRecord return the file path that was written.
 */
package com.manager.device.media;

import android.view.ViewGroup;

/**
 * 播放器通用接口：实时监视、录像回放共用的播放控制
 */
public interface MediaManagerInterface {
    /**
     * 取消注册用户，停止播放并移除视图
     */
    void release();

    /**
     * Returns the MediaManager so settings such as the channel and stream type can be chained in
     * one expression.
     */
    MediaManager setChnId(int chnId);

    MediaManager setStreamType(int streamType);

    int getStreamType();

    void setDevId(String devId);

    String getDevId();

    int getDevType();

    /**
     * 当前播放状态，见 PlayerAttribute 的 E_STATE_*
     */
    int getPlayState();

    /**
     * 解码显示模式，见 FishEyeCorrectManager 的 V_MODE_*
     */
    int getVideoMode();

    void setShape(int shape);

    int getShape();

    void setMount(int mount);

    int getMount();

    void setDoorBellWallMode(boolean mode);

    boolean isDoorBellWallMode();

    void pausePlay();

    void rePlay();

    void stopPlay();

    /**
     * Unlike stopPlay, the interface also offers this separate call for ending playback.
     */
    void destroyPlay();

    /**
     * 将已打开的播放句柄绑定到当前视图并播放
     */
    int setPlayHandleAndPlay(int handle);

    /**
     * 截图到指定目录，返回图片路径
     */
    String capture(String path);

    /**
     * 开始录像到指定目录
     */
    boolean startRecord(String path);

    /**
     * 停止录像，返回录像文件路径
     */
    String stopRecord();

    boolean isRecord();

    void openVoiceBySound();

    void closeVoiceBySound();

    void addExtendView(ViewGroup group);

    void removeExtendView(ViewGroup group);

    void setPlayMode(int playMode);

    void setTouchable(boolean touchable);

    void saveImageToSysAlbum(boolean saveImageToSysAlbum);

    boolean isVideoFullScreen();

    void setVideoFullScreen(boolean fullScreen);
}

/*
 * Operations of a live-view session on one device: showing the stream, talking, saving the stream
 * to a file and fetching it without display. Talk has two modes, half-duplex and two-way, and each
 * mode has its own start and stop calls. destroyTalk releases talk in either mode.
 */
package com.manager.device.media.monitor;

import android.content.Context;

/**
 * 实时监视接口：监视、对讲、实时流保存
 */
public interface MonitorManagerInterface {
    /**
     * 开始实时监视，已有播放句柄时继续播放
     */
    void startMonitor();

    /**
     * 半双工对讲：开始
     */
    void startTalkByHalfDuplex(Context context);

    /**
     * 半双工对讲：结束
     */
    void stopTalkByHalfDuplex();

    /**
     * 是否上传语音
     */
    void uploadTalk(boolean isUpload);

    /**
     * 双向对讲：开始
     */
    void startTalkByDoubleDirection(Context context, boolean isOpenSound);

    /**
     * 双向对讲：结束
     */
    void stopTalkByDoubleDirection();

    /**
     * 双向对讲时打开或关闭设备声音
     */
    void doubleDirectionSound(Context context, boolean isOpenDeviceSound);

    /**
     * 双向对讲时是否上传语音
     */
    void doubleDirectionUploadTalk(Context context, boolean isUpload);

    /**
     * 释放对讲
     */
    void destroyTalk();

    /**
     * The thumbnail file name is set here and its folder is set separately by
     * setSaveThumbnailPath.
     */
    void setSaveThumbnailFileName(String saveThumbnailFileName);

    void setSaveThumbnailPath(String saveThumbnailPath);

    /**
     * 保存实时流到文件
     */
    void saveRealTimeStream(String devId, int channel, int streamType, String filePath, int seq);

    /**
     * 开始获取实时流（不显示）
     */
    void startGetRealTimeStream();

    /**
     * 关闭获取实时流
     */
    void closeGetRealTimeStream();
}

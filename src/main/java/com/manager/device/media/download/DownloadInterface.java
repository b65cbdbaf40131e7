package com.manager.device.media.download;

import com.manager.db.DownloadInfo;

/**
 * 下载队列接口
 */
public interface DownloadInterface {
    /**
     * 加入下载队列
     */
    void addDownload(DownloadInfo downloadInfo);

    /**
     * 开始下载队列中的任务
     */
    void startDownload();

    /**
     * 停止当前下载
     */
    void stopDownload();
}

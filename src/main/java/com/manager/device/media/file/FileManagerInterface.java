/*
 * Queries a device's recorded files, cloud recordings, short videos and pictures; each call takes
 * the device id and the search filters and returns a boolean.
 */
package com.manager.device.media.file;

import com.manager.db.SearchFileInfo;

/**
 * 文件查询接口：设备录像、设备图片、云存储录像和短视频
 */
public interface FileManagerInterface {
    boolean searchRecordByFile(String devid, SearchFileInfo searchInfo);

    boolean searchRecordByCloud(String devid, SearchFileInfo searchInfo);

    boolean searchRecordByShortVideo(String devid, SearchFileInfo searchInfo);

    boolean searchPictureByFile(String devid, SearchFileInfo searchInfo);
}

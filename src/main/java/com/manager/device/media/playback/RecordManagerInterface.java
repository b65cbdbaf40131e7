/*
 * Playback of recordings: searching by day, playing a time range, seeking, changing speed and
 * stopping searches. Most calls return an int.
 */
package com.manager.device.media.playback;

import java.util.Calendar;

/**
 * 录像回放接口：查询录像、按时间播放、倍速
 */
public interface RecordManagerInterface {
    /**
     * 查询录像文件
     */
    int searchFile();

    /**
     * 按天查询录像 {@code new int[]{year,month,day}}
     */
    int searchFileByTime(int[] iTimeStart);

    /**
     * 跳到某个时间播放
     *
     * @param time     文件内时间
     * @param seekTime 绝对时间
     */
    int seekToTime(int time, int seekTime);

    /**
     * 按时间段播放录像
     */
    int startPlay(Calendar sDate, Calendar eDate);

    /**
     * Stops a picture search on the device; stopSearchFile is the matching call for recordings.
     */
    void stopDevSearchPic();

    void stopSearchFile();

    /**
     * 离指定分钟最近的有录像的分钟，无录像时返回-1
     */
    int dealWithRecordEffectiveByMinute(int min);

    /**
     * 设置播放速率，范围-8到8
     */
    int setPlaySpeed(int speed);
}

/*
 * Maps one file of a cloud video search and derives times from its start and stop strings. toDate
 * parses the fixed text format into a Date, secondsOfDay reduces a time to seconds since its own
 * midnight, and getFileTimeLong subtracts two parsed dates. The derived getters are excluded from
 * serialization, so writing the bean out keeps only the four reply keys. A missing or unparsable
 * time turns into 0 rather than an exception.
 */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 云存储录像文件: one entry of a cloud file search.
 */
public class CloudMediaFileInfoBean {
    /**
     * Package visible so CloudMediaFilesBean parses file times through the same toDate.
     */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 开始时间 "yyyy-MM-dd HH:mm:ss" */
    @JSONField(name = "StartTime")
    private String startTime;
    /** 结束时间 "yyyy-MM-dd HH:mm:ss" */
    @JSONField(name = "StopTime")
    private String stopTime;
    /** 文件名 */
    @JSONField(name = "IndexFile")
    private String indexFile;
    /** 文件大小 (字节) */
    @JSONField(name = "VideoSize")
    private long videoSize;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getIndexFile() {
        return indexFile;
    }

    public void setIndexFile(String indexFile) {
        this.indexFile = indexFile;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    static Date toDate(String time) {
        if (time == null) {
            return null;
        }
        // A new formatter on every call, so no SimpleDateFormat is shared between threads; it
        // parses in the default time zone, and a null or unparsable string gives null.
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Only the clock part counts: the date is dropped, so the same time on another day gives the
     * same number.
     */
    private static long secondsOfDay(String time) {
        Date date = toDate(time);
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For example "2024-03-01 13:05:20" gives 13*3600 + 5*60 + 20 = 47120.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600L + calendar.get(Calendar.MINUTE) * 60L
                + calendar.get(Calendar.SECOND);
    }

    /**
     * @return 开始时间, seconds from 00:00 of its day
     */
    @JSONField(serialize = false)
    public long getStartTimes() {
        // A missing or unparsable start gives 0, the same as a start at exactly midnight.
        return secondsOfDay(startTime);
    }

    /**
     * @return 结束时间, seconds from 00:00 of its day
     */
    @JSONField(serialize = false)
    public long getEndTimes() {
        return secondsOfDay(stopTime);
    }

    /**
     * @return 文件时长 (秒), 0 when a time is missing
     */
    @JSONField(serialize = false)
    public long getFileTimeLong() {
        // Uses full dates, so a file running from 23:59:00 to 00:01:00 the next day gets 120
        // seconds, where getEndTimes minus getStartTimes would be negative.
        Date start = toDate(startTime);
        Date stop = toDate(stopTime);
        if (start == null || stop == null) {
            return 0;
        }
        // Milliseconds to whole seconds, truncated toward zero; a stop before the start gives a
        // negative length.
        return (stop.getTime() - start.getTime()) / 1000;
    }

    @Override
    public String toString() {
        return "CloudMediaFileInfoBean [startTime=" + startTime + ", stopTime=" + stopTime
                + ", indexFile=" + indexFile + ", videoSize=" + videoSize + "]";
    }
}

/*
 * Parses a cloud video search reply into a list of CloudMediaFileInfoBean and keeps the day being
 * searched. Call parseJson before reading the list or the day. It refills the list in place and,
 * when the first file has a readable start time, moves searchCalendar to that file's moment.
 * cloudMediaInfoToH264FileData then turns the same list into H264_DVR_FILE_DATA structs.
 */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 云存储录像文件查询结果: {@code {"VideoArray":[{"StartTime":..,"StopTime":..,"IndexFile":..,"VideoSize":..},...]}}.
 */
public class CloudMediaFilesBean {
    /**
     * The same list object for the bean's whole life: parseJson clears and refills it, so a list
     * taken from getFileList shows each new parse.
     */
    private List<CloudMediaFileInfoBean> fileList = new ArrayList<>();
    /** 查询的日期: the day of the first file found, or the day given */
    private Calendar searchCalendar;

    /**
     * Defaults the search day to the current moment.
     */
    public CloudMediaFilesBean() {
        this(Calendar.getInstance());
    }

    public CloudMediaFilesBean(Calendar searchDay) {
        this.searchCalendar = searchDay;
    }

    /**
     * Replaces the file list with the files of the reply.
     *
     * @return true when the reply parsed (an empty list included)
     */
    public boolean parseJson(String json) {
        // Cleared first, so a failed parse leaves an empty list and not the previous results.
        fileList.clear();
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return false;
            }
            JSONArray files = root.getJSONArray("VideoArray");
            if (files != null) {
                // Each element becomes a bean through its JSONField names; keys not mapped there
                // are dropped.
                fileList.addAll(files.toJavaList(CloudMediaFileInfoBean.class));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A failure leaves the list empty and the search day unchanged.
            fileList.clear();
            return false;
        }
        // Only the first file's start decides the day; later files are not checked, and an
        // unreadable first time keeps the previous day.
        if (!fileList.isEmpty()) {
            Date first = CloudMediaFileInfoBean.toDate(fileList.get(0).getStartTime());
            if (first != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(first);
                searchCalendar = calendar;
            }
        }
        return true;
    }

    public int getFileNum() {
        return fileList.size();
    }

    public List<CloudMediaFileInfoBean> getFileList() {
        return fileList;
    }

    public Calendar getSearchCalendar() {
        return searchCalendar;
    }

    /**
     * @return the files as device file structs (size in KB)
     */
    public List<H264_DVR_FILE_DATA> cloudMediaInfoToH264FileData() {
        List<H264_DVR_FILE_DATA> list = new ArrayList<>();
        for (CloudMediaFileInfoBean info : fileList) {
            H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
            // Bytes to whole kilobytes, rounded down: 1536 bytes gives 1.
            data.st_1_size = (int) (info.getVideoSize() / 1024);
            G.SetValue(data.st_2_fileName, info.getIndexFile());
            Date start = CloudMediaFileInfoBean.toDate(info.getStartTime());
            Date stop = CloudMediaFileInfoBean.toDate(info.getStopTime());
            // A time that does not parse leaves that struct time at its zero defaults instead of
            // failing the whole list.
            if (start != null) {
                data.st_3_beginTime.setDate(start);
            }
            if (stop != null) {
                data.st_4_endTime.setDate(stop);
            }
            list.add(data);
        }
        return list;
    }
}

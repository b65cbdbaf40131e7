/*
 * Builds the monthly calendar query and turns its bit-mask reply into day entries. Callers set the
 * event, file type, rev, month and year, send getSendMsg, and pass the reply to parseJson. The
 * keys are built from the month and year set at parse time, so these must still match the request.
 * Days build up in one map across calls, so several months can be collected in it.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * 按月查询设备有录像/图片的日期: the "OPSCalendar" command (1446).
 * <p>
 * Request: {@code {"Name":"OPSCalendar","OPSCalendar":{"Event":"*","FileType":"h264","Month":3,"Rev":"","Year":2024}}}.<br>
 * Reply: {@code {"Name":"OPSCalendar","OPSCalendar":{"Mask":5}}}, where bit i of Mask is set when day i+1
 * of that month has files. The days go into the record map with the key "yyyyMMdd".
 */
public class OPSCalendarMonth {
    private static final String NAME = "OPSCalendar";

    private String event;
    private String fileType;
    private String rev;
    /** 1-12 */
    private int month;
    private int year;
    /**
     * Created once and never replaced. parseJson and setRecordMap only add to it, so entries from
     * earlier months stay until a holder of the map clears it.
     */
    private final HashMap<Object, Boolean> recordMap = new HashMap<>();

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * @return the request for the month and year set
     */
    public String getSendMsg() {
        // An ordered object, so the keys appear in the order they are put. fastjson's default
        // output leaves out any field that is still null.
        JSONObject cmd = new JSONObject(true);
        cmd.put("Event", event);
        cmd.put("FileType", fileType);
        cmd.put("Month", month);
        cmd.put("Rev", rev);
        cmd.put("Year", year);
        JSONObject root = new JSONObject(true);
        root.put("Name", NAME);
        root.put(NAME, cmd);
        return root.toJSONString();
    }

    /**
     * Puts the days of the reply into the record map (days without files are left as they are).
     *
     * @return true when the reply parsed
     */
    public boolean parseJson(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            JSONObject cmd = root == null ? null : root.getJSONObject(NAME);
            // A reply without Mask counts as a failure, not as a month with no files.
            if (cmd == null || !cmd.containsKey("Mask")) {
                return false;
            }
            // Read as a long so every day bit can be tested with 1L shifts.
            long mask = cmd.getLongValue("Mask");
            // Bit day-1 stands for that day. A Mask of 5 (binary 101) marks days 1 and 3, giving
            // "20240301" and "20240303" when year 2024 and month 3 are set. Bits are not checked
            // against the month's real length.
            for (int day = 1; day <= 31; day++) {
                if ((mask & (1L << (day - 1))) != 0) {
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the
                    // keys always have the form yyyyMMdd.
                    recordMap.put(String.format(Locale.ENGLISH, "%04d%02d%02d", year, month, day), true);
                }
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the days with files, key "yyyyMMdd"; always the same map
     */
    public HashMap<Object, Boolean> getRecordMap() {
        return recordMap;
    }

    /**
     * Adds the given days to the record map (the map keeps its identity, so holders of it see them).
     */
    public void setRecordMap(HashMap<Object, Boolean> recordMap) {
        // A null argument is ignored. Existing entries are overwritten only where the keys are
        // equal.
        if (recordMap != null) {
            this.recordMap.putAll(recordMap);
        }
    }
}

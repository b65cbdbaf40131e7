/*
 * Holds the days of one month that have cloud media, in C struct form for G: a count followed by
 * 31 date entries.
 */
package com.lib.cloud;

/**
 * 云存储按月查询结果: the days of a month that have cloud media.
 */
public class MediaDates {
    /** 最多日期数 (one month) */
    public static final int MAX_DATES = 31;

    /** 日期数 */
    public int st_3_nItemCount;
    /** 日期 */
    public SDateType[] st_4_date = new SDateType[MAX_DATES];

    /**
     * Fills every slot, so each of the 31 entries is a usable object before the struct is read or
     * written.
     */
    public MediaDates() {
        for (int i = 0; i < st_4_date.length; i++) {
            st_4_date[i] = new SDateType();
        }
    }
}

/*
 * Plain public fields holding one year's daylight saving start and end, with no JSON key mapping
 * of their own.
 */
package com.lib.sdk.bean;

/**
 * 夏令时信息 of a time zone for the current year (months 1-12).
 */
public class DayLightTimeBean {
    /** 是否使用夏令时 */
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}

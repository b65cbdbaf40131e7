/*
 * Year, month and day of one daylight saving boundary, mapped to the capitalized JSON keys Year,
 * Month and Day.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 夏令时开始或结束日期 (month 1-12), part of "General.Location".
 */
public class DSTimeBean {
    /**
     * Without these names, the lower-case field names would be used as the keys.
     */
    @JSONField(name = "Year")
    private int year;
    @JSONField(name = "Month")
    private int month;
    @JSONField(name = "Day")
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

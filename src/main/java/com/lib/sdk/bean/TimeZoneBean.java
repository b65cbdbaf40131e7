/*
 * Plain public fields for the device time zone config, read and written directly with no
 * conversion.
 */
package com.lib.sdk.bean;

/**
 * 时区: the "System.TimeZone" config.
 */
public class TimeZoneBean {
    /** 时区偏移, 分钟 */
    public int timeMin;
    public int FirstUserTimeZone;
}

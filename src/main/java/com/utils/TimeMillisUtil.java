/*
 * Gives the current epoch time in milliseconds as decimal text.
 */
package com.utils;

/**
 * 时间戳工具
 */
public class TimeMillisUtil {
    /**
     * 当前时间的毫秒数
     */
    public static String getTimMillis() {
        return String.valueOf(System.currentTimeMillis());
    }
}

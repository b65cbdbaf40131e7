/*
 * Makes a new random id of 32 hex digits, without dashes, on each call.
 */
package com.utils;

import java.util.UUID;

/**
 * 手机信息工具
 */
public class MobileInfoUtils {
    /**
     * A fresh random id of 32 hex digits (a UUID without dashes).
     */
    public static String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

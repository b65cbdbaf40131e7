/*
 * Null-tolerant string checks used by the config parsing code; none of them throws on null input.
 */
package com.lib.sdk.bean;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * @return true when the string is null or empty
     */
    public static boolean isStringNULL(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Null-safe comparison: two nulls are equal.
     */
    public static boolean contrast(String a, String b) {
        // Unlike a.equals(b), this does not throw when a is null; contrast(null, "") is false.
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * @return true when {@code str} contains {@code sub}; false when either is null
     */
    public static boolean contains(String str, String sub) {
        // A null on either side gives false, even contains(null, null).
        if (str == null || sub == null) {
            return false;
        }
        return str.contains(sub);
    }
}

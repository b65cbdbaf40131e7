/*
 * Checks XUtils' daylight-saving summary for a time zone, read from the JVM's own zone rules, and
 * two helpers for Wi-Fi passwords.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.sdk.bean.DayLightTimeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class XUtilsTest {

    @Test
    public void daylightSavingOfTheYear() {
        DayLightTimeBean berlin = XUtils.getDayLightTimeInfo(TimeZone.getTimeZone("Europe/Berlin"));
        assertTrue(berlin.useDLT);
        // Months here run from 1, so Berlin's saving time lasts from March to October.
        assertEquals(3, berlin.beginMonth);
        assertEquals(10, berlin.endMonth);
        // Southern hemisphere: begins in October, ends in April of the next year.
        DayLightTimeBean sydney = XUtils.getDayLightTimeInfo(TimeZone.getTimeZone("Australia/Sydney"));
        assertTrue(sydney.useDLT);
        assertEquals(10, sydney.beginMonth);
        assertEquals(4, sydney.endMonth);
        // A zone that keeps no saving time reports useDLT false.
        assertFalse(XUtils.getDayLightTimeInfo(TimeZone.getTimeZone("Asia/Shanghai")).useDLT);
    }

    /** 3 (WEP) makes a 10 or 26 digit password a hex key, given as hex digit pairs. */
    @Test
    public void wepKeyOfTheWifi() {
        // A capability string with WEP gives type 3.
        assertEquals(3, XUtils.getEncrypPasswordType("[WEP][ESS]"));
        // Each pair of hex digits becomes one ASCII character: 31 gives '1', up to 35 giving '5'.
        assertEquals("12345", XUtils.asciiToString("3132333435"));
    }
}

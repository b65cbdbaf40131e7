/*
 * A date and time as int fields, with a weekday and a daylight flag, filled from a Date by
 * setDate.
 */
package com.lib.sdk.struct;

import java.util.Calendar;
import java.util.Date;

/**
 * 系统时间 (month 1-12)
 */
public class SDK_SYSTEM_TIME {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;
    /** 星期 0-6, 0 = 星期日 */
    public int st_3_wday;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;
    /** 夏令时标识 */
    public int st_7_isdst;

    /**
     * Fields come from the default time zone; a null date throws when the Calendar is set.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        st_0_year = calendar.get(Calendar.YEAR);
        // Calendar months run 0-11; adding one stores January as 1.
        st_1_month = calendar.get(Calendar.MONTH) + 1;
        st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
        st_3_wday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        st_4_hour = calendar.get(Calendar.HOUR_OF_DAY);
        st_5_minute = calendar.get(Calendar.MINUTE);
        st_6_second = calendar.get(Calendar.SECOND);
        // Always cleared, whatever the time zone says about daylight saving.
        st_7_isdst = 0;
    }
}

/*
 * A date and time as six int fields, filled from a Calendar by parse.
 */
package com.lib.sdk.struct;

import java.util.Calendar;

/**
 * 查询时间 (month 1-12)
 */
public class H264_DVR_TIME {
    public int st_0_dwYear;
    public int st_1_dwMonth;
    public int st_2_dwDay;
    public int st_3_dwHour;
    public int st_4_dwMinute;
    public int st_5_dwSecond;

    /**
     * Reads fields in the Calendar's own time zone and leaves the Calendar unchanged.
     */
    public void parse(Calendar calendar) {
        st_0_dwYear = calendar.get(Calendar.YEAR);
        // Calendar months run 0-11, so one is added: January is stored as 1.
        st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        st_3_dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        st_4_dwMinute = calendar.get(Calendar.MINUTE);
        st_5_dwSecond = calendar.get(Calendar.SECOND);
    }
}

/*
 * Checks that MediaFileCalendarManager reports the days of a month that have files for a device,
 * for media types 0 to 2, and reports a refused password as a failure. Each search uses its own
 * manager, which is initialised, drained on the main looper and uninitialised again.
 */
package com.manager.device.media.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.FunSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MediaFileCalendarManagerTest {
    static final String DOOR = "1f2e3d4c5b6a7001";

    private final List<String> seen = new ArrayList<>();

    /**
     * The listener writes the media type followed by the day keys. Copying the map into a TreeMap
     * sorts the keys, so the text does not depend on hash order.
     */
    private MediaFileCalendarManager search(int mediaType, Calendar month) {
        MediaFileCalendarManager calendar = new MediaFileCalendarManager(new MediaFileCalendarManager.OnMediaFileCalendarListener() {
            @Override
            public void onHaveFileData(HashMap<Object, Boolean> hashMap, int seq) {
                seen.add(mediaType + " " + new java.util.TreeMap<>(hashMap).keySet());
            }

            @Override
            public void onFailed(int errorId, int errorCode) {
                seen.add(mediaType + " failed " + errorId + " " + errorCode);
            }
        });
        calendar.init(DOOR, month, "h264");
        calendar.searchFile(month, mediaType, 0);
        shadowOf(Looper.getMainLooper()).idle();
        calendar.unInit();
        return calendar;
    }

    @Test
    public void daysWithRecordsCloudClipsAndAlarmsOfTheMonth() {
        // An account login comes first, so the cloud-backed media types also get an answer.
        FunSDK.SysLoginAccount(0, "demo", "demo123", 6, 0); // the cloud answers for the account's devices
        Calendar today = Calendar.getInstance();
        // Day keys use the yyyyMMdd form, so today's key must appear in every type's result.
        String key = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(today.getTime());

        search(0, today);
        search(1, today);
        search(2, today);
        // Each search adds exactly one line, so index `type` holds the result for that media type.
        for (int type = 0; type < 3; type++) {
            assertTrue(seen.get(type), seen.get(type).startsWith(type + " [") && seen.get(type).contains(key));
        }

        // The device refuses the phone's password.
        FunSDK.DevSetLocalPwd(DOOR, "admin", "wrong");
        search(0, today);
        // The refusal is reported through `onFailed` as errorId 5131 with code -11301, as the
        // fourth line.
        assertEquals("0 failed 5131 -11301", seen.get(3));
    }
}

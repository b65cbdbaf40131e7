/*
 * Checks that one FileManager lists a day's device recordings, device pictures and cloud clips
 * through a single callback, in the order the searches were started. The callback copies each
 * answer into results, so results.get(n) is the n-th answer once the main looper has run. A
 * refused search adds null there, not an empty list.
 */
package com.manager.device.media.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.manager.db.SearchFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    static final String DOOR = "1f2e3d4c5b6a7001";

    @Test
    public void recordsPicturesAndCloudClipsOfADayAreListed() {
        FunSDK.SysLoginAccount(0, "demo", "demo123", 6, 0); // the cloud answers for the account's devices
        final List<List<H264_DVR_FILE_DATA>> results = new ArrayList<>();
        // Copying each list fixes its contents at delivery, whatever the manager does with it
        // later. Null passes through unchanged, so a failed search shows up as a null entry.
        FileManager<H264_DVR_FILE_DATA> files = new FileManager<>(list -> results.add(list == null ? null : new ArrayList<>(list)));
        SearchFileInfo today = new SearchFileInfo();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        // Adding 86399 seconds to 00:00:00 gives 23:59:59 of the same day, so the range covers one
        // whole day without reaching the next.
        end.add(Calendar.SECOND, 24 * 3600 - 1);
        today.setStartTime(start);
        today.setEndTime(end);

        assertTrue(files.searchRecordByFile(DOOR, today));
        // The search call only reports whether it was sent. The list arrives through the main
        // looper, so the looper must be idled before results is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.get(0).size());
        assertTrue(G.ToString(results.get(0).get(1).st_2_fileName).endsWith("/08:00:00-08:09:59.h264"));

        assertTrue(files.searchPictureByFile(DOOR, today));
        // Both searches are queued before one idle, and their answers land in start order:
        // pictures at index 1, cloud clips at index 2.
        assertTrue(files.searchRecordByCloud(DOOR, today));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.get(1).size());
        assertEquals(2, results.get(2).size());
        // The second cloud clip begins at 09:15.
        assertEquals(9, results.get(2).get(1).st_3_beginTime.st_4_hour);
        assertEquals(15, results.get(2).get(1).st_3_beginTime.st_5_minute);

        // A device that refuses the phone's password: null, not an empty list.
        FunSDK.DevSetLocalPwd(DOOR, "admin", "wrong");
        files.searchRecordByFile(DOOR, today);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.get(3));
        files.unInit();
    }
}

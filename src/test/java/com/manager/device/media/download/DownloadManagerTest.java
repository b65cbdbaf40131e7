/*
 * Checks DownloadManager's queue. Tasks run one after another, each state change reaches the
 * listener, and a stopped download leaves no file. Tasks are time windows inside today's first
 * hour. The listener records each report as the saved file's name with its state and keeps the
 * progress in a parallel list. `idleFor` advances the main looper's virtual clock, so timed
 * progress reports run without real waiting.
 */
package com.manager.device.media.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.FunSDK;
import com.manager.db.DownloadInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    static final String DOOR = "1f2e3d4c5b6a7001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> seen = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    /**
     * Builds a task covering today from 00:fromMinute:00 to 00:toMinute:00 for the door device.
     * The type selects the download kind, and the source file name is "/none.h264".
     */
    private DownloadInfo task(int type, String save, int fromMinute, int toMinute) {
        DownloadInfo info = new DownloadInfo();
        info.setDownloadType(type);
        info.setDevId(DOOR);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, fromMinute);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.MINUTE, toMinute);
        info.setStartTime(start);
        info.setEndTime(end);
        info.setFileName("/none.h264");
        info.setSaveFileName(save);
        return info;
    }

    /**
     * The device's local password is set before the manager exists, so its downloads are not
     * refused. `seen` and `progress` grow in step, one entry per listener call.
     */
    private DownloadManager manager() {
        FunSDK.DevSetLocalPwd(DOOR, "admin", "door2026");
        return DownloadManager.getInstance(info -> {
            seen.add(new File(info.getSaveFileName()).getName() + " " + info.getDownloadState());
            progress.add(info.getDownloadProgress());
        });
    }

    @Test
    public void queueDownloadsOneAfterTheOtherAndReportsEachState() {
        File byTime = new File(tmp.getRoot(), "byTime.mp4");
        DownloadManager downloads = manager();
        downloads.addDownload(task(2, byTime.getPath(), 2, 6));
        downloads.addDownload(task(0, new File(tmp.getRoot(), "missing.h264").getPath(), 2, 6));
        downloads.startDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The by-time task reports state 1, then state 2 four times, then 3. Only after that does
        // the second task start, ending in states 5 and 6.
        assertEquals(List.of("byTime.mp4 1", "byTime.mp4 2", "byTime.mp4 2", "byTime.mp4 2", "byTime.mp4 2",
                "byTime.mp4 3", "missing.h264 0", "missing.h264 5", "missing.h264 6"), seen);
        // Progress rises across the state-2 reports and is 100 at the state-3 report, index 5.
        assertTrue(progress.get(1) > 0 && progress.get(2) > progress.get(1));
        assertEquals(100, (int) progress.get(5));
        assertTrue(byTime.length() > 0);

        // a task that cannot start after a completion is reported as failed, and the next one runs
        seen.clear();
        File after = new File(tmp.getRoot(), "after.mp4");
        downloads.addDownload(task(2, new File(tmp.getRoot(), "again.mp4").getPath(), 2, 6));
        // The type-3 task cannot start and is reported with state 5. The task after it still runs
        // to a non-empty file.
        downloads.addDownload(task(3, new File(tmp.getRoot(), "unknown.mp4").getPath(), 2, 6));
        downloads.addDownload(task(2, after.getPath(), 2, 6));
        downloads.startDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(after.length() > 0);
        assertTrue(seen.contains("unknown.mp4 5"));
        downloads.unInit();
    }

    @Test
    public void stopEndsTheRunningDownload() {
        File file = new File(tmp.getRoot(), "stopped.mp4");
        DownloadManager downloads = manager();
        downloads.addDownload(task(2, file.getPath(), 2, 6));
        downloads.startDownload();
        // 150 ms of virtual time is enough to start the download but not to finish it, so the stop
        // arrives mid-transfer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        downloads.stopDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A stopped download ends in state 4 and its partial file is deleted.
        assertEquals(List.of("stopped.mp4 1", "stopped.mp4 2", "stopped.mp4 4"), seen);
        assertTrue(!file.exists());

        // the tasks queued after it start when asked
        File next = new File(tmp.getRoot(), "next.mp4");
        // Queueing and starting again after a stop runs the new task to a non-empty file.
        downloads.addDownload(task(2, next.getPath(), 2, 6));
        downloads.startDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(next.length() > 0);
        downloads.unInit();
    }
}

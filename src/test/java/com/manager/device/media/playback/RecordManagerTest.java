/*
 * Exercises the playback managers returned by DeviceManager.createRecordPlayer: type 2 yields a
 * CloudRecordManager and type 1 a DevRecordManager. It also covers a LocalRecordManager playing a
 * saved stream. Search results reach Rec.searchResult and failures reach onFailed, always after
 * idle() runs the main looper. Times go in as Calendars for today, built by today(), or for seeks
 * as whole seconds since the epoch. setUp logs into the demo account, so cloud searches answer for
 * DOOR but refuse NVR.
 */
package com.manager.device.media.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.manager.db.DevDataCenter;
import com.manager.device.DeviceManager;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.monitor.MonitorManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Cloud, device (SD card) and local-file playback against the FunSDK stand-in's records of today.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    static final String DOOR = "1f2e3d4c5b6a7001";
    static final String NVR = "1f2e3d4c5b6a7004"; // not in the "demo" account

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FrameLayout container;
    private final Rec rec = new Rec();

    /**
     * Keeps search results, states and failure texts in arrival order. Rate and buffer-end
     * callbacks are ignored.
     */
    static class Rec implements MediaManager.OnRecordManagerListener {
        final List<Integer> states = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        final List<Object> results = new ArrayList<>();

        @Override
        public void searchResult(PlayerAttribute fun, Object ex) {
            results.add(ex);
        }

        @Override
        public void onShowRateAndTime(PlayerAttribute fun, boolean isFishEyeData, String time, String rate) {
        }

        @Override
        public void onMediaPlayState(PlayerAttribute fun, int state) {
            states.add(state);
        }

        @Override
        public void onFailed(PlayerAttribute fun, int msgId, int error) {
            events.add("failed " + msgId + " " + error);
        }

        @Override
        public void onVideoBufferEnd(PlayerAttribute fun, MsgContent ex) {
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today at the given time, in seconds since the epoch as the SDK counts. */
    static Calendar today(int hour, int minute) {
        // Seconds and milliseconds are zeroed so that getTimeInMillis / 1000 lands on a whole
        // minute. For example, today(0, 3) is 180 s after midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static int[] day(Calendar c) {
        // Calendar.MONTH counts from 0, hence the +1, giving {year, month 1-12, day}.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    @Before
    public void setUp() {
        // The cloud answers for the devices of the account logged in.
        FunSDK.SysLoginAccount(0, "demo", "demo123", 6, 0);
        FunSDK.DevSetLocalPwd(NVR, "admin", "nvr2026");
        container = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void cloudSearchMarksTheMinutesWithClipsAndFindsTheNearest() {
        RecordManager cloud = DeviceManager.getInstance().createRecordPlayer(container, DOOR, 2);
        cloud.setOnMediaManagerListener(rec);
        cloud.searchFileByTime(day(today(0, 0)));
        idle();
        // The cloud result is a char[][] with one row per 10 minutes and one entry per 2-minute
        // slot, which is why row 0 has five entries.
        char[][] rows = (char[][]) rec.results.get(0);
        // Row 0 is 00:00-00:10; the clip 00:02:10-00:03:50 marks the first minute of slot 1.
        assertArrayEquals(new char[]{0, 1, 0, 0, 0}, rows[0]);
        // The search also fills DevDataCenter's per-minute map: minute 2 is marked as having a
        // record.
        assertEquals(Boolean.TRUE, DevDataCenter.getInstance().getHasRecordFile().get(2));
        // From minute 10 the nearest record is 8 minutes back at minute 2, since the next clip
        // starts at 554. From minute 500, 554 is 54 minutes ahead, against 498 back.
        assertEquals(2, cloud.dealWithRecordEffectiveByMinute(10));
        assertEquals(2, cloud.dealWithRecordEffectiveByMinute(2)); // a minute with a record is itself the nearest
        assertEquals(554, cloud.dealWithRecordEffectiveByMinute(500)); // the 2-minute slot of the clip at 09:15
        // getFileNum counts the day's two clips.
        assertEquals(2, ((CloudRecordManager) cloud).getCloudMediaFiles().getFileNum());
        // the clips come in time order (the data stores the 09:15 clip first)
        assertEquals(2 * 60 + 10, ((CloudRecordManager) cloud).getStartTimes());
        assertEquals(9 * 3600 + 15 * 60 + 40, ((CloudRecordManager) cloud).getEndTimes());
        // a clip running past midnight marks the day's last slot
        byte[] late = ((CloudRecordManager) cloud).getRecordTimes(0, null,
                "{\"VideoArray\":[{\"StartTime\":\"2024-03-01 23:57:00\",\"StopTime\":\"2024-03-02 00:04:00\"}]}", 0);
        // Index 719 is the last of 720 two-minute slots, 23:58 to 24:00, which the clip covers.
        assertEquals(0x11, late[719]);

        // A device of another account: the failure, then an empty result.
        RecordManager other = DeviceManager.getInstance().createRecordPlayer(container, NVR, 2);
        other.setOnMediaManagerListener(rec);
        other.searchFileByTime(day(today(0, 0)));
        idle();
        assertEquals("failed 6203 -10003", rec.events.get(0));
        // The null is at index 1 because DOOR's search filled index 0 earlier in this test.
        assertNull(rec.results.get(1));
    }

    @Test
    public void cloudClipPlaysSeeksAndChangesSpeed() {
        RecordManager cloud = DeviceManager.getInstance().createRecordPlayer(container, DOOR, 2);
        cloud.setOnMediaManagerListener(rec);
        // The range 00:02 to 00:04 overlaps the first clip, which runs from 00:02:10, so playback
        // starts and reports state 0.
        cloud.startPlay(today(0, 2), today(0, 4));
        idle();
        assertEquals(0, cloud.getPlayState());
        cloud.setPlaySpeed(2);
        idle();
        // A speed change is reported as state 20.
        assertEquals(20, (int) rec.states.get(rec.states.size() - 1));
        // 00:03 lies inside the clip being played, so the seek reports no failure.
        cloud.seekToTime(0, (int) (today(0, 3).getTimeInMillis() / 1000));
        idle();
        assertTrue(rec.events.isEmpty());

        // A time outside the clip fails and stops the playback.
        cloud.seekToTime(0, (int) (today(0, 30).getTimeInMillis() / 1000));
        idle();
        assertEquals(List.of("failed 5511 -10002"), rec.events);
        // A failed seek leaves the player in state 4.
        assertEquals(4, cloud.getPlayState());

        // A range without clips cannot be opened: one failure, and the player stops.
        cloud.startPlay(today(23, 0), today(23, 30));
        idle();
        // events still holds the earlier failure, so the list shows both in order.
        assertEquals(List.of("failed 5511 -10002", "failed 5501 -10007"), rec.events);
        assertEquals(4, cloud.getPlayState());
    }

    @Test
    public void deviceRecordsAreSearchedByDayAndPlayedByTime() {
        // Type 1 gives a DevRecordManager, which searches the device itself. Channel 1 is chosen
        // before searching because the records checked below are on it.
        RecordManager dev = DeviceManager.getInstance().createRecordPlayer(container, NVR, 1);
        assertTrue(dev instanceof DevRecordManager);
        dev.setOnMediaManagerListener(rec);
        dev.setChnId(1);
        dev.searchFile();
        idle();
        assertNotNull(rec.results.get(0));
        // The shop's records of today on channel 1 are 09:00-09:29; nearest to 08:00 is 09:00.
        int first = dev.dealWithRecordEffectiveByMinute(8 * 60);
        assertEquals(9 * 60, first);
        // 08:59, the minute just before the first record, is marked as having none.
        assertEquals(Boolean.FALSE, DevDataCenter.getInstance().getHasRecordFile().get(first - 1));

        // The device player was only searched, never started, yet this seek opens playback at
        // 09:00 and reaches state 0.
        dev.seekToTime(0, (int) (today(9, 0).getTimeInMillis() / 1000));
        idle();
        assertEquals(0, dev.getPlayState());
        // 09:10 lies within the 09:00-09:29 records, so this seek raises no failure.
        dev.seekToTime(0, (int) (today(9, 10).getTimeInMillis() / 1000));
        idle();
        assertTrue(rec.events.isEmpty());
        dev.destroyPlay();
    }

    @Test
    public void savedStreamPlaysLocallyAndASeekWithoutPlayerStartsIt() {
        File file = new File(tmp.getRoot(), "door.mp4");
        MonitorManager live = DeviceManager.getInstance().createMonitorPlayer(container, DOOR);
        // The live player is never started; this save alone writes the file that is played back
        // below.
        live.saveRealTimeStream(DOOR, 0, 0, file.getPath(), 0);
        idle();

        PlayerAttribute attr = new PlayerAttribute(DOOR);
        // Built directly rather than through DeviceManager, and played from a file path.
        LocalRecordManager local = new LocalRecordManager(container, attr);
        local.setOnMediaManagerListener(rec);
        local.start(file.getPath());
        idle();
        assertEquals(0, local.getPlayState());
        local.seekToTime(1);
        idle();
        local.stopPlay();
        // stopPlay clears the play handle in attr at once.
        assertEquals(0, attr.getPlayHandle());

        // Seeking with no handle reopens the file: a new non-zero handle, state 0, and no failure.
        local.seekToTime(1);
        idle();
        assertTrue(attr.getPlayHandle() != 0);
        assertEquals(0, local.getPlayState());
        assertTrue(rec.events.isEmpty());
    }
}

/*
 * Drives MonitorManager, created by DeviceManager inside a FrameLayout. It checks the render view
 * the manager adds, the play states and events it reports, captures and clips, sound and layout,
 * stream saving, talk, the raw stream and fisheye handling. Every asynchronous answer reaches the
 * Rec listener only after idle() runs the main looper, so each check comes after an idle. setUp
 * gives each test fresh device passwords and a fresh 1000x1000 container, so tests share no
 * player.
 */
package com.manager.device.media.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.start.StartActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.manager.device.DeviceManager;
import com.manager.device.fisheye.FishEyeCorrectManager;
import com.manager.device.fisheye.FishEyeParamsCache;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.sytavel.vrsoft.VRSoftGLView;
import com.utils.FileUtils;
import com.video.opengl.GLSurfaceView20;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The live player as the monitor screens create it, against the FunSDK stand-in's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {
    static final String DOOR = "1f2e3d4c5b6a7001"; // 1920x1080 main stream, 2048 kbps
    static final String HALL = "1f2e3d4c5b6a7005"; // soft 360 fisheye lens

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used to read the broadcasts sent by the player, such as the media-scan intent after a clip.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FrameLayout container;
    private final Rec rec = new Rec();

    /**
     * One instance serves both listener interfaces. It turns every callback into a play state or a
     * text event, so tests can compare exact sequences.
     */
    static class Rec implements MediaManager.OnSaveRealStreamDataListener, MediaManager.OnMediaOriginalDataListener {
        final List<Integer> states = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onShowRateAndTime(PlayerAttribute fun, boolean isFishEyeData, String time, String rate) {
            events.add("rate " + rate + " at " + time);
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
            // Width and height are read from the attribute when the buffer ends, so the event
            // shows the size the player holds at that moment: 1920x1080 for DOOR.
            events.add("buffer end " + (int) fun.getVideoWidth() + "x" + (int) fun.getVideoHeight());
        }

        @Override
        public void onStartSave() {
            events.add("save started");
        }

        @Override
        public void onSaveFileSize(int KB) {
            events.add("saved " + KB + " KB");
        }

        @Override
        public void onOrignalData(PlayerAttribute fun, int type, int length, byte[] data, int sample, String rs_time) {
            events.add("raw " + type + " " + length);
        }

        /**
         * Throws an index exception if no state has arrived yet.
         */
        int lastState() {
            return states.get(states.size() - 1);
        }
    }

    /**
     * Runs every message queued on the main looper, which is where the manager's callbacks are
     * delivered in these tests.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // Resetting the passwords here matters because one test switches DOOR to a wrong password,
        // and the next test must not inherit it.
        FunSDK.DevSetLocalPwd(DOOR, "admin", "door2026");
        FunSDK.DevSetLocalPwd(HALL, "admin", "hall2026");
        // The monitor screen's window
        container = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        // A fixed size lets the letterbox be checked exactly: 1000 wide and 562 high for a 16:9
        // stream.
        container.layout(0, 0, 1000, 1000);
    }

    /**
     * Attaches rec before starting so no early state is missed, then drains the looper so the
     * player is already playing when this returns.
     */
    private MonitorManager play(PlayerAttribute attr) {
        MonitorManager m = DeviceManager.getInstance().createMonitorPlayer(container, attr);
        m.setOnMediaManagerListener(rec);
        m.startMonitor();
        idle();
        return m;
    }

    @Test
    public void liveViewPlaysPausesResumesStopsAndIsDestroyed() {
        MonitorManager m = DeviceManager.getInstance().createMonitorPlayer(container, DOOR);
        m.setOnMediaManagerListener(rec);
        m.startMonitor();
        // startMonitor adds the render view synchronously, before any looper idle.
        assertTrue(container.getChildAt(0) instanceof GLSurfaceView20);
        idle();
        // A successful start reports these three states in this order. It ends at 0, the same
        // value getPlayState gives while playing after rePlay.
        assertEquals(List.of(7, 2, 0), rec.states);
        // The scale is stream width over height: 1920 / 1080 ≈ 1.778.
        assertEquals(1920f / 1080, m.getVideoScale(), 0.001f);
        assertTrue(rec.events.contains("buffer end 1920x1080"));
        // The last event is the rate report: 250.00KB/S, with a time in yyyy-MM-dd HH:mm:ss form.
        assertTrue(rec.events.get(rec.events.size() - 1)
                .matches("rate 250\\.00KB/S at \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Pausing gives state 1, rePlay returns to 0, stopping gives 4, and calling startMonitor
        // again on the stopped player plays once more.
        m.pausePlay();
        idle();
        assertEquals(1, m.getPlayState());
        m.rePlay();
        idle();
        assertEquals(0, m.getPlayState());
        m.stopPlay();
        idle();
        assertEquals(4, m.getPlayState());
        m.startMonitor();
        idle();
        assertEquals(0, m.getPlayState());
        // destroyPlay removes the render view and sets state 4 at once, with no idle needed.
        m.destroyPlay();
        assertEquals(0, container.getChildCount());
        assertEquals(4, m.getPlayState());

        // A wrong password stops the player and tells the screen, which then asks for it.
        FunSDK.DevSetLocalPwd(DOOR, "admin", "bad");
        rec.events.clear();
        // A fresh player with the wrong password reports the failure as its first event, then ends
        // in state 4.
        play(new PlayerAttribute(DOOR));
        assertEquals("failed 5501 -11301", rec.events.get(0));
        assertEquals(4, rec.lastState());
    }

    @Test
    public void snapshotAndClipAreWrittenAndReported() throws Exception {
        File dir = tmp.getRoot();
        // A player that was never started has no frame, so capture returns null instead of a path.
        MonitorManager idlePlayer = DeviceManager.getInstance().createMonitorPlayer(container, DOOR);
        assertNull(idlePlayer.capture(dir.getPath()));

        MonitorManager m = play(new PlayerAttribute(DOOR));
        String picture = m.capture(dir.getPath());
        // capture returns the path at once, but the file gets its bytes only after the looper is
        // idled.
        assertTrue(picture.startsWith(dir.getPath()) && picture.endsWith(".jpg"));
        idle();
        assertTrue(new File(picture).length() > 0);
        // A finished capture is reported as state 19.
        assertEquals(19, rec.lastState());

        final List<Integer> ticks = new ArrayList<>();
        // Each tick is a count of recorded seconds. After about 1.2 s exactly one tick, 1, has
        // arrived.
        m.setOnRecordClipTimingListener(ticks::add);
        assertTrue(m.startRecord(dir.getPath()));
        // A second start while a recording is already running is refused.
        assertFalse(m.startRecord(dir.getPath()));
        assertTrue(m.isRecord());
        Thread.sleep(1200);
        idle();
        assertEquals(List.of(1), ticks);
        String clip = m.stopRecord();
        idle();
        assertTrue(clip.endsWith(".mp4") && new File(clip).length() > 0);
        assertEquals(18, rec.lastState());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + clip, scan.getDataString());

        // a recording still running when the player stops ends its clip timer with it
        assertTrue(m.startRecord(dir.getPath()));
        // Destroying the player during a recording also stops its timer: after another 1.2 s the
        // ticks list is unchanged.
        m.destroyPlay();
        Thread.sleep(1200);
        idle();
        assertEquals(List.of(1), ticks);
    }

    @Test
    public void soundAndVideoLayoutFollowTheStream() {
        PlayerAttribute attr = new PlayerAttribute(DOOR);
        MonitorManager m = play(attr);
        // The sound flag is kept in the PlayerAttribute handed to the manager, so it is read from
        // attr.
        m.openVoiceBySound();
        assertTrue(attr.isSound());
        m.closeVoiceBySound();
        assertFalse(attr.isSound());

        // 16:9 letterboxed in a 1000x1000 window, or the whole window in full screen.
        m.setVideoFullScreen(false);
        ViewGroup.LayoutParams lp = container.getChildAt(0).getLayoutParams();
        assertEquals(1000, lp.width);
        // 562 comes from 1000 * 1080 / 1920 = 562.5, cut to an int.
        assertEquals(562, lp.height);
        m.setVideoFullScreen(true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getChildAt(0).getLayoutParams().height);
        m.destroyPlay();
    }

    @Test
    public void streamIsSavedWithAThumbnailAndRawStreamAndTalkOpenAndClose() throws Exception {
        File dir = tmp.getRoot();
        PlayerAttribute attr = new PlayerAttribute(DOOR);
        final List<String> talk = new ArrayList<>();
        // An anonymous subclass records the talk results, because these are methods of
        // MonitorManager itself rather than of the listener.
        MonitorManager m = new MonitorManager(container, attr) {
            @Override
            public void onCreateLinkResult(int nResult) {
                talk.add("open " + nResult);
            }

            @Override
            public void onCloseTalkResult(int nResult) {
                talk.add("closed " + nResult);
            }
        };
        m.setOnMediaManagerListener(rec);
        // Set before startMonitor, so the first frame is written to dir as DOOR + "_0.jpg". This
        // thumbnail does not count as a capture, so state 19 never appears.
        m.setSaveThumbnailPath(dir.getPath());
        m.startMonitor();
        idle();
        assertTrue(new File(dir, DOOR + "_0.jpg").length() > 0);
        assertTrue(rec.events.contains("save started"));
        assertFalse(rec.states.contains(19));

        rec.events.clear();
        File stream = new File(dir, "stream.mp4");
        // Clearing events first leaves only this save's events to compare: a start, then one size
        // report of 250 KB.
        m.saveRealTimeStream(DOOR, 0, 0, stream.getPath(), 0);
        idle();
        assertEquals(List.of("save started", "saved 250 KB"), rec.events);
        assertTrue(stream.length() > 0);

        // Each open and close reports result 0 through the overridden methods, in call order.
        m.startTalkByDoubleDirection(app, true);
        idle();
        m.stopTalkByDoubleDirection();
        idle();
        assertEquals(List.of("open 0", "closed 0"), talk);
        // Push-to-talk mutes the camera while it lasts.
        m.openVoiceBySound();
        // Half-duplex talk turns the camera sound off while it runs and back on when it stops, as
        // attr shows. Its open and close results arrive only after the idle.
        m.startTalkByHalfDuplex(app);
        assertFalse(attr.isSound());
        m.stopTalkByHalfDuplex();
        assertTrue(attr.isSound());
        idle();
        assertEquals(List.of("open 0", "closed 0", "open 0", "closed 0"), talk);
        m.destroyPlay();

        rec.events.clear();
        MonitorManager raw = DeviceManager.getInstance().createMonitorPlayer(container, DOOR);
        raw.setOnMediaManagerListener(rec);
        // A raw-stream player hands the data to onOrignalData. The first block here is type 1 and
        // 10240 bytes long.
        raw.startGetRealTimeStream();
        idle();
        assertEquals("raw 1 10240", rec.events.get(0));
        raw.closeGetRealTimeStream();
        // Closing the raw stream sets state 4 at once.
        assertEquals(4, raw.getPlayState());
    }

    @Test
    public void fisheyeFrameSwitchesToTheVrViewAndIsCached() throws Exception {
        // the app's start gives the cache its file
        ReflectionHelpers.setStaticField(FishEyeParamsCache.class, "mInstance", null);
        Robolectric.buildActivity(StartActivity.class).setup();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fisheye_params.json");

        MonitorManager m = play(new PlayerAttribute(HALL));
        // A HALL stream swaps the render view for a VRSoftGLView and sets the mode to
        // V_MODE_SW_360.
        assertTrue(container.getChildAt(0) instanceof VRSoftGLView);
        assertEquals(FishEyeCorrectManager.V_MODE_SW_360, m.getVideoMode());
        // The frame taken from the stream is cached under the device id.
        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(HALL);
        assertTrue(frame != null);
        m.destroyPlay();

        // the frame is saved on a thread of its own, and read back by the next start's cache
        for (int i = 0; i < 100 && !(file.exists() && new String(FileUtils.readSDFile(file.getPath())).contains(HALL)); i++) {
            Thread.sleep(20);
        }
        // A second reset and init from the same file act as the next app start. Loading is
        // asynchronous as well, hence the second poll.
        ReflectionHelpers.setStaticField(FishEyeParamsCache.class, "mInstance", null);
        FishEyeParamsCache.getInstance().init(file.getPath());
        for (int i = 0; i < 100 && FishEyeParamsCache.getInstance().getFishFrame(HALL) == null; i++) {
            Thread.sleep(20);
        }
        // The frame read back from the file must equal the one cached while playing.
        assertEquals(frame, FishEyeParamsCache.getInstance().getFishFrame(HALL));
    }

    @Test
    public void newLensGeometryKeepsTheViewThatIsBoundToTheStream() {
        MonitorManager m = play(new PlayerAttribute(HALL));
        View bound = container.getChildAt(0);
        SDK_FishEyeFrameSW moved = new SDK_FishEyeFrameSW();
        // The centre 640,360 is the middle of the 1280x720 image, and a radius of 350 fits inside
        // its height.
        moved.st_1_lensType = 1;
        moved.st_2_centerOffsetX = 640;
        moved.st_3_centerOffsetY = 360;
        moved.st_4_radius = 350;
        moved.st_5_imageWidth = 1280;
        moved.st_6_imageHeight = 720;
        // New geometry for the same mode arrives through onFishFrame. assertSame checks identity,
        // so a rebuilt VRSoftGLView of the same class would fail.
        m.onFishFrame(moved, m.getVideoMode());
        assertTrue(bound instanceof VRSoftGLView);
        assertSame(bound, container.getChildAt(0));
        m.destroyPlay();
    }
}

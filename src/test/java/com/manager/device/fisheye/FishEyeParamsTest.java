/*
 * Checks two things. FishEyeParams maps a fisheye frame struct to a video type and to the GL views
 * that can show it. FishEyeParamsCache stores frames by serial number in a JSON array file, loads
 * that file on a background thread and saves changes on threads of their own. The cache is a
 * singleton, so `newCache` resets it by reflection to act like a restart. The tests wait with
 * sleeps or polling, because loads and saves finish asynchronously.
 */
package com.manager.device.fisheye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.sytavel.vrsoft.VRSoftGLView;
import com.utils.FileUtils;
import com.veldalio.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FishEyeParamsTest {
    /**
     * Only the lens type varies between calls. The geometry is a fixed 1280x720 image with its
     * centre and radius set.
     */
    static SDK_FishEyeFrameSW softFrame(int lensType) {
        SDK_FishEyeFrameSW sw = new SDK_FishEyeFrameSW();
        sw.st_1_lensType = (byte) lensType;
        sw.st_2_centerOffsetX = 640;
        sw.st_3_centerOffsetY = 360;
        sw.st_4_radius = 350;
        sw.st_5_imageWidth = 1280;
        sw.st_6_imageHeight = 720;
        return sw;
    }

    @Test
    public void frameSelectsTheViewThatCanShowIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Lens type 2 maps to GENERAL_360VR with an offset kept. Only VRSoftGLView accepts it, not
        // GLSurfaceView20.
        FishEyeParams p360 = new FishEyeParams(softFrame(2));
        assertEquals(FishEyeVidType.GENERAL_360VR, p360.getVidType());
        assertTrue(p360.hasOffset());
        assertTrue(p360.isSurfaceViewMatched(new VRSoftGLView(context)));
        assertFalse(p360.isSurfaceViewMatched(new GLSurfaceView20(context)));

        assertEquals(FishEyeVidType.GENERAL_180VR, new FishEyeParams(softFrame(6)).getVidType());
        // A plain lens keeps no geometry.
        FishEyeParams plain = new FishEyeParams(softFrame(0));
        assertEquals(FishEyeVidType.GENERAL_VIDEO, plain.getVidType());
        assertFalse(plain.hasOffset());

        SDK_FishEyeFrameHW hw = new SDK_FishEyeFrameHW();
        hw.st_0_secene = 12;
        // A hardware frame with scene 12 maps to FISHEYE_360VR. It is matched by GL2JNIView and
        // not by the software VR view.
        FishEyeParams hw360 = new FishEyeParams(hw);
        assertEquals(FishEyeVidType.FISHEYE_360VR, hw360.getVidType());
        assertTrue(hw360.isSurfaceViewMatched(new GL2JNIView(context)));
        assertFalse(hw360.isSurfaceViewMatched(new VRSoftGLView(context)));
        // A default SDK_FishEyeFrameCM maps to GENERAL_DISTORTION.
        assertEquals(FishEyeVidType.GENERAL_DISTORTION,
                new FishEyeParams(new SDK_FishEyeFrameCM()).getVidType());
    }

    @Test
    public void cacheSavesFramesAndLoadsThemBack() throws Exception {
        // The temporary file starts empty, so the first load finds no frames.
        File file = File.createTempFile("fisheye", ".json");
        SDK_FishEyeFrameHW hw = new SDK_FishEyeFrameHW();
        hw.st_0_secene = 12;
        FishEyeParamsCache cache = newCache();
        cache.init(file.getAbsolutePath());
        Thread.sleep(100); // the empty file is read on a thread of its own
        cache.setFishFrame("dev1", softFrame(2));
        cache.setFishFrame("dev2", hw);
        // dev1 is deleted after it was set, so only dev2 should reach the file.
        cache.delete("dev1");
        Thread.sleep(200); // the saves of setFishFrame run on threads of their own
        // The file is a JSON array of objects, each naming its device under "sn".
        JSONArray saved = new JSONArray(new String(FileUtils.readSDFile(file.getAbsolutePath())));
        assertEquals(1, saved.length());
        assertEquals("dev2", saved.getJSONObject(0).getString("sn"));

        // The fresh cache reloads from the same file. Its load is asynchronous, so dev2 is polled
        // for up to 100 × 20 ms.
        FishEyeParamsCache reloaded = newCache();
        reloaded.init(file.getAbsolutePath());
        for (int i = 0; i < 100 && reloaded.getFishFrame("dev2") == null; i++) {
            Thread.sleep(20);
        }
        // The reloaded frame must equal the stored hardware frame, while the deleted dev1 stays
        // absent.
        assertEquals(hw, reloaded.getFishFrame("dev2"));
        assertNull(reloaded.getFishFrame("dev1"));
    }

    /** A change whose save comes before the background load keeps the frames stored before. */
    @Test
    public void changeBeforeTheLoadKeepsTheStoredFrames() throws Exception {
        File file = File.createTempFile("fisheye", ".json");
        // The file already holds one stored frame, for dev0, before the cache starts.
        FileUtils.writeSDFile(file.getAbsolutePath(), "[{\"sn\":\"dev0\",\"type\":1,\"st_0_secene\":12}]");
        FishEyeParamsCache cache = newCache();
        Field frames = FishEyeParamsCache.class.getDeclaredField("frames");
        frames.setAccessible(true);
        // Holding the lock on the cache's "frames" object keeps the load thread waiting, so the
        // save caused by `delete` happens before the file is read.
        synchronized (frames.get(cache)) { // the load thread waits for the save
            cache.init(file.getAbsolutePath());
            cache.delete("dev1");
        }
        JSONArray saved = new JSONArray(new String(FileUtils.readSDFile(file.getAbsolutePath())));
        assertEquals(1, saved.length());
        assertEquals("dev0", saved.getJSONObject(0).getString("sn"));
    }

    /** A fresh cache, as after a restart of the app. */
    private static FishEyeParamsCache newCache() throws Exception {
        // Clearing the static "mInstance" field makes `getInstance` build a new cache with nothing
        // loaded.
        Field instance = FishEyeParamsCache.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return FishEyeParamsCache.getInstance();
    }
}

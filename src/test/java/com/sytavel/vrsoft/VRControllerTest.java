/*
 * Drives VRSoftGLView's double-tap shape cycling and PtzController's reset and clamping under
 * Robolectric. Touches go straight to onTouchEvent, and the main looper's clock is advanced so
 * that delayed gesture handling runs before each check. PtzController writes its angles for handle
 * 77, and VRSoftJNI.getPTZ reads them back.
 */
package com.sytavel.vrsoft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VRControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Down time and event time are the same instant, and meta state is 0; the event is recycled
     * once the view has handled it.
     */
    private static void touch(VRSoftGLView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /**
     * Two taps 50 ms apart form one double tap; the closing 400 ms idle runs the pending delayed
     * gesture work, so the shape has changed before the test reads it.
     */
    private static void doubleTap(VRSoftGLView view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void doubleTapCyclesTheShapesOfTheMount() {
        VRSoftGLView view = new VRSoftGLView(context);
        // Type 0 with mount 0 cycles through DESKTOP_SHAPES, so from shape 0 the next one is its
        // second entry.
        view.setType(0);
        view.setCameraMount(0);
        view.setShape(0);

        doubleTap(view);
        assertEquals(VRSoftDefine.DESKTOP_SHAPES.get(1).intValue(), view.getShape());

        // Ceiling mount: the cycle follows its own list and wraps to the first shape.
        view.setCameraMount(1);
        // Starting at the last entry of the ceiling list makes the next double tap wrap to its
        // first.
        view.setShape(VRSoftDefine.CEIL_SHAPES.get(VRSoftDefine.CEIL_SHAPES.size() - 1));
        doubleTap(view);
        assertEquals(VRSoftDefine.CEIL_SHAPES.get(0).intValue(), view.getShape());

        // A 180 lens cycles 0, 5, 3, ... whatever the mount.
        view.setType(1);
        view.setShape(0);
        doubleTap(view);
        assertEquals(5, view.getShape());

        // With double tap off, the same gesture leaves shape 5 unchanged.
        view.setDoubleTap(false);
        doubleTap(view);
        assertEquals(5, view.getShape());
    }

    @Test
    public void ptzResetSetsTheAnglesOfMountAndShapeWithinTheirLimits() {
        // Handle 77 is the key under which getPTZ reads back what this controller applies.
        PtzController controller = new PtzController(context, null, 77);
        controller.setCameraMount(0);
        controller.setShape(1);
        controller.reset();
        // Each case calls reset or refresh and then applyPtz before reading, because getPTZ shows
        // what applyPtz last sent.
        controller.applyPtz();
        assertArrayEquals(new double[]{90, 75, 90, 1, 60}, VRSoftJNI.getPTZ(77), 0.001);

        // Shape 2 faces the other way; switching to shape 1 clamps the angle into 60..100.
        controller.setShape(2);
        controller.reset();
        controller.applyPtz();
        assertEquals(-75, VRSoftJNI.getPTZ(77)[1], 0.001);
        controller.setShape(1);
        // refresh keeps the current angle of -75 and clamps it to the nearest end of 60..100,
        // giving 60, where reset on shape 1 would give its own reset angle of 75.
        controller.refresh();
        controller.applyPtz();
        assertEquals(60, VRSoftJNI.getPTZ(77)[1], 0.001);

        // Wall mount 2 clamps every angle into 0..180.
        controller.setCameraMount(2);
        controller.reset();
        controller.applyPtz();
        assertArrayEquals(new double[]{90, 90, 90, 1, 60}, VRSoftJNI.getPTZ(77), 0.001);
        // Mount 3 keeps its reset angle on the negative side.
        controller.setCameraMount(3);
        controller.reset();
        controller.applyPtz();
        // Mount 3 gives -90 for the second value where mount 2 gives 90; the other values match.
        assertArrayEquals(new double[]{90, -90, 90, 1, 60}, VRSoftJNI.getPTZ(77), 0.001);
    }
}

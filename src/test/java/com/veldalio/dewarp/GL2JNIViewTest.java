/*
 * Feeds synthetic one- and two-finger touches to GL2JNIView and reads back pan, tilt, roll and
 * zoom from GL2JNILib through the view's native handle. setUp reads the private nativeHandle and
 * mRenderer by reflection and calls onSurfaceChanged with 1280 by 720 itself, so the renderer has
 * a size before any touch arrives. The scripted zoom and bounce animations are run to their end by
 * advancing the main looper's clock. Each test builds a new view and so starts from a fresh native
 * state.
 */
package com.veldalio.dewarp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewTest {
    private GL2JNIView view;
    private int handle;
    /**
     * One down time for all events of a test, so they form one continuing touch stream.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        view = new GL2JNIView(context);
        Field h = GL2JNIView.class.getDeclaredField("nativeHandle");
        h.setAccessible(true);
        handle = h.getInt(view);
        // The GL thread reports the surface size once it has one; there is no surface here.
        Field r = GL2JNIView.class.getDeclaredField("mRenderer");
        r.setAccessible(true);
        ((GLSurfaceView.Renderer) r.get(view)).onSurfaceChanged(null, 1280, 720);
        downTime = SystemClock.uptimeMillis();
    }

    private void touch(int action, float... xy) {
        MotionEvent e = pointers(downTime, action, xy);
        view.onTouchEvent(e);
        e.recycle();
    }

    /** An event with one pointer for each x, y pair. */
    public static MotionEvent pointers(long downTime, int action, float... xy) {
        // Integer division drops an odd trailing value: four floats give two pointers, with ids 0
        // and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta state, button state, device id, edge flags, source and flags are all 0, with
        // precision 1 on both axes.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props,
                coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private float[] ptz() {
        // One-element arrays serve as out-parameters for the native call.
        float[] pan = new float[1], tilt = new float[1], roll = new float[1];
        GL2JNILib.getPtz(handle, pan, tilt, roll);
        return new float[]{pan[0], tilt[0], roll[0]};
    }

    @Test
    public void dragPansTheViewAndATallDragZoomsIn() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 110);
        touch(MotionEvent.ACTION_UP, 150, 110);
        // The 50 px horizontal move pans to 10; the 10 px vertical part stays under the 30 px
        // limit.
        assertEquals(10f, ptz()[0], 0.01f);

        // More than 30 px up or down starts the scripted zoom-in instead of a move.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 100 px vertical move is over 30 px, so it starts the scripted zoom-in.
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        // Three seconds run the animation to its end: pan -45 and roll 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-45f, ptz()[0], 0.01f);
        assertEquals(2f, ptz()[2], 0.01f);
    }

    @Test
    public void pinchOutZoomsInAndPinchInOn360ZoomsBackOut() {
        view.setFecParams(GL2JNIView.FecType.GENERAL_360VR, null);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1, shifted into the action's index bits, marks the second finger going
        // down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The fingers move from 100 to 150 px apart, which starts the zoom-in.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        // While the scripted zoom runs, touches do not reach the renderer.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-45f, ptz()[0], 0.01f);
        assertEquals(2f, ptz()[2], 0.01f);
        // The second finger lifts first, then the first finger, ending the gesture.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second pinch starts 200 px apart and narrows to 150, which on the 360 type zooms
        // back out to pan -90 and roll 1.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-90f, ptz()[0], 0.01f);
        assertEquals(1f, ptz()[2], 0.01f);
    }

    @Test
    public void releasingTooFarOn360BouncesTheTiltBack() {
        view.setFecParams(GL2JNIView.FecType.GENERAL_360VR, null);
        // The scripted zoom-in first, so a tall drag then tilts the view.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The pan is saved to show that the bounce changes only the tilt.
        float pan = ptz()[0];
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 400 px drag takes the tilt past its limit; after release and two seconds it settles at
        // 60.
        touch(MotionEvent.ACTION_MOVE, 100, 500);
        touch(MotionEvent.ACTION_UP, 100, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(60f, ptz()[1], 0.01f);
        assertEquals(pan, ptz()[0], 0.01f);
    }

    @Test
    public void aSecondPinchWithoutLiftingTheFirstFingerScalesFromTheCurrentZoom() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index bits for the second finger, reused for its down and up events.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 225, 100);
        float[] first = new float[2], again = new float[2];
        // The zoom after the first pinch, spread from 100 to 125 px.
        GL2JNILib.getZoom(handle, first);
        touch(MotionEvent.ACTION_POINTER_UP | second, 100, 100, 225, 100);
        // The second finger comes down again while the first stays down; spreading from 100 to 110
        // px then raises the zoom above the first reading instead of starting over from it.
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 210, 100);
        GL2JNILib.getZoom(handle, again);
        assertTrue(again[0] > first[0]);
    }

    @Test
    public void equalFecParamsAreOneKey() {
        Set<FecParams> set = new HashSet<>();
        set.add(new FecParams(1920, 1080, 960, 540, 500));
        // A separate but equal instance must be found, so FecParams' equals and hashCode have to
        // agree.
        assertTrue(set.contains(new FecParams(1920, 1080, 960, 540, 500)));
    }
}

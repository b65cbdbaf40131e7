/*
 * Tests the static hardware-decoder bookkeeping in DecoderManaer, one XMediaDec copy rule, and a
 * GLSurfaceView20 pinch gesture. The first two tests share static state, so each one starts and
 * ends with ResetHDec. They check that CreateVideoShowView returns a VideoDecoder only while
 * hardware decoding is enabled and a slot is free, that the same object is counted once, and that
 * a release and an add cannot interleave. The touch test feeds it multi-pointer events built by
 * GL2JNIViewTest.pointers.
 */
package com.lib.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.veldalio.dewarp.GL2JNIViewTest;
import com.video.opengl.GLSurfaceView20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DecoderManaerTest {
    @Test
    public void hardwareDecodersAreCountedOncePerObjectUpToTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        DecoderManaer.ResetHDec();
        // With hardware decoding switched off, CreateVideoShowView falls back to the GL view.
        DecoderManaer.SetEnableHDec(false);
        assertTrue(DecoderManaer.CreateVideoShowView(0, context) instanceof GLSurfaceView20);

        DecoderManaer.SetEnableHDec(true);
        assertTrue(DecoderManaer.CreateVideoShowView(0, context) instanceof VideoDecoder);
        Object[] decoders = new Object[DecoderManaer.N_MAX_HDEC_SIZE];
        for (int i = 0; i < decoders.length; i++) {
            decoders[i] = new Object();
            DecoderManaer.AddHDec(decoders[i]);
            // Adding the same object twice takes only one slot, so the loop fills exactly
            // N_MAX_HDEC_SIZE slots.
            DecoderManaer.AddHDec(decoders[i]);
        }
        // With every slot taken, IsEnableHDec reports false even though it was enabled, and new
        // views fall back to GL.
        assertFalse(DecoderManaer.IsEnableHDec());
        assertTrue(DecoderManaer.CreateVideoShowView(0, context) instanceof GLSurfaceView20);

        // Releasing an unknown object frees nothing; releasing a counted one frees its slot.
        DecoderManaer.ReleaseHDec(new Object());
        assertFalse(DecoderManaer.IsEnableHDec());
        DecoderManaer.ReleaseHDec(decoders[0]);
        assertTrue(DecoderManaer.IsEnableHDec());
        DecoderManaer.ResetHDec();
    }

    @Test
    public void countChangesAreGuardedByOneLock() throws Exception {
        DecoderManaer.ResetHDec();
        CountDownLatch inside = new CountDownLatch(1), go = new CountDownLatch(1);
        // Its equals counts calls. On the second call it blocks inside ReleaseHDec until go is
        // released, which holds the release in the middle of its update.
        Object blocking = new Object() {
            int calls;
            @Override
            public boolean equals(Object o) {
                // The second compare is the removal, after the count was lowered.
                if (++calls == 2) {
                    inside.countDown();
                    try { go.await(); } catch (InterruptedException e) { }
                }
                return o == this;
            }
        };
        DecoderManaer.AddHDec(blocking);
        Thread releasing = new Thread(() -> DecoderManaer.ReleaseHDec(blocking));
        releasing.start();
        // Waits until the releasing thread is parked inside ReleaseHDec.
        inside.await();
        Thread adding = new Thread(() -> DecoderManaer.AddHDec(new Object()));
        adding.start();
        // If AddHDec did not wait on the same lock it would finish within 300 ms, so a thread that
        // is still alive is blocked behind the release.
        adding.join(300);
        boolean waited = adding.isAlive();
        // Unblocks the release; both threads must finish before the shared count is reset.
        go.countDown();
        releasing.join();
        adding.join();
        DecoderManaer.ResetHDec();
        // Asserted only after cleanup, so the static state is reset even when the test fails.
        assertTrue(waited);
    }

    @Test
    public void aSmallerFrameAfterALargerOneIsCopied() {
        XMediaDec dec = new XMediaDec();
        dec._nKeyWidth = 1280;
        int[] info = new int[7];
        // The first frame is 8 bytes; the later, smaller 4-byte frame must return 4 and leave 4 in
        // info[4].
        assertEquals(8, dec.setDecResult(info, ByteBuffer.wrap(new byte[8])));
        assertEquals(4, dec.setDecResult(info, ByteBuffer.wrap(new byte[4])));
        assertEquals(4, info[4]);
    }

    /**
     * Recycles each event once it is dispatched, returning it to MotionEvent's pool.
     */
    private static void touch(GLSurfaceView20 view, int action, float... xy) {
        MotionEvent e = GL2JNIViewTest.pointers(SystemClock.uptimeMillis(), action, xy);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aSecondPinchWithoutLiftingTheFirstFingerScalesFromTheCurrentZoom() {
        GLSurfaceView20 view = new GLSurfaceView20(RuntimeEnvironment.getApplication());
        // Pointer index 1 shifted into the action bits, which marks the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 300, 100);
        // The finger spacing goes from 200 to 400, so the scale is 400 / 200 = 2.
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 500, 100);
        assertEquals(2f, view.bitmapScale, 0.001f);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, 100, 100, 500, 100);
        // The second finger lifts and comes back while the first stays down, so the new pinch
        // starts at a spacing of 200.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 300, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 320, 100);
        // A spacing of 220 over 200 is 1.1, applied on top of the current 2 to give 2.2 rather
        // than 1.1.
        assertEquals(2.2f, view.bitmapScale, 0.001f);
    }
}

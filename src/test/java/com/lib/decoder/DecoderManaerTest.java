package com.lib.decoder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.video.opengl.GLSurfaceView20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecoderManaerTest {
    @Test
    public void hardwareDecodersAreCountedOncePerObjectUpToTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        DecoderManaer.ResetHDec();
        DecoderManaer.SetEnableHDec(false);
        assertTrue(DecoderManaer.CreateVideoShowView(0, context) instanceof GLSurfaceView20);

        DecoderManaer.SetEnableHDec(true);
        assertTrue(DecoderManaer.CreateVideoShowView(0, context) instanceof VideoDecoder);
        Object[] decoders = new Object[DecoderManaer.N_MAX_HDEC_SIZE];
        for (int i = 0; i < decoders.length; i++) {
            decoders[i] = new Object();
            DecoderManaer.AddHDec(decoders[i]);
            DecoderManaer.AddHDec(decoders[i]);
        }
        assertFalse(DecoderManaer.IsEnableHDec());
        assertTrue(DecoderManaer.CreateVideoShowView(0, context) instanceof GLSurfaceView20);

        // Releasing an unknown object frees nothing; releasing a counted one frees its slot.
        DecoderManaer.ReleaseHDec(new Object());
        assertFalse(DecoderManaer.IsEnableHDec());
        DecoderManaer.ReleaseHDec(decoders[0]);
        assertTrue(DecoderManaer.IsEnableHDec());
        DecoderManaer.ResetHDec();
    }
}

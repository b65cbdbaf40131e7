package com.lib.decoder;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the hardware-decode display view of the native player (the view the player draws
 * MediaCodec output on). It renders nothing.
 */
public class VideoDecoder extends GLSurfaceView {
    public VideoDecoder(Context context) {
        super(context);
    }

    /** Nothing is drawn, so there is no render thread to wake. */
    @Override
    public void requestRender() {
    }
}

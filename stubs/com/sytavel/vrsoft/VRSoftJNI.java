package com.sytavel.vrsoft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native VR soft-render library (its JNI entry points). It renders nothing; it
 * keeps, per render handle, the camera the controllers drive: the last PTZ pushed by
 * PtzController, and the drag, fling and pinch state from GestureController.
 */
public class VRSoftJNI {
    /** pan, rotate, pitch, zoom, fov */
    private static final Map<Integer, double[]> ptz = new HashMap<>();
    /** last touch x, y */
    private static final Map<Integer, float[]> touch = new HashMap<>();

    private static synchronized double[] camera(int handle) {
        double[] c = ptz.get(handle);
        if (c == null) {
            c = new double[]{0, 0, 90, 1, 60};
            ptz.put(handle, c);
        }
        return c;
    }

    private static synchronized float[] lastTouch(int handle) {
        float[] t = touch.get(handle);
        if (t == null) {
            t = new float[2];
            touch.put(handle, t);
        }
        return t;
    }

    public static synchronized void onTouchDown(int handle, float x, float y) {
        float[] t = lastTouch(handle);
        t[0] = x;
        t[1] = y;
    }

    /** A drag turns the camera: 0.2 degree of pan per pixel across, of pitch per pixel down. */
    public static synchronized void onTouchMove(int handle, float x, float y) {
        float[] t = lastTouch(handle);
        double[] c = camera(handle);
        c[0] += (x - t[0]) * 0.2;
        c[2] += (y - t[1]) * 0.2;
        t[0] = x;
        t[1] = y;
    }

    public static synchronized void onTouchUp(int handle, float x, float y) {
        onTouchMove(handle, x, y);
    }

    /** A fling keeps turning the camera by a tenth of a second of its speed. */
    public static synchronized void onTouchFling(int handle, float velocityX, float velocityY) {
        double[] c = camera(handle);
        c[0] += velocityX * 0.1 * 0.2;
        c[2] += velocityY * 0.1 * 0.2;
    }

    /** The zoom follows the distance between the two fingers, 1 at 400 px. */
    public static synchronized void onTouchPinch(int handle, float x0, float y0, float x1, float y1) {
        double spacing = Math.hypot(x1 - x0, y1 - y0);
        camera(handle)[3] = Math.max(0.5, Math.min(4, spacing / 400));
    }

    /** Pitch is brought back into 5..90 degrees and the pan into one turn. */
    public static synchronized void autoAdjust(int handle) {
        double[] c = camera(handle);
        c[0] = ((c[0] % 360) + 360) % 360;
        c[2] = Math.max(5, Math.min(90, c[2]));
    }

    public static synchronized void setPTZ(int handle, double pan, double rotate, double pitch,
                                           double zoom, double fov) {
        double[] c = camera(handle);
        c[0] = pan;
        c[1] = rotate;
        c[2] = pitch;
        c[3] = zoom;
        c[4] = fov;
    }

    /** The camera of a handle: pan, rotate, pitch, zoom, fov (a copy). */
    public static synchronized double[] getPTZ(int handle) {
        return camera(handle).clone();
    }
}

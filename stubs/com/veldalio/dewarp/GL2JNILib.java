package com.veldalio.dewarp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native dewarp renderer behind GL2JNIView. It draws nothing. Per handle it keeps
 * the state the view reads back: zoom, pan, tilt and roll, moved by touches, pinches and the
 * gyroscope as the renderer would.
 */
public class GL2JNILib {
    /** Tilt the view may not leave once released, in degrees. */
    private static final float TILT_MIN = -60f;
    private static final float TILT_MAX = 60f;
    /** Degrees turned per pixel dragged. */
    private static final float DEGREES_PER_PIXEL = 0.2f;
    /** setPtz leaves a value unchanged when it is passed this. */
    private static final float KEEP = 65535f;

    private static class Dewarp {
        float[] zoom = new float[2];
        float pan, tilt, roll;
        float lastX, lastY;
    }

    private static final Map<Integer, Dewarp> handles = new HashMap<>();
    private static int nextHandle = 1;

    private static Dewarp get(int handle) {
        Dewarp d = handles.get(handle);
        return d != null ? d : new Dewarp();
    }

    public static synchronized int createHandle() {
        int handle = nextHandle++;
        handles.put(handle, new Dewarp());
        return handle;
    }

    /** The surface size, the fisheye centre and the dewarp and mount types only shape what is drawn. */
    public static synchronized void init(int handle, int width, int height) {
    }

    /** Draws the newest frame of the player: nothing to draw here. */
    public static synchronized void dataUpdate(int handle, int viewId) {
    }

    public static synchronized void release(int handle, int viewId) {
        handles.remove(handle);
    }

    public static synchronized void setDewarpFecCenter(int handle, int inputWidth, int inputHeight,
                                                       int xCenter, int yCenter, int radius, boolean is180) {
    }

    public static synchronized void setDewarpType(int handle, int type) {
    }

    public static synchronized void setMountType(int handle, int type) {
    }

    public static synchronized void handleTouchDown(int handle, float x, float y) {
        Dewarp d = get(handle);
        d.lastX = x;
        d.lastY = y;
    }

    /** A drag pans across and tilts up and down. */
    public static synchronized void handleTouchMove(int handle, float x, float y) {
        Dewarp d = get(handle);
        d.pan += (x - d.lastX) * DEGREES_PER_PIXEL;
        d.tilt += (y - d.lastY) * DEGREES_PER_PIXEL;
        d.lastX = x;
        d.lastY = y;
    }

    public static synchronized void handleTouchUp(int handle, float x, float y) {
        handleTouchMove(handle, x, y);
    }

    /** A pinch scale of 1 is no zoom; zoom[0] holds how far the scale is from it. */
    public static synchronized void handleTouchPinch(int handle, float scale) {
        get(handle).zoom[0] = scale - 1f;
    }

    public static synchronized void handleGyroscope(int handle, float x, float y, float z) {
        Dewarp d = get(handle);
        d.pan += x;
        d.tilt += y;
    }

    public static synchronized void getZoom(int handle, float[] zoom) {
        Dewarp d = get(handle);
        zoom[0] = d.zoom[0];
        zoom[1] = d.zoom[1];
    }

    public static synchronized void setZoom(int handle, float zoom0, float zoom1, float zoom2) {
        Dewarp d = get(handle);
        d.zoom[0] = zoom0;
        d.zoom[1] = zoom1;
    }

    public static synchronized void getPtz(int handle, float[] pan, float[] tilt, float[] roll) {
        Dewarp d = get(handle);
        pan[0] = d.pan;
        tilt[0] = d.tilt;
        roll[0] = d.roll;
    }

    public static synchronized void getTiltBoundary(int handle, float[] range) {
        range[0] = TILT_MIN;
        range[1] = TILT_MAX;
    }

    public static synchronized void setPtz(int handle, boolean absolute, float tilt, float pan, float roll) {
        Dewarp d = get(handle);
        if (tilt != KEEP) {
            d.tilt = absolute ? tilt : d.tilt + tilt;
        }
        if (pan != KEEP) {
            d.pan = absolute ? pan : d.pan + pan;
        }
        if (roll != KEEP) {
            d.roll = absolute ? roll : d.roll + roll;
        }
    }
}

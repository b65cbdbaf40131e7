/*
 * Keeps the settings callers set and read back and hands touches to a GestureController; it never
 * calls setRenderer, so GLSurfaceView starts no render thread.
 */
package com.sytavel.vrsoft;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veldalio.dewarp.FecParams;
import com.veldalio.dewarp.GL2JNIView;

/**
 * Stand-in for the view of the native VR soft-render library (fisheye 180/360 and distortion
 * correction). It renders nothing. It keeps what its callers set and read back (type, shape,
 * camera mount, door-bell wall mode) and passes touches to a GestureController over a VRSoftJNI
 * handle of its own, as the library's view does.
 */
public class VRSoftGLView extends GLSurfaceView {
    private static int nextHandle = 1;

    private final int nativeHandle;
    private final GestureController controller;
    private GLSurfaceView.Renderer rendererCallback;
    private boolean surfaceReady;
    private boolean touchable = true;
    /** 0: 360, 1: 180, 3: 畸变矫正 */
    private int type;
    private int shape;
    private int cameraMount;
    private boolean doorBellWallMode;

    public VRSoftGLView(Context context) {
        super(context);
        synchronized (VRSoftGLView.class) {
            nativeHandle = nextHandle++;
        }
        controller = new GestureController(context, this, nativeHandle);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setShape(int shape) {
        this.shape = shape;
        controller.setShape(shape);
    }

    public int getShape() {
        return shape;
    }

    public void setCameraMount(int cameraMount) {
        this.cameraMount = cameraMount;
        controller.setCameraMount(cameraMount);
    }

    public int getCameraMount() {
        return cameraMount;
    }

    public void setDoorBellWallMode(boolean doorBellWallMode) {
        this.doorBellWallMode = doorBellWallMode;
        controller.setDoorBellWallMode(doorBellWallMode);
    }

    public boolean isDoorBellWallMode() {
        return doorBellWallMode;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setDoubleTap(boolean enable) {
        controller.setDoubleTap(enable);
    }

    /** Dewarp parameters only shape what is drawn. */
    public void setFecParams(GL2JNIView.FecType fecType, FecParams fecParams) {
    }

    /**
     * The library's detector rejects a null listener, so only a real one is passed on.
     */
    public void setmGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        if (listener != null) {
            controller.setGestureListener(listener);
        }
    }

    /**
     * Called back as the library's surface would be: onSurfaceChanged once the view has a size.
     */
    public void setRendererCallback(GLSurfaceView.Renderer renderer) {
        this.rendererCallback = renderer;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    /** The picture to draw: nothing is drawn. */
    public void setNewBitmap(Bitmap bitmap) {
    }

    /**
     * Calls the held renderer's onSurfaceChanged on the UI thread with a null GL10, while
     * GLSurfaceView calls its renderer on its render thread with a real GL10.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            surfaceReady = true;
            if (rendererCallback != null) {
                rendererCallback.onSurfaceChanged(null, w, h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        return controller.onTouchEvent(event);
    }

    /** Nothing is drawn, so there is no render thread to wake. */
    @Override
    public void requestRender() {
    }

    /**
     * Does nothing, unlike GLSurfaceView, whose onResume resumes its render thread; onPause below
     * likewise skips pausing it.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}

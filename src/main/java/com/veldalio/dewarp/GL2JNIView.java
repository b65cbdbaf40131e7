/*
 * Shows dewarped fisheye or VR video through an OpenGL ES 2.0 surface, where a native instance
 * does the drawing and holds the view geometry. That instance is created in init and released on
 * detach. The inner renderer pushes the lens type and parameters to it on each surface size change
 * or new parameters, and asks it to draw each frame. Touch gestures pan and pinch-zoom, or start
 * scripted zoom-in and zoom-out sequences made of animators chained by delayed handler messages.
 * While a sequence runs, the busy flag bypasses gesture handling. In landscape, sensor readings
 * rotate the view while no zoom offset is active.
 */
package com.veldalio.dewarp;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView implements SensorEventListener {
    private static String TAG = "GL2JNIView";
    private Context mContext;
    private DewarpRenderer mRenderer;
    /**
     * Cleared by init and set by the first onSurfaceChanged, so the initial zoom is scheduled once
     * per view rather than on every resize.
     */
    private boolean surfaceReady = false;
    /**
     * True while a gesture may start the scripted zoom-in; zoomIn clears it, while zoomOut and
     * applyFecParams set it again.
     */
    private boolean zoomEnabled = true;
    /**
     * Set by zoomIn and zoomOut and cleared by message 261 at the end of their chains; while set,
     * onTouchEvent hands events straight to the superclass.
     */
    private boolean busy = false;
    /**
     * Kept so a new touch-down can cancel a tilt bounce that is still running.
     */
    private AnimatorSet zoomAnimatorSet;
    /**
     * Identifies the native instance in every GL2JNILib call; -1 before init and after detach.
     */
    private int nativeHandle = -1;

    private static class EglContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * Attribute key for eglCreateContext; paired with the value 2 below, it requests an OpenGL
         * ES 2.0 context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.w(TAG, "creating OpenGL ES 2.0 context");
            // Clears any error left by earlier EGL calls, so the check after eglCreateContext
            // reports only errors raised by that call.
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * eglGetError resets the error state to EGL_SUCCESS after returning it, so the loop logs the
     * pending error and then stops.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Chooses a config in two steps: an EGL query with minimum attributes, then an exact match on
     * the requested channel sizes.
     */
    private static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
        }

        private static int EGL_OPENGL_ES2_BIT = 4;
        /**
         * Minimum request of 4 bits per color channel plus ES 2.0 rendering; findMatchingConfig
         * then filters the results for exact sizes.
         */
        private static int[] s_configAttribs2 = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE,
                4, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            // The first call passes a null array only to learn how many configs match, so the
            // array below can be sized exactly.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);
            int numConfigs = num_config[0];
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);
            return findMatchingConfig(egl, display, configs);
        }

        /**
         * Depth and stencil must be at least the requested sizes, while red, green, blue and alpha
         * must match exactly; the first fitting config in EGL's order wins. Example: a 5,6,5,0
         * request skips an 8,8,8,8 config. Returns null when none fits.
         */
        public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for (EGLConfig c : configs) {
                int d = getConfigAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, c, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= mDepthSize) && (s >= mStencilSize)) {
                    int r = getConfigAttrib(egl, display, c, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
                        return c;
                    }
                }
            }
            return null;
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            // mValue is a reused one-element buffer. The default value is returned when the query
            // fails.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        /**
         * Requested sizes: depth and stencil are minimums, and the four color sizes must match
         * exactly.
         */
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
        private int[] mValue = new int[1];
    }

    /**
     * Always builds an opaque surface with RGB 565, no alpha, and zero minimum depth and stencil.
     */
    public GL2JNIView(Context context) {
        super(context);
        mContext = context;
        init(false, 0, 0);
    }

    private void init(boolean translucent, int depth, int stencil) {
        // The handle is created before setRenderer starts the GL thread, so the renderer callbacks
        // already have a valid handle.
        nativeHandle = GL2JNILib.createHandle(); // Creates the native instance.
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // GLSurfaceView accepts a context factory and config chooser only before setRenderer, so
        // both must be set first.
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(translucent ? new EglConfigChooser(8, 8, 8, 8, depth, stencil)
                : new EglConfigChooser(5, 6, 5, 0, depth, stencil));
        mRenderer = new DewarpRenderer(mContext);
        setRenderer(mRenderer);
        surfaceReady = false;
    }

    /**
     * Receives the surface callbacks on the GL thread and keeps the current lens type and
     * parameters, reapplying them to the native instance whenever the surface size changes.
     */
    private class DewarpRenderer implements GLSurfaceView.Renderer {
        private Context mContext;
        private FecType fecType = FecType.NORMAL;
        private FecParams fecParams = null;
        /**
         * Stays -1 until the first onSurfaceChanged; until then, setFecParams only stores new
         * values and leaves applying them to that callback.
         */
        private int surfaceWidth = -1;
        private int surfaceHeight = -1;

        public DewarpRenderer(Context context) {
            this.mContext = context;
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
            return;
        }

        /**
         * Returns early when the type is unchanged and the params are null or equal. Example: same
         * type with null params changes nothing. A new type with null params stores null, which
         * applyFecParams sends as zero geometry.
         */
        public void setFecParams(FecType type, FecParams params) {
            if (fecType == type && (params == null || params.equals(fecParams))) {
                return;
            }
            fecType = type;
            fecParams = params;
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                // 先取消動畫
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                // Reapplying resets the pinch scale to 1 and the zoom offsets to 0 before the
                // initial zoom for the new type is queued.
                applyFecParams(surfaceWidth, surfaceHeight);
                scheduleInitialZoom();
            }
        }

        /**
         * Reinitializes the native instance to each new size and reapplies the lens settings. Only
         * the first surface schedules the initial zoom, through the surfaceReady check.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GL2JNILib.init(nativeHandle, width, height);
            applyFecParams(width, height);
            // Stored so that a later setFecParams can reapply the settings at the latest size.
            surfaceWidth = width;
            surfaceHeight = height;
            if (!surfaceReady) {
                surfaceReady = true;
                scheduleInitialZoom();
            }
        }

        public void onDrawFrame(GL10 gl) {
            // Passes this view's hash code, the same value later given to release on detach.
            GL2JNILib.dataUpdate(nativeHandle, GL2JNIView.this.hashCode());
        }

        public void onTouchDown(float x, float y) {
            GL2JNILib.handleTouchDown(nativeHandle, x, y);
        }

        public void onTouchUp(float x, float y) {
            GL2JNILib.handleTouchUp(nativeHandle, x, y);

            // Skipped after a pinch. After a drag, each zoom offset is clamped to a magnitude of 3
            // with its sign kept, then either zeroed or animated back.
            if (touchMode != 2) {
                float zoom[] = new float[2];
                GL2JNILib.getZoom(nativeHandle, zoom);
                if (Math.abs(zoom[0]) > 3f) {
                    // Example: -4.2 becomes -4.2 * 3 / 4.2 = -3.
                    zoom[0] = zoom[0] * 3 / Math.abs(zoom[0]);
                }
                if (Math.abs(zoom[1]) > 3f) {
                    zoom[1] = zoom[1] * 3 / Math.abs(zoom[1]);
                }

                // Offsets under 0.1 in magnitude are zeroed at once instead of animated; this also
                // keeps a zero from reaching the sign division in animateZoomReset.
                if (Math.abs(zoom[0]) < 0.1f) {
                    zoom[1] = zoom[0] = 0f;
                    GL2JNILib.setZoom(nativeHandle, zoom[0], zoom[1], 0f);
                } else {
                    animateZoomReset(zoom[0], zoom[1]);
                }

                if (mRenderer.getFecType() == FecType.FISHEYE_360VR
                        || mRenderer.getFecType() == FecType.GENERAL_360VR) {
                    // For 360 VR types, message 262 bounces the tilt back inside its allowed range
                    // once the touch is released.
                    mHandler.sendEmptyMessage(262);
                }
            }
        }

        public void onTouchMove(float x, float y) {
            GL2JNILib.handleTouchMove(nativeHandle, x, y);
        }

        /**
         * 套用最新的 FEC 參數到 native
         */
        private void applyFecParams(int width, int height) {
            // Every reapply starts from scale 1 with zoom-in enabled, matching the zero zoom set
            // at the end.
            pinchStartScale = 1f;
            currentScale = 1f;
            zoomEnabled = true;

            // Without params the native side gets zero geometry; the final flag tells it whether
            // the type is GENERAL_180VR.
            if (fecParams == null) {
                GL2JNILib.setDewarpFecCenter(
                        nativeHandle,
                        /* inputWidth */ 0,
                        /* inputHeight */ 0,
                        /* xCenter */ 0,
                        /* yCenter */ 0,
                        /* radius */ 0,
                        /* fecType general 180 vr */ fecType == FecType.GENERAL_180VR);
            } else {
                GL2JNILib.setDewarpFecCenter(
                        nativeHandle,
                        fecParams.inputWidth,
                        fecParams.inputHeight,
                        fecParams.xCenter,
                        fecParams.yCenter,
                        fecParams.radius,
                        fecType == FecType.GENERAL_180VR);
            }

            // Each type maps to a fixed dewarp and mount code pair. NORMAL, FISHEYE_180VR and
            // FISHEYE_360VR all take the last branch, which overwrites the geometry sent above
            // with zeros and the flag set to true.
            if (fecType == FecType.GENERAL_180VR) {
                GL2JNILib.setDewarpType(nativeHandle, 0);
                GL2JNILib.setMountType(nativeHandle, 0);
            } else if (fecType == FecType.GENERAL_360VR) {
                GL2JNILib.setDewarpType(nativeHandle, 0);
                GL2JNILib.setMountType(nativeHandle, 1);
            } else if (fecType == FecType.NO_DEWARP) {
                GL2JNILib.setDewarpType(nativeHandle, 4);
                GL2JNILib.setMountType(nativeHandle, 1);
            } else {
                GL2JNILib.setDewarpFecCenter(nativeHandle, 0, 0, 0, 0, 0, true);
                GL2JNILib.setDewarpType(nativeHandle, 6);
                GL2JNILib.setMountType(nativeHandle, 1);
            }

            // Clears any zoom offset so the new mode starts unzoomed.
            GL2JNILib.setZoom(nativeHandle, 0f, 0f, 0f);
        }

        /**
         * NO_DEWARP gets an immediate pinch to scale 1. GENERAL_180VR queues message 256 after 100
         * ms, which rolls from 0.7 to 2.0 over two seconds. Other types get no initial zoom.
         */
        private void scheduleInitialZoom() {
            if (fecType == FecType.NO_DEWARP) {
                GL2JNILib.handleTouchPinch(nativeHandle, 1f);
            } else if (fecType == FecType.GENERAL_180VR && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(256, 100L);
            }
        }

        public FecType getFecType() {
            return fecType;
        }
    }

    /**
     * Scale at the start of the current drag or pinch; pinch scales are computed relative to it.
     */
    private float pinchStartScale;
    /**
     * Scale last reached by a pinch, or set directly by zoomIn, zoomOut or message 256; bounceTo
     * also sends it as the roll value.
     */
    private float currentScale;
    private float lastPtzValue;
    /**
     * Finger distance when the second pointer goes down; a pinch starts only if it exceeds 10,
     * which keeps the pinch ratio well away from a zero divisor.
     */
    private float initialSpacing = 1.0f;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a pinch; being static, it is shared by all
     * instances.
     */
    private static int touchMode = 0;
    /**
     * Magnitude a released drag settles at in animateZoomReset: 0.1 by default, and 0 after
     * setAlwaysScroll(false). Static, so shared by all instances.
     */
    private static float scrollScale = 0.1f;
    private static float targetZoom = 0.5f;
    /**
     * Static, so it holds the last zoom-reset, roll or pan animator started by any instance;
     * touch-down, setFecParams and setAlwaysScroll cancel it.
     */
    private static ValueAnimator mAnimator;
    /**
     * A one-finger move more than 30 away from this y triggers zoomIn while zoom-in is enabled.
     */
    private float touchDownY = 0;
    /**
     * Bound to the looper of the thread that builds the view. It chains the scripted moves: 257
     * pans, then 258 rolls to 2; 260 rolls to 1, then 259 pans back. Both chains end with 261,
     * which clears busy. Each delay of 1000 ms matches the length of the animator just started.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256: {
                    animateRoll(0.7f, 2.0f, 2000L);
                    // The scale is set to 2 as the roll starts, not when it ends, so a pinch begun
                    // during the roll scales from 2.
                    pinchStartScale = currentScale = 2f;
                    break;
                }

                case 257: {
                    animatePan(-90f, -45f, 1000L);
                    mHandler.sendEmptyMessageDelayed(258, 1000L);
                    break;
                }

                case 258: {
                    animateRoll(1.0f, 2.0f, 1000L);
                    mHandler.sendEmptyMessageDelayed(261, 1000L);
                    break;
                }

                case 259: {
                    animatePan(-45f, -90f, 1000L);
                    mHandler.sendEmptyMessageDelayed(261, 1000L);
                    break;
                }

                case 260: {
                    animateRoll(2.0f, 1.0f, 1000L);
                    mHandler.sendEmptyMessageDelayed(259, 1000L);
                    break;
                }

                case 261:
                    // Ends a zoom sequence, letting touches reach the gesture handling again.
                    busy = false;
                    break;

                case 262: {
                    float[] pan = new float[1];
                    float[] tilt = new float[1];
                    float[] roll = new float[1];
                    float[] tiltRange = new float[2];
                    GL2JNILib.getPtz(nativeHandle, pan, tilt, roll);
                    // The boundary array is read as minimum then maximum tilt.
                    GL2JNILib.getTiltBoundary(nativeHandle, tiltRange);
                    float targetValue = tilt[0];

                    // Pulls tilt[0] into [tiltRange[0], tiltRange[1]]. Example: range -60 to 60
                    // with a value of 75 bounces to 60. Nothing is animated when the value is
                    // already inside.
                    if (tilt[0] < tiltRange[0]) {
                        targetValue = tiltRange[0];
                    } else if (tilt[0] > tiltRange[1]) {
                        targetValue = tiltRange[1];
                    }

                    if (tilt[0] != targetValue) {
                        bounceTo(tilt[0], targetValue, 1000L);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Blocks touches, disables further zoom-in, starts the pan-then-roll chain and sets the scale
     * to 2 at once.
     */
    private void zoomIn() {
        zoomEnabled = false;
        busy = true;
        mHandler.sendEmptyMessage(257);
        currentScale = targetZoom = 2.0f;
    }

    /**
     * Runs the reverse chain, rolling from 2 down to 1 and then panning back, and re-enables
     * zoom-in for the next gesture.
     */
    private void zoomOut() {
        zoomEnabled = true;
        busy = true;
        mHandler.sendEmptyMessage(260);
        currentScale = targetZoom = 1.0f;
    }

    private void animateZoomReset(float srcValue, float targetValue) {
        // Animates the first zoom offset over 1.5 s, decelerating, toward scrollScale with its own
        // sign. Example: -2.4 moves to -0.1, or to 0 when scrollScale is 0. The second offset is
        // sent as 0 on each frame.
        mAnimator = ValueAnimator.ofFloat(new float[] { srcValue, scrollScale * (srcValue / Math.abs(srcValue)) });
        mAnimator.setDuration(1500L);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                float zoomValue = ((Float) animator.getAnimatedValue()).floatValue();
                GL2JNILib.setZoom(nativeHandle, zoomValue, 0f, 0f);
            }

        });
        mAnimator.start();
    }

    /**
     * Moves the last setPtz argument linearly between the two values, with a fixed tilt and a pan
     * of -45 on each frame; the value is also kept in lastPtzValue.
     */
    private void animateRoll(float srcValue, float targetValue, long duration) {
        mAnimator = ValueAnimator.ofFloat(new float[] { srcValue, targetValue });
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float tilt = 65535f;
                float pan = -45.0f;

                float value = ((Float) animation.getAnimatedValue()).floatValue();
                Log.e(TAG, "---------------->value:" + value);
                lastPtzValue = value;
                GL2JNILib.setPtz(nativeHandle, true, tilt, pan, value);
            }
        });

        mAnimator.start();
    }

    /**
     * Moves the pan linearly between the two values, with a fixed tilt and a roll of 1 on each
     * frame.
     */
    private void animatePan(float srcValue, float targetValue, long duration) {
        mAnimator = ValueAnimator.ofFloat(new float[] { srcValue, targetValue });
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float tilt = 65535f;
                float roll = 1.0f;
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                GL2JNILib.setPtz(nativeHandle, true, tilt, value, roll);
            }
        });

        mAnimator.start();
    }

    private void bounceTo(float srcValue, float targetValue, long duration) {
        // Bounce point a tenth of the distance back toward the start. Example: from 75 to 60, mid
        // = 60 - (60 - 75) / 10 = 61.5.
        float midValue = (targetValue - (targetValue - srcValue) / 10);
        zoomAnimatorSet = new AnimatorSet();
        ValueAnimator toTarget = ValueAnimator.ofFloat(new float[] { srcValue, targetValue });
        toTarget.setDuration(duration);
        toTarget.setInterpolator(new AccelerateInterpolator());
        toTarget.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float pan = 65535f;
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                GL2JNILib.setPtz(nativeHandle, true, value, pan, currentScale);
            }
        });

        ValueAnimator toMid = ValueAnimator.ofFloat(new float[] { targetValue, midValue });
        toMid.setDuration(100L);
        toMid.setInterpolator(new DecelerateInterpolator());
        toMid.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float pan = 65535f;
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                GL2JNILib.setPtz(nativeHandle, true, value, pan, currentScale);
            }
        });

        ValueAnimator backToTarget = ValueAnimator.ofFloat(new float[] { midValue, targetValue });
        backToTarget.setDuration(100L);
        backToTarget.setInterpolator(new AccelerateInterpolator());
        backToTarget.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float pan = 65535f;
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                GL2JNILib.setPtz(nativeHandle, true, value, pan, currentScale);
            }
        });

        // Tilt reaches the target over the given duration, rebounds to mid in 100 ms, then returns
        // in 100 ms, each step starting when the previous one ends; the roll is held at
        // currentScale.
        zoomAnimatorSet.play(toTarget);
        zoomAnimatorSet.play(toMid).after(toTarget);
        zoomAnimatorSet.play(backToTarget).after(toMid);
        zoomAnimatorSet.start();
    }

    /**
     * Forwards to the renderer, which drops repeated values and, until the surface has a size,
     * only stores the new ones.
     */
    public void setFecParams(FecType type, FecParams params) {
        if (mRenderer != null) {
            mRenderer.setFecParams(type, params);
        }
    }

    /**
     * Distance between the first two pointers; returns 0 if reading either pointer throws.
     */
    public float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        try {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            x = x1 - x2;
            y = y1 - y2;
        } catch (Exception e) {
            return 0;
        }

        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy) {
            return super.onTouchEvent(event);
        }
        // ACTION_MASK removes the pointer index bits so multi-touch actions match the cases below;
        // every path still ends by passing the event to GLSurfaceView.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                initialSpacing = spacing(event);
                // A second finger starts a pinch only when the two fingers are more than 10 apart.
                if (initialSpacing > 10f) {
                    touchMode = 2;
                    // A pinch scales from the scale at its own start, also after a lifted finger.
                    pinchStartScale = currentScale;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch, and further moves are ignored until the next
                // first-finger down.
                touchMode = 0;
                break;

            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running zoom reset, roll, pan or bounce, so the finger
                // takes over from the current pose.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }

                if (zoomAnimatorSet != null) {
                    zoomAnimatorSet.cancel();
                }

                mRenderer.onTouchDown(event.getX(), event.getY());

                pinchStartScale = currentScale;
                touchMode = 1;
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                mRenderer.onTouchUp(event.getX(), event.getY());

                touchMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    if (zoomEnabled && Math.abs(touchDownY - event.getY()) > 30) {
                        zoomIn();
                    } else {
                        mRenderer.onTouchMove(event.getX(), event.getY());
                    }
                } else if (touchMode == 2) {
                    float currentSpacing = spacing(event);
                    if (currentSpacing > 10f) {
                        // Start scale times the spacing ratio, rounded to two decimals. Example:
                        // start 1.0 with spacing going from 100 to 150 gives 1.5.
                        float newScale = Math
                                .round(pinchStartScale * (currentSpacing / initialSpacing) * 100)
                                / 100f;

                        // Below 2, a widening pinch while zoom-in is enabled runs zoomIn. For 360
                        // VR types, a narrowing pinch while zoom-in is disabled runs zoomOut.
                        // Either case skips manual scaling.
                        if (newScale < 2.0f && newScale > pinchStartScale && zoomEnabled) {
                            zoomIn();
                            return super.onTouchEvent(event);
                        } else if (newScale < 2.0f && newScale < pinchStartScale && !zoomEnabled
                                && (mRenderer.getFecType() == FecType.FISHEYE_360VR
                                || mRenderer.getFecType() == FecType.GENERAL_360VR)) {
                            zoomOut();
                            return super.onTouchEvent(event);
                        }

                        // Otherwise the scale is clamped to 0.5 to 3.5.
                        if (newScale <= 0.5f) {
                            newScale = 0.5f;
                        }
                        if (newScale >= 3.5f) {
                            newScale = 3.5f;
                        }

                        // Steps the native pinch in 0.01 increments from currentScale toward the
                        // new scale. Example: from 1.00 to 1.05, it sends about 1.00 through 1.04
                        // and stores the last value sent. With no change, the loop does not run.
                        float diffScale = newScale - currentScale;
                        for (int i = 0; i < Math.abs(diffScale) * 100; i++) {
                            newScale = currentScale + (i * 0.01f)
                                    * (Math.abs(diffScale) / diffScale);
                            GL2JNILib.handleTouchPinch(nativeHandle, newScale);
                        }
                        currentScale = newScale;
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored in portrait orientation.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        // Each axis is scaled by 5. Forwarding needs X or Y above 1 after scaling (0.2 raw) and
        // both zoom offsets exactly zero; X is sent negated.
        float valueX = event.values[0] * 5;
        float valueY = event.values[1] * 5;
        float valueZ = event.values[2] * 5;
        if (Math.abs(valueX) > 1f || Math.abs(valueY) > 1f) {
            float zoom[] = new float[2];
            GL2JNILib.getZoom(nativeHandle, zoom);
            if (zoom[0] == 0f && zoom[1] == 0f) {
                GL2JNILib.handleGyroscope(nativeHandle, -valueX, valueY, valueZ);
            }
        }
    }

    /**
     * With true, released drags settle at a small offset; with false, they return to zero, and any
     * running animator is also stopped and the zoom cleared.
     */
    public void setAlwaysScroll(boolean isAlwaysScroll) {
        if (isAlwaysScroll) {
            scrollScale = 0.1f;
        } else {
            scrollScale = 0f;
            if (mAnimator != null) {
                mAnimator.cancel();
                GL2JNILib.setZoom(nativeHandle, 0f, 0f, 0f);
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Pending messages are removed and the handler dropped first, so no queued step of a zoom
        // chain runs after the native instance is released.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The GL thread is stopped first, so no frame is drawn on the released instance.
        super.onDetachedFromWindow();
        // Uses the same hash code passed in each onDrawFrame; the handle is then reset to -1.
        GL2JNILib.release(nativeHandle, this.hashCode());
        nativeHandle = -1;
    }

    /**
     * applyFecParams gives GENERAL_180VR, GENERAL_360VR and NO_DEWARP their own native codes and
     * sends every other value to one shared fallback.
     */
    public enum FecType {
        NORMAL,
        GENERAL_180VR,
        GENERAL_360VR,
        FISHEYE_180VR,
        FISHEYE_360VR,
        NO_DEWARP
    }
}

/*
 * Shows decoded video frames on an OpenGL ES 2.0 surface, and lets the user pan and pinch-zoom
 * them by moving the GL viewport. A native renderer, registered by handle, draws each frame. Every
 * native call runs under one lock, so registering or dropping the handle never overlaps a draw.
 * The GL thread first stores the GL handle in onSurfaceCreated and the view size in
 * onSurfaceChanged. On each requested frame, onDrawFrame sets the viewport for the chosen video
 * mode and calls the native draw. The touch handler changes the shared pan offsets and zoom fields
 * that the custom mode reads when it builds the viewport.
 */
package com.video.opengl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.xm.ui.media.OnPlayViewTouchListener;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceView20 extends GLSurfaceView implements android.opengl.GLSurfaceView.Renderer
{
    private static String TAG = "GLSurfaceView20";
    private static final boolean DEBUG = false;
    /**
     * Layout modes that onDrawByVideoMode uses to place the video in the view. NONE and CENTER
     * share one case.
     */
    public static final int VIDEO_MODE_NONE = 0;
    public static final int VIDEO_MODE_FIT = 1;
    public static final int VIDEO_MODE_CENTER = 2;
    public static final int VIDEO_MODE_FILL = 3;
    public static final int VIDEO_MODE_CUSTOM = 4;
    /**
     * Limits on scale, used only by mScaleDetector. The pinch path in TouchHandler caps
     * bitmapScale at 3 instead.
     */
    public static final float MAX_SCALE = 4.f;
    public static final float MIN_SCALE = 1.f;

    /**
     * Set in onSurfaceChanged. onDrawFrame draws nothing until this and nativeFunctionsRegisted
     * are both true.
     */
    private boolean surfaceCreated = false;
    private boolean openGLCreated = false;
    private boolean nativeFunctionsRegisted = false;

    /**
     * Guards nativeObject, nativeFunctionsRegisted and openGLCreated. Register and deregister
     * calls may come from a thread other than the GL thread.
     */
    private ReentrantLock nativeFunctionLock = new ReentrantLock();
    /**
     * Handle passed to every native method. Zero after DeRegisterNativeObject.
     */
    private long nativeObject = 0;
    /**
     * Surface size in pixels, taken from onSurfaceChanged. Clamping, scaled sizes and every
     * viewport are measured against it.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private float total;
    /**
     * Scale before the latest mScaleDetector step. Change_RawPicture_Size uses it to rescale minX
     * and minY.
     */
    private float beforeScale = 1.0f;
    /**
     * Zoom for the layout-based path (mScaleDetector and Change_RawPicture_Size). It is kept apart
     * from bitmapScale, which drives the viewport.
     */
    private float scale = 1.0F;
    private float translationX = 0.0F;
    private float translationY = 0.0F;
    private float scaleOffsetX = 0.0F;
    private float scaleOffsetY = 0.0F;
    private View zoomChild;
    private OnPlayViewTouchListener listener;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Pan offsets in pixels, added to the viewport origin in custom mode. Y grows upward, as in
     * glViewport, so a finger moving down lowers mStartY.
     */
    public int mStartX;
    public int mStartY;
    /**
     * Viewport size at the current zoom, in pixels. It equals the view size times bitmapScale once
     * a pinch has set it.
     */
    public int mScaleBitmapH;
    public int mScaleBitmapW;
    /**
     * Video frame size, stored by custom mode. The pinch path uses it to shift the offsets so the
     * zoom stays centered.
     */
    public int mSrcBitmapH;
    public int mSrcBitmapW;
    /**
     * Zoom for the viewport path, kept between 1 and 3 by the pinch handler. Dragging only pans
     * when it is above 1.
     */
    public float bitmapScale = 1.0f;
    private float minX;
    private float minY;
    private boolean isLanscape;
    private int LIMIT_MODE = -1;
    /**
     * Edge flags. The touch handler sets them while dragging and pinching. Left and right are
     * reported to the listener through onBoundary.
     */
    public boolean IS_TOP = false;
    public boolean IS_BOTTOM = false;
    public boolean IS_RIGHT = true;
    public boolean IS_LEFT = true;
    private boolean isFirst = true;
    /**
     * Screen density. It stays 0 when the constructor's context is not an Activity.
     */
    public float mDensity;


    /**
     * True only when renderer is a GLSurfaceView20 or a subclass. Class.isInstance gives false for
     * null.
     */
    public static boolean UseOpenGL2(Object renderer)
    {
        return GLSurfaceView20.class.isInstance(renderer);
    }

    /**
     * Query for eglChooseConfig: at least 4 bits per color channel and ES 2.0 renderable.
     * EglConfigChooser then keeps only an exact match.
     */
    private static int[] configSpec = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EglConfigChooser.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
    };

    /**
     * Makes the context through GLSurfaceView's factory hook. The client-version attribute is set
     * to 2, so the context is ES 2.0 rather than the default.
     */
    private static class EglContextFactory implements EGLContextFactory {

        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
        {
            Log.w(TAG, "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // The attribute list is key/value pairs ended by EGL_NONE. Here the only pair is the
            // client version, set to 2.
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
    }


    /**
     * Logs pending EGL errors in hex, reading eglGetError until it reports EGL_SUCCESS. It only
     * logs and never throws, so a failed eglCreateContext still returns whatever context EGL gave.
     */
    private static void checkEglError(String prompt, EGL10 egl)
    {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
        {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Picks a config whose color sizes match the requested ones exactly and whose depth and
     * stencil are at least as large. The constructor sets which sizes those are.
     */
    private static class EglConfigChooser implements EGLConfigChooser
    {
        private static int EGL_OPENGL_ES2_BIT = 4;

        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;
        /**
         * One-slot buffer reused by every getConfigAttrib call, so one chooser must not be queried
         * from two threads at once.
         */
        private int[] mValue = new int[1];

        public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil)
        {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] num_config = new int[1];
            // This first call passes a null array, which only counts the matching configs. The
            // second call then fills an array of that size.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0)
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            // Fills configs in the order EGL returns them. selectConfig returns the first
            // acceptable one.
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            return selectConfig(egl, display, configs);
        }

        /**
         * Walks configs in order. Depth and stencil must reach the minimum, and red, green, blue
         * and alpha must be equal. Example: for the opaque chooser (5,6,5,0), an 8888 config is
         * skipped but a 565 one is returned.
         */
        public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            for (EGLConfig config : configs)
            {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= depthSize) && (s >= stencilSize))
                {
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
                    {
                        return config;
                    }
                }
            }
            // A null config here reaches GLSurfaceView, which cannot create a surface from it.
            return null;
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
        {
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue))
            {
                return mValue[0];
            }
            return defaultValue;
        }
    }

    /**
     * Returns null when useOpenGL2 is false or the device lacks ES 2.0, so callers must check the
     * result.
     */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGL2)
    {
        if (useOpenGL2)
        {
            if (GLSurfaceView20.IsSupported(context))
            {
                return new GLSurfaceView20(context);
            }
        }
        return null;
    }

    public static boolean IsSupported(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo cInfo = am.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in its upper 16 bits, so this accepts ES 2.0 and
        // later.
        if (cInfo.reqGlEsVersion >= 0x20000)
        {
            return true;
        }
        return false;
    }
    /**
     * Main constructor: opaque RGB565 surface with no depth or stencil. It makes the view its own
     * zoom target, installs the touch handler and reads the screen density.
     */
    public GLSurfaceView20(Context context)
    {
        super(context);
        init(false, 0, 0);//RGB565格式
        zoomChild = this;
        mSurfaceHolder = getHolder();
        setOnTouchListener(new TouchHandler());
        // A cast to Activity fails for other contexts. The exception is only printed, and mDensity
        // keeps 0.
        if (!DEBUG) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                mDensity = dm.density;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Video show GLSurfaceView20(软解码显示)1");
    }

    /**
     * Only the EGL setup runs here. No touch handler is installed, zoomChild and mSurfaceHolder
     * stay unset, and density is not read.
     */
    public GLSurfaceView20(Context context, boolean translucent, int depth, int stencil)
    {
        super(context);
        init(translucent, depth, stencil);
        System.out.println("Video show GLSurfaceView20(软解码显示)2");
    }

    /**
     * Must run before the GL thread starts: GLSurfaceView accepts the factory and chooser only
     * before setRenderer. A translucent surface needs an 8888 config, and an opaque one a 565
     * config, to match the surface format.
     */
    private void init(boolean translucent, int depth, int stencil) {

        /*
         * By default, GLSurfaceView() creates a RGB_565 opaque surface.
         * If we want a translucent one, we should change the surface's
         * format here, using PixelFormat.TRANSLUCENT for GL Surfaces
         * is interpreted as any 32-bit surface with alpha by SurfaceFlinger.
         */
        if (translucent)
        {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        /* Setup the context factory for 2.0 rendering. */
        setEGLContextFactory(new EglContextFactory());

        /* We need to choose an EGLConfig that matches the format of
         * our surface exactly. This is going to be done in our
         * custom config chooser.
         */
        setEGLConfigChooser(translucent ?
                new EglConfigChooser(8, 8, 8, 8, depth, stencil) :
                new EglConfigChooser(5, 6, 5, 0, depth, stencil));

        /* Set the renderer responsible for frame rendering */
        setRenderer(this);
        // Frames are drawn only on requestRender (see ReDraw) or surface changes, not in a loop.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    public void setOnPlayViewTouchListener(OnPlayViewTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Pan and pinch zoom go back to the unzoomed state before the orientation is recorded, so
        // offsets worked out for the old size are not carried over.
        resetScaleInfo();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLanscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isLanscape = false;
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clamps value into [minimum, maximum]. Example: between(5, 1, 4) gives 4, and between(-2, 1,
     * 4) gives 1.
     */
    private float between(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Keeps the layout translation where the zoomed child still covers the view. Example: width
     * 1000 at scale 2 allows translationX from -1000 to 0.
     */
    private void adjustPosition() {
        translationX = between(translationX, -zoomChild.getWidth() * (scale - 1), 0);
        translationY = between(translationY, -zoomChild.getHeight() * (scale - 1), 0);
    }

    /**
     * Turns raw touches into drags and pinches on bitmapScale and the pan offsets, then reports
     * them to the listener. It always consumes the event.
     */
    class TouchHandler implements OnTouchListener {
        private PointF savedPoint=new PointF();

        private Matrix matrix=new Matrix();
        private Matrix savedMatrix=new Matrix();
        /**
         * 0 = idle, 1 = one-finger drag, 2 = two-finger pinch. Only ACTION_DOWN,
         * ACTION_POINTER_DOWN and the up actions change it.
         */
        private int mode=0;
        /**
         * Smallest finger spacing, in pixels, that counts as a pinch. It also keeps oldDist, the
         * divisor in the scale formula, from being near zero.
         */
        private int minSpacing =10;
        private float preScale;
        private float oldDist=1f;
        private PointF start=new PointF();
        private PointF mid=new PointF();
        PointF startOffset = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The optional gesture detector sees every event before the handler does, whatever the
            // handler then does.
            if (mDetector != null) {
                mDetector.onTouchEvent(event);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    System.out.println(TAG + "--->ACTION_DOWN");
                    mode = 1;
                    // preScale and startOffset are captured here and again when a pinch starts, so
                    // a pinch scales from the state at its own start.
                    preScale = bitmapScale;
                    // At base size, the top and right flags are cleared at each new touch.
                    if (bitmapScale == 1) {
                        IS_TOP = false;
                        IS_RIGHT = false;
                    }
                    start.set(event.getX(), event.getY());
                    startOffset.set(mStartX, mStartY);
                    if (listener != null) {
                        listener.onScale(bitmapScale, v, event);
                    }
                    break;
                //手指放开
                case MotionEvent.ACTION_UP:
                    // The listener hears about the final lift. Then the shared pointer-up code
                    // below runs as well.
                    if (listener != null) {
                        listener.onScale(bitmapScale, v, event);
                    }
                    // 继续执行 ACTION_POINTER_UP 的处理
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    // A zoom at or below 1 drops any pan left over, so the next frame is drawn
                    // unshifted.
                    if (bitmapScale <= 1) {
                        resetScaleInfo();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // A second finger closer than minSpacing does not start a pinch, and mode
                    // stays as it was.
                    if (oldDist>minSpacing) {
                        midPoint(mid, event);
                        preScale = bitmapScale;
                        startOffset.set(mStartX, mStartY);
                        mode = 2;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (listener != null) {
                        listener.onScale(bitmapScale, v, event);
                    }
                    if (mode == 1) { // 单点拖动模式
                        System.out.println(TAG + "--->ACTION_DRAG-->" + bitmapScale);
                        float dtX = 0;
                        float dtY = 0;
                        // No panning at base size. The listener was still told about the move
                        // above.
                        if (bitmapScale <= 1) {
                            return true;
                        }
                        dtX = event.getX() - start.x;
                        dtY = event.getY() - start.y;
                        start.set(event.getX(), event.getY());
                        mStartX += dtX;
                        // Touch Y grows downward, but viewport Y grows upward, so the vertical
                        // change is subtracted.
                        mStartY -= dtY;

                        if (dtX > 0) {
                            // 向右拖动图片时，判断右边界
                            if (mScaleBitmapW < viewWidth) {
                                if (((viewWidth - (mTargetX + mStartX + mScaleBitmapW)) < 0)) {
                                    // 图片右边缘超出控件时，拉回到控件右边缘
                                    mStartX = viewWidth - (int) (mTargetX + mScaleBitmapW) - 0;
                                }
                            }else {
                                //图片可缩放宽度大于控件宽度
                                int scroolW = (mScaleBitmapW - viewWidth) + 0;
                                // This reduces to mStartX > -mTargetX, so the image's left edge
                                // stops at the view's left edge. Example: mTargetX 0 keeps mStartX
                                // at 0 or below, and IS_LEFT is set.
                                if (((viewWidth + scroolW - (mTargetX + mStartX + mScaleBitmapW)) < 0)) {
                                    // 已拖到左边界，固定位置
                                    mStartX = viewWidth + scroolW - (int) (mTargetX + mScaleBitmapW);
									IS_LEFT  = true;
                                } else {
									IS_LEFT  = false;
								}
                            }
                        } else {
                            //向左滑动
                            //判断缩放后图片不超过控件宽度
                            if (mScaleBitmapW < viewWidth) {
                                if ((mTargetX - Math.abs(mStartX) < 0)) {
                                    // 图片左边缘超出控件时，拉回到控件左边缘
                                    mStartX = (int) -(mTargetX - 0);
                                }
                            } else {
                                int scroolW = (mScaleBitmapW - viewWidth) ;
                                // The image's right edge stops at the view's right edge. Example:
                                // view 1000, scaled width 2000 and mTargetX 0 give scroolW 1000,
                                // so mStartX cannot go below -1000, and IS_RIGHT is set.
                                if (((mTargetX + scroolW - Math.abs(mStartX)) < 0)) {
                                    IS_RIGHT = true;
                                    // 已拖到右边界，固定位置
                                    mStartX = (int) -(mTargetX + scroolW);
                                } else {
                                    IS_RIGHT = false;
                                }
                                System.out.println(TAG + "--->ACTION_LEFT-->mStartX==" + mStartX + "mTargetX-->" + mTargetX + "viewWidth-->" + viewWidth + "mScaleBitmapW - viewWidth->" + scroolW);

                            }
                        }

                        //纵向拖动
                        if (dtY > 0) {
                            System.out.println(TAG + "--->ACTION_DRAG-->dtY" + dtY);
                                //向下拖动
                                if (mScaleBitmapH < viewHeight) {
                                    // 缩放后的图片高度小于控件高度时
                                    if ((mTargetY - Math.abs(mStartY) < 0)) {
                                        mStartY = (int) -(mTargetY - 0);
                                    }
                                } else {
                                    // 图片被缩放后超过控件高度时
                                    int scrollH = (mScaleBitmapH - viewHeight) + 0;
                                    // Moving the finger down lowers mStartY. Its lowest value is
                                    // -(mTargetY + scrollH), which shows the image's top edge.
                                    // IS_TOP is set from the position before clamping.
                                    if ((mTargetY + scrollH - Math.abs(mStartY) < 0)) {
                                        IS_TOP = true;
                                    } else {
                                        IS_TOP = false;
                                    }
                                    if ((mTargetY + scrollH - Math.abs(mStartY) < 0)) {
                                        mStartY = (int) -(mTargetY + scrollH);
                                        System.out.println(TAG + "--->ACTION_DRAG-->mStartY==" + mStartY);
                                    }
                                }

                        }else {
                            // 向上拖动
                            if (mScaleBitmapH < viewHeight) {
                                if (((viewHeight - (mTargetY + mStartY + mScaleBitmapH)) < 0)) {
                                    mStartY = viewHeight - (int) (mTargetY + mScaleBitmapH) - 0;
                                }
                            }else {
                                // 图片被缩放后超过控件高度时
                                int scrollH = (mScaleBitmapH - viewHeight) + 0;
                                Log.i("Drag-->Up","mTargetY="+mTargetY);
                                if (((viewHeight + scrollH - (mTargetY + mStartY + mScaleBitmapH)) < 0)) {
                                    mStartY = (viewHeight + scrollH - (int) (mTargetY + mScaleBitmapH));
                                }
                                if (((viewHeight + scrollH - (mTargetY + mStartY + mScaleBitmapH)) < 0)) {
                                    IS_BOTTOM = true;
                                }else {
									IS_BOTTOM = false;
								}

                            }
                        }

                        // The listener learns after each drag step whether the image touches its
                        // left or right edge.
                        if (listener != null) {
                            listener.onBoundary(IS_LEFT, IS_RIGHT);
                        }
                    } else if (mode==2) { // 多点操作
                        float newDist=spacing(event);
                        if (newDist>minSpacing) {
                            // Scale is relative to the value captured at the pinch start. Example:
                            // oldDist 200, newDist 300 and preScale 1 give 1.5.
                            float newScale = newDist / oldDist * preScale;
                            // New zoom comes from the ratio of finger spacing times the zoom at
                            // pinch start, then clamped to [1, 3]. Example: spacing 200 to 800 at
                            // preScale 1 gives 4, capped to 3.
                            if (newScale >= 3) {
                                newScale = 3;
                            }
                            if (newScale <= 1) {
                                newScale = 1;
                            }
                            bitmapScale = newScale;
                            if (listener != null) {
                                listener.onScale(bitmapScale, v, event);
                            }
                            // The viewport size follows the view size times the zoom, not the
                            // video size. custom mode passes these values straight to glViewport.
                            mScaleBitmapW = (int) (viewWidth * bitmapScale);
                            mScaleBitmapH = (int) (viewHeight * bitmapScale);
                            // 计算在当前缩放下，上一次缩放的大小，取差值，用来和当前缩放大小对比，
                            //计算缩放后，距离中心点的偏移量
                            float dvW = (newScale - preScale) * mSrcBitmapW / 2.f;
                            // Half the growth in source size since the pinch started. Subtracting
                            // it keeps the zoom centered. Example: source width 1920, preScale 1,
                            // newScale 1.5 give dvW 480, so mStartX becomes startOffset.x - 480.
                            float dvH = (newScale - preScale) * mSrcBitmapH / 2.f;
                            if (bitmapScale == 1) {
                                IS_RIGHT = true;
                                IS_LEFT = true;
                            } else {
                                IS_LEFT = false;
                                IS_RIGHT = false;
                            }
                            // An edge flag is set when the centered shift would pass the range
                            // that can be scrolled at this zoom. The offset is then pinned to that
                            // range instead.
                            if (bitmapScale != 1 && ((mScaleBitmapH - viewHeight) - Math.abs(startOffset.y - dvH)) < 0) {
                                IS_TOP = true;
                            }
                            if (bitmapScale != 1 && ((mScaleBitmapW - viewWidth) - Math.abs(startOffset.x - dvW)) < 0) {
                                IS_RIGHT = true;
                            }
                            //执行缩放时判断缩放后，是图片是否，还显示在布局内，当缩放比例太小，在缩放完成后，重新计算拖动位置
                            if (IS_TOP){
                                //控制上下拖动时，不让图片幅度太小滑动后找不到
                                mStartY = -(mScaleBitmapH -viewHeight);
                            }else {
                                // A positive mStartY is left as is. Only an offset at or below
                                // zero is recomputed from the pinch start.
                                if (mStartY <= 0) {
                                    //控制上下拖动时，幅度太大露出上部边界异常，这里恢复手指滑动的偏移位置；
                                    mStartY = (int) (startOffset.y - dvH);
                                }

                            }
                            // Pinned to the far horizontal limit. Example: view 1000 at zoom 2
                            // gives mStartX = -1000.
                            if (IS_RIGHT) {
                                //控制左右拖动幅度不再偏移
                                mStartX = -(mScaleBitmapW - viewWidth);
                            }else {
                                if (mStartX <=0){
                                    //控制左右拖动时，幅度太大露出左边边界异常，这里恢复手指滑动的偏移位置；
                                    mStartX = (int) (startOffset.x - dvW);
                                }
                            }
                        }
                    }
                    break;
            }
            return true;
        }

        /** 计算两点的距离 */
        public float spacing(MotionEvent event) {
            // Euclidean distance between pointers 0 and 1. It is called only on
            // ACTION_POINTER_DOWN and in pinch mode, when two pointers are down.
            float x=event.getX(0)-event.getX(1);
            float y=event.getY(0)-event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Stores the midpoint of the first two pointers in point, changing it in place.
         */
        public void midPoint(PointF point, MotionEvent event) {
            float x=event.getX(0)+event.getX(1);
            float y=event.getY(0)+event.getY(1);
            point.set(x / 2, y / 2);
        }
    }

    /**
     * Takes effect on the next frame. No redraw is requested here.
     */
    public void setVideoMode(int videoMode){
        mVideoMode = videoMode;
    }

    /**
     * Size of the decoded video. Until both sides are positive, onDrawFrame lays out as if the
     * video matched the view.
     */
    public void setVideoSize(int width, int height){
        mVideoWidth = width;
        mVideoHeight = height;
    }

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Default mode, which enables panning and zooming through the viewport.
     */
    private int mVideoMode = VIDEO_MODE_CUSTOM;
    @Override
    public void onDrawFrame(GL10 gl) {
        // Held for the whole frame, so the native handle cannot be dropped mid-draw. Every return
        // path below unlocks by hand, so a new early return must unlock too.
        nativeFunctionLock.lock();

        // Nothing is drawn until a native object is registered and the surface size is known.
        if (nativeFunctionsRegisted == false || surfaceCreated == false)
        {
            nativeFunctionLock.unlock();
            return;
        }
        // Creates the native GL state here when registration came after onSurfaceChanged. After a
        // nonzero result this frame is skipped, and the next frame tries again.
        if (openGLCreated == false)
        {
            int result = CreateOpenGLNative(nativeObject, viewWidth, viewHeight);
            if (result != 0)
            {
                nativeFunctionLock.unlock();
                return;
            }
            openGLCreated = true;
        }

        if (openGLCreated)
        {
            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            // Custom mode, or an unknown video size, uses the view size as the video size.
            if ((mVideoMode != VIDEO_MODE_CUSTOM) && (mVideoWidth > 0 && mVideoHeight > 0))
            {
                onDrawByVideoMode(viewWidth, viewHeight, mVideoWidth, mVideoHeight, mVideoMode, mOpenglesAgent);
            }
            else
            {
                onDrawByVideoMode(viewWidth, viewHeight, viewWidth, viewHeight, mVideoMode, mOpenglesAgent);
            }
            // The flags go in the native parameter order: vertical, horizontal, then 90 degrees,
            // each as 0 or 1.
            SetReverse(nativeObject, mIsVerticalFlipOpen ? 1 : 0, mIsHorizontalFlipOpen ? 1 : 0, mIs90DegreeFlipOpen ? 1 : 0);
            DrawNative(nativeObject);
        }

        // Unlocks on the normal path. The early returns above unlock themselves.
        nativeFunctionLock.unlock();
    }

    /**
     * Zooms by resizing the view and using negative margins, not the viewport. It needs a
     * LinearLayout parent for these layout params.
     */
    @Deprecated
    public void Change_RawPicture_Size(SurfaceView surfaceView, int dw, int dh) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dw, dh);
        //这里可以设置缩放最大最小的值
        if (Math.round(scale) == 1.f) {
            // Math.round gives 1 for scale from 0.5 up to under 1.5, so small zooms snap back to a
            // full-size view at the origin.
            lp.leftMargin = 0;
            lp.topMargin = 0;
            surfaceView.setLayoutParams(lp);
        } else if (Math.round(scale)> 4) {
            scale = 4;
            return;
        } else {
            if (minX > 0 && minY > 0) {
                int x = (int) (minX / beforeScale * scale);
                int y = (int) (minY / beforeScale * scale);
                // Keeps each offset so that at least a third of the view stays visible. Example:
                // width 900 and x 700 give 200 < 300, so x becomes 300 and leftMargin -300.
                if (viewWidth - x < viewWidth / 3) {
                    x = viewWidth / 3;
                }
                if (viewHeight - y < viewHeight / 3) {
                    y = viewHeight / 3;
                }
                lp.leftMargin = -1 * x;
                lp.topMargin = -1 * y;
                surfaceView.setLayoutParams(lp);
            }

        }
    }

    public void onDrawVideo(int srcX, int srcY, int dstWidth, int dstHeight){

    }

    /**
     * Sets the GL viewport for the mode. The gl argument is used, and the null check reads the
     * stored handle. Nothing is done before onSurfaceCreated.
     */
    public void onDrawByVideoMode(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int mode, GL10 gl){
        if(mOpenglesAgent == null){
            return;
        }
        switch(mode){
            case VIDEO_MODE_NONE:
            // Centers the video at its own size and crops it to the view when larger. Example:
            // view 1000x800 and video 640x480 give viewport (180, 160, 640, 480).
            case VIDEO_MODE_CENTER: {
                float dx = ((viewWidth > videoWidth) ? Math.abs(viewWidth - videoWidth) : 0) / 2;
                float dy = ((viewHeight > videoHeight) ? Math.abs(viewHeight - videoHeight) : 0) / 2;
                float w = ((dx + videoWidth) > viewWidth) ? viewWidth : videoWidth;
                float h = ((dy + videoHeight) > viewHeight) ? viewHeight : videoHeight;
                gl.glViewport((int) dx, (int) dy, (int) w, (int) h);
                break;
            }
            // Scales by the smaller ratio and centers along the other axis. Example: view 1000x800
            // and video 1920x1080 give ratio ~0.52 and h 562.5, so dy is 118.75.
            case VIDEO_MODE_FIT: {
                float ratioW = (float) viewWidth / (float) videoWidth;
                float ratioH = (float) viewHeight / (float) videoHeight;
                float ratio = ratioW < ratioH ? ratioW : ratioH;
                float w = videoWidth * ratio;
                float h = videoHeight * ratio;
                float dx = 0;
                float dy = 0;
                if ((float) viewWidth / w > (float) viewHeight / h) {
                    dx = (viewWidth - w) / 2.f;
                } else {
                    dy = (viewHeight - h) / 2.f;
                }
                // Insets the fitted box by one pixel on each side. The example above gives (1,
                // 119, 998, 560).
                gl.glViewport((int) (dx + 1), (int) (dy + 1), (int) (w - 2), (int) (h - 2));
                break;
            }
            case VIDEO_MODE_FILL:
                // Stretches the video over the whole view, ignoring its aspect ratio.
                gl.glViewport(0, 0, viewWidth, viewHeight);
                break;
            case VIDEO_MODE_CUSTOM: {
                // 此处为整数除法
                float ratioW = viewWidth / videoWidth;
                float ratioH = viewHeight / videoHeight;
                // Whole-number ratios only. Example: view 1920x1080 and video 960x540 give ratio
                // 2, a 1920x1080 target and no offset.
                float ratio = ratioW < ratioH ? ratioW : ratioH;
                float targetW = videoWidth * ratio;
                float targetH = videoHeight * ratio;
                float dx = 0;
                float dy = 0;
                if ((float) viewWidth / targetW > (float) viewHeight / targetH) {
                    dx = (viewWidth - targetW) / 2.f;
                } else {
                    dy = (viewHeight - targetH) / 2.f;
                }

                // Stores the fitted box and the source size for the touch handler's clamping and
                // centering math.
                this.mTargetX = dx;
                this.mTargetY = dy;
                this.mTargetW = targetW;
                this.mTargetH = targetH;
                this.mSrcBitmapW = videoWidth;
                this.mSrcBitmapH = videoHeight;
                // The origin adds the pan offsets, and the size is the zoomed size, not the target
                // size. So panning and zooming move only this viewport.
                gl.glViewport((int) (dx + 1 + mStartX),
                        (int) (dy + 1 + mStartY), mScaleBitmapW, mScaleBitmapH);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fitted box from the last custom-mode frame. The touch handler clamps pan offsets against it.
     */
    public float mTargetH;
    public float mTargetW;
    public float mTargetX;
    public float mTargetY;

    /**
     * Returns to the unzoomed, unpanned state. mScaleBitmapW and mScaleBitmapH are left as they
     * are.
     */
    public void resetScaleInfo() {
        bitmapScale = 1;
        mStartX = 0;
        mStartY = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
         // GLSurfaceView calls this after onSurfaceCreated, so mOpenglesAgent is already set when
         // it is used below.
         viewWidth = width;
         viewHeight = height;
        // Scaled sizes follow a resize only while unzoomed. A zoomed size is kept.
        if (bitmapScale == 1) {
            mScaleBitmapH = viewHeight;
            mScaleBitmapW = viewWidth;
        }
        // A first viewport covering the view, shifted by any current pan. Modes other than CUSTOM
        // redo it on the next frame, and CUSTOM replaces it with its own.
        mOpenglesAgent.glViewport(mStartX, mStartY, viewWidth, viewHeight);
        surfaceCreated = true;

        nativeFunctionLock.lock();
        // When already registered, the native GL state is made now for the new size. Otherwise
        // onDrawFrame makes it later.
        if (nativeFunctionsRegisted)
        {
            int result = CreateOpenGLNative(nativeObject, width, height);
            if (result == 0)
            {
                openGLCreated = true;
            }
        }
        nativeFunctionLock.unlock();
    }

    @Override
    public void onSurfaceCreated(GL10 mOpenglesAgent, EGLConfig eglConfig)
    {
        // Keeps the GL handle for later glViewport calls made outside the renderer callbacks' own
        // argument.
        this.mOpenglesAgent = mOpenglesAgent;
    }

    /**
     * Takes the handle under the lock so it never changes during a draw. Drawing starts on the
     * next frame.
     */
    public void RegisterNativeObject(long nativeObject)
    {
        nativeFunctionLock.lock();
        this.nativeObject = nativeObject;
        nativeFunctionsRegisted = true;
        nativeFunctionLock.unlock();
    }

    /**
     * Clearing openGLCreated makes the next registration run CreateOpenGLNative again.
     */
    public void DeRegisterNativeObject()
    {
        nativeFunctionLock.lock();
        nativeFunctionsRegisted = false;
        openGLCreated = false;
        nativeObject = 0;
        nativeFunctionLock.unlock();
    }

    /**
     * Needed after any change to offsets, flips or mode, because the view only renders on request.
     */
    public void ReDraw()
    {
        this.requestRender();
    }

    /**
     * Only drops the native handle. The GL surface and context stay with the view.
     */
    public void cleanUp()
    {
        DeRegisterNativeObject();
    }

    /**
     * GL handle from onSurfaceCreated. It stays null until the GL thread has started.
     */
    private GL10 mOpenglesAgent;
    private boolean mIsHorizontalFlipOpen = false;
    private boolean mIsVerticalFlipOpen = false;
    private boolean mIs90DegreeFlipOpen = false;

    /**
     * Returns 0 on success. Callers set openGLCreated only for that result.
     */
    private native int CreateOpenGLNative(long nativeObject, int width, int height);

    private native void DrawNative(long nativeObject);

    /**
     * Receives the vertical flip as y, the horizontal flip as x and the 90-degree flag as angle.
     * onDrawFrame passes them in that order.
     */
    private native void SetReverse(long nativeObject,int y ,int x, int angle);


    /**
     * Flip flags are read at the next onDrawFrame.
     */
    public void setHorizontalFlip(boolean isHorizontalFlipOpen) {
        mIsHorizontalFlipOpen = isHorizontalFlipOpen;
    }

    public void setVerticalFlip(boolean isVerticalFlipOpen) {
        mIsVerticalFlipOpen = isVerticalFlipOpen;
    }

    public void set90DegreeFlip(boolean is90DegreeFlipOpen) {
        mIs90DegreeFlipOpen = is90DegreeFlipOpen;
    }

    /**
     * A null listener leaves any earlier detector in place instead of removing it.
     */
    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        if (listener != null) {
            mDetector = new GestureDetectorCompat(getContext(), listener);
        }
    }

    private GestureDetectorCompat mDetector;

    /**
     * TouchHandler always returns true, and View runs onTouchEvent only when the listener does not
     * consume the event, so this sees no touches while the handler is installed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return  super.onTouchEvent(event);
    }

    /**
     * Layout-based zoom: scale changes by the gesture factor within MIN_SCALE..MAX_SCALE, and the
     * translation moves to keep the focus point in place.
     */
    private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            beforeScale = scale;
            // Example: scale 1, factor 1.2 and focus x 500 give scale 1.2 and translationX -100. A
            // width of 1000 then allows down to -200, so -100 is kept.
            scale *= scaleDetector.getScaleFactor();
            scale = between(scale, MIN_SCALE, MAX_SCALE);


            //要考虑焦点
            translationX -= (scale - beforeScale) * scaleDetector.getFocusX();
            translationY -= (scale - beforeScale) * scaleDetector.getFocusY();

            // The center of the zoom child, scaled by the extra zoom.
            scaleOffsetX = (scale - 1) * (zoomChild.getLeft() + zoomChild.getWidth() / 2);
            scaleOffsetY = (scale - 1) * (zoomChild.getTop() + zoomChild.getHeight() / 2);
            adjustPosition();

            // Applies the new scale by resizing this view to the view size times scale.
            Change_RawPicture_Size(GLSurfaceView20.this, (int) (viewWidth * scale), (int) (viewHeight * scale));
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    });

}

/*
 * Shows one image file either in an ImageView or, when the file's EXIF header yields fisheye frame
 * data, in a GL view that dewarps it. setImagePath and updateImagePath pick the mode from
 * FunSDK.JPGHead_Read_Exif, switch which child is visible, and call drawImage, which decodes the
 * file and hands the bitmap to the child that mType selects. A fisheye image can only be handed
 * over once the GL surface is ready, so the surface's size callback posts drawImage back to the
 * main thread. The host passes its resume and pause through to the GL view, and touches are taken
 * from the children unless gesture handling is enabled.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.manager.device.fisheye.FishEyeParams;
import com.manager.device.fisheye.FishEyeVidType;
import com.veldalio.dewarp.FecParams;
import com.veldalio.dewarp.GL2JNIView;
import com.sytavel.vrsoft.VRSoftGLView;

import demo.xm.com.libxmfunsdk.R;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayImageView extends RelativeLayout {

    /**
     * Built in drawImage only when the fisheye data has an offset; otherwise its current value is
     * passed to the GL view unchanged.
     */
    private FecParams dewarpParams = null;
    private FishEyeParams fishEyeParams;
    private String imagePath;
    /**
     * -1 until an image is set, then GENERAL_PICTURE or FISH_EYE_PICTURE; it selects which child
     * draws and whether the view is resized.
     */
    private int mType = -1;
    private VRSoftGLView glView;

    private ImageView generalImageView;
    //普通图片的类型
    public static final int GENERAL_PICTURE = 0;
    //鱼眼图片的类型
    public static final int FISH_EYE_PICTURE = 1;

    /**
     * When false, onInterceptTouchEvent takes every touch away from the children.
     */
    private boolean hasGestureOperate;
    /**
     * Outcome of the last decode in drawImage.
     */
    private boolean showImageSuccess = false;

    public DisplayImageView(Context context) {
        this(context, null);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default background is read before init so it is known before any image is set; the
        // typed array is recycled afterwards.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DisplayImageView);
        //默认背景
        defaultBackgroundResId = a.getResourceId(R.styleable.DisplayImageView_default_background,
                android.R.color.white);
        init(getContext());
        a.recycle();
    }
    private int defaultBackgroundResId;
    private void init(Context context) {
        // Both children fill the view, and only one is visible at a time.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        //鱼眼图片
        glView = new VRSoftGLView(context);
        addView(glView, params);
        glView.setDoubleTap(false);
        //普通图片
        generalImageView = new ImageView(context);
        addView(generalImageView, params);

        generalImageView.setVisibility(GONE);
        glView.setVisibility(GONE);
        // Only the size callback does work: it marks the first moment a fisheye bitmap can be
        // handed to the surface.
        glView.setRendererCallback(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            // Called on the GL thread, so drawing is posted to the main looper where the child
            // views are updated.
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // 切到主线程绘制图片
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        drawImage();
                    }
                });

            }


            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    private void drawImage() {
        // A null, empty or missing path returns without changing what is shown.
        if (imagePath == null || imagePath.equals("") || !new File(imagePath).exists()) {
            return;
        }
        //图片的解码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full 32-bit color.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A null bitmap shows defaultBackgroundResId in the ImageView and marks the display as
        // failed.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        //解析图片成功
        if (bitmap != null) {
            Log.d("DisplayImageView", "开始绘制图片....");
            //显示图片成功
            setShowImageSuccess(true);
            //普通图片
            if (mType == GENERAL_PICTURE) {
                generalImageView.setImageBitmap(bitmap);
            } else if (mType == FISH_EYE_PICTURE && glView != null && glView.isSurfaceReady()) {
                // Reached only on a ready surface; otherwise the decoded bitmap is not used here
                // and onSurfaceChanged later repeats the decode.
                if (fishEyeParams.hasOffset()) {
                    dewarpParams = new FecParams(
                            fishEyeParams.imageWidth,
                            fishEyeParams.imageHeight,
                            fishEyeParams.xCenter,
                            fishEyeParams.yCenter,
                            fishEyeParams.radius);
                }
                // The 180 and 360 VR types map to GL view types 1 and 0 with the matching dewarp
                // type; any other type keeps the GL view's previous settings.
                if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_180VR) {
                    glView.setType(1);
                    glView.setFecParams(GL2JNIView.FecType.GENERAL_180VR, dewarpParams);
                } else if (fishEyeParams.getVidType() == FishEyeVidType.GENERAL_360VR) {
                    glView.setType(0);
                    glView.setFecParams(GL2JNIView.FecType.GENERAL_360VR, dewarpParams);
                }
                //设置图片
                glView.setNewBitmap(bitmap);
                Log.d("DisplayImageView", "setNewBitmap");
            }
        } else {
            //解析为空，则显示默认图片
            generalImageView.setImageResource(defaultBackgroundResId);
            //显示图片失败
            setShowImageSuccess(false);
        }


    }

    /**
     * The host calls these from its own lifecycle so the GL view follows it.
     */
    public void onResume() {
        if (glView != null) {
            glView.onResume();
        }
    }


    public void onPause() {
        if (glView != null) {
            glView.onPause();
        }
    }

    //偏移量设置
    public void setFishEyeParams(FishEyeParams params) {
        this.fishEyeParams = params;
    }

    /**
     * Ordinary images are drawn at once. Fisheye images are drawn at once on a ready GL surface,
     * else once the surface reports its size.
     */
    public void setImagePath(String imagePath) {
        // Stored before the type is known because drawImage reads the path from the field.
        this.imagePath = imagePath;
        // A null frame means the header carries no fisheye data, so the file is treated as a plain
        // picture.
        SDK_FishEyeFrame sdk_fishEyeFrame = FunSDK.JPGHead_Read_Exif(imagePath);
        //普通图片
        if (sdk_fishEyeFrame == null) {
            mType = GENERAL_PICTURE;
            generalImageView.setVisibility(VISIBLE);
            glView.setVisibility(GONE);
            drawImage();
        } else {
            //鱼眼图片
            generalImageView.setVisibility(GONE);
            glView.setVisibility(VISIBLE);
            mType = FISH_EYE_PICTURE;
            setFishEyeParams(new FishEyeParams(sdk_fishEyeFrame));
            drawImage();
        }
        //需要改变view的高度
        if (isNeedChangeViewSize()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    /**
     * 仅仅是更新显示的图片
     */
    public void updateImagePath(String imagePath) {
        // Unlike setImagePath, the fisheye branch does not draw here; drawing for a new path
        // happens at the end, after the stored path is compared.
        SDK_FishEyeFrame sdk_fishEyeFrame = FunSDK.JPGHead_Read_Exif(imagePath);
        //普通图片
        if (sdk_fishEyeFrame == null) {
            mType = GENERAL_PICTURE;
            generalImageView.setVisibility(VISIBLE);
            glView.setVisibility(GONE);
            drawImage();
        } else {
            //鱼眼图片
            generalImageView.setVisibility(GONE);
            glView.setVisibility(VISIBLE);
            mType = FISH_EYE_PICTURE;
            setFishEyeParams(new FishEyeParams(sdk_fishEyeFrame));
        }

        //需要改变view的高度
        if (isNeedChangeViewSize()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            requestLayout();
        }

        //当前图片路径和前一次保存的图片路径不相同则绘制该图片
        if (!StringUtils.contrast(this.imagePath, imagePath)) {
            this.imagePath = imagePath;
            drawImage();
        }
    }

    public boolean isNeedChangeViewSize() {
        // Unset or fisheye: the parent turns black and the size is left alone; a plain picture
        // gives the parent a fixed color and returns true.
        if (mType == -1 || mType == FISH_EYE_PICTURE) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.BLACK);
            }
            return false;
        }

        if (getParent() != null) {
            ((ViewGroup) getParent()).setBackgroundColor(Color.parseColor("#323232"));
        }
        return true;
    }

    /**
     * 没有手势操作时拦截所有触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true instead steals every touch, so neither the image view nor the GL view
        // reacts until setHasGestureOperate(true).
        if (isHasGestureOperate()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }


    public boolean isHasGestureOperate() {
        return hasGestureOperate;
    }

    public void setHasGestureOperate(boolean hasGestureOperate) {
        this.hasGestureOperate = hasGestureOperate;
    }

    public ImageView getGeneralImageView() {
        return generalImageView;
    }

    public boolean isShowImageSuccess() {
        return showImageSuccess;
    }

    public void setShowImageSuccess(boolean showImageSuccess) {
        this.showImageSuccess = showImageSuccess;
    }

    public void setDefaultBackground(int resid){
        // Negative ids are ignored; otherwise the ImageView shows the new default at once and
        // later failed decodes use it too.
        if(resid < 0)
            return;
        this.defaultBackgroundResId = resid;
        generalImageView.setImageResource(defaultBackgroundResId);
    }
}

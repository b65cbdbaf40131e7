/*
 * Spins the bitmap named by android:src about the view's centre. A one-thread scheduled executor
 * changes rotation and calls postInvalidate, and onDraw rotates the canvas by that angle before
 * drawing the bitmap centred. start() begins a slow phase of 10 degrees every 100 ms in one
 * direction. Once onDraw sees the angle reach 100 degrees, it stops that executor and starts a
 * faster one turning the other way by 10 degrees every 20 ms without end. stop() shuts the
 * executor down; it runs on detach, on becoming GONE and at the beginning of every start(), so
 * only the newest executor ticks.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import demo.xm.com.libxmfunsdk.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 显示动画
 */
public class RotateView extends View {
    private Bitmap bitmap;
    private Paint paint;
    /**
     * Degrees; changed on the executor thread and read on the UI thread when drawing.
     */
    private float rotation;
    private float rotationStep;
    private int bitmapResId;
    private long period;
    private Path.Direction direction;
    private ScheduledExecutorService service;

    public RotateView(Context context) {
        super(context);
        init(null, 0);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        loadAttributes(attrs, defStyle);
    }

    /**
     * 加载资源
     *
     * @param attrs
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RotateView, defStyle, 0);
        // Only the id is read here. The bitmap is decoded in onFinishInflate, which runs only for
        // inflated views, so a view built with the one-argument constructor keeps a null bitmap,
        // measures 0 by 0 and draws nothing.
        bitmapResId = typedArray.getResourceId(R.styleable.RotateView_android_src, -1);
        typedArray.recycle();
    }

    private int measureWidth(int widthMeasureSpec) {
        if (bitmap == null) {
            return 0;
        }
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        int result = specSize;
        // EXACTLY keeps the parent's size. Otherwise the view wants the bitmap plus padding,
        // capped by the spec under AT_MOST: a 48 px bitmap with 4 px padding on each side wants 56
        // and gets 40 under AT_MOST 40.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                result = getPaddingLeft() + bitmap.getWidth() + getPaddingRight();
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
                break;
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        if (bitmap == null) {
            return 0;
        }
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        int result = specSize;
        // Same rule as measureWidth, using top and bottom padding and the bitmap height.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                result = getPaddingTop() + bitmap.getHeight() + getPaddingBottom();
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);
        // Filtering smooths the bitmap when it is drawn at angles that are not right angles.
        paint.setFilterBitmap(true);
        if (bitmapResId != 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            if (direction == Path.Direction.CCW) {
                canvas.rotate(rotation, 1.0f * getWidth() / 2, 1.0f * getHeight() / 2);
                // In the slow phase the angle goes 0, -10, ... and reaches -100 after ten ticks,
                // about one second; the switch is checked here at draw time, not in the task.
                if (Math.abs(rotation) >= 100) {
                    period = 20;
                    rotationStep = 10;
                    direction = Path.Direction.CW;
                    stop();
                    // A new executor is created because one that has been shut down accepts no
                    // more tasks.
                    service = Executors.newScheduledThreadPool(1);
                    service.scheduleAtFixedRate(new RotateTask(), 10, period, TimeUnit.MILLISECONDS);
                }
            } else {
                canvas.rotate(rotation, 1.0f * getWidth() / 2, 1.0f * getHeight() / 2);
            }
            // Centred on the rotation centre, so padding or a larger view does not make it wobble.
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, paint);
        }
    }

    class RotateTask implements Runnable {
        @Override
        public void run() {
            // The slow phase counts down without bound, while the fast phase counts up and wraps.
            // Java's % keeps the sign, so the fast phase starts at -100, climbs through 0 and
            // after that stays between 0 and 350.
            if (direction == Path.Direction.CCW) {
                rotation -= rotationStep;
            } else {
                rotation += rotationStep;
                rotation %= 360;
            }
            // Runs on the executor thread, so the redraw is requested with postInvalidate rather
            // than invalidate.
            postInvalidate();
        }
    }


    public void start() {
        stop();
        period = 100;// 转动周期
        rotationStep = 10;
        direction = Path.Direction.CCW;
        service = Executors.newScheduledThreadPool(1);
        // The first tick comes after 10 ms, then one every period.
        service.scheduleAtFixedRate(new RotateTask(), 10, period, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (null != service) {
            // Lets a tick that is already running finish but schedules no more; the field keeps
            // the shut-down executor, and shutting it down again has no effect.
            service.shutdown();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super's result is replaced by the bitmap-based size.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only GONE stops and only VISIBLE restarts; INVISIBLE leaves the executor as it is. Each
        // restart begins with the slow phase, but the angle itself is not reset.
        if (visibility == GONE) {
            stop();
        } else if (visibility == VISIBLE) {
            start();
        }
    }
}

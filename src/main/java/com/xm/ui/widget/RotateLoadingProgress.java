/*
 * Draws two arcs half a turn apart that spin around the view and keep lengthening and shortening,
 * each with an offset copy drawn first as a shadow, and scales the whole view in on start and out
 * on stop. start() cancels any pending scale-out, plays the scale-in, sets running and
 * invalidates. From then on each onDraw advances the angles and the sweep and invalidates again,
 * so drawing drives its own frame loop. stop() plays the scale-out, and running is cleared only
 * when that ends, so the next onDraw returns without invalidating and the loop stops.
 */
package com.xm.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import demo.xm.com.libxmfunsdk.R;

/**
 * 自定义加载控件
 */
public class RotateLoadingProgress extends View {
    private Paint mPaint;
    private RectF outerRect;
    private RectF innerRect;

    /**
     * Start angles of the two arcs, kept 180 degrees apart. Each frame adds 10 to both and
     * subtracts 360 once a value passes 360, so 370 becomes 10 while 360 is kept.
     */
    private int firstArcAngle = 10;
    private int secondArcAngle = 190;
    /**
     * Arc length in degrees, reset to 10 by onSizeChanged; it climbs by 2.5 up to 160 and falls by
     * 5 back to 10, and growing flips at each end.
     */
    private float sweepAngle;
    private int width;
    //描边颜色
    private int color;
    private boolean growing = true;
    /**
     * Offset of the shadow arcs to the right and down. Without attributes it is 2 dp converted to
     * pixels, but an XML value is read as a plain integer with default 2.
     */
    private int shadowPosition;
    private boolean running = false;
    /**
     * Holds only the most recent scale-out, so start() has one set to cancel.
     */
    private AnimatorSet exitAnimator;

    public RotateLoadingProgress(Context context) {
        super(context);
        initView(context,null);
    }

    public RotateLoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public RotateLoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        //默认白色
        color = Color.WHITE;
        width = dpToPx(context, 3);
        shadowPosition = dpToPx(getContext(), 2);
        //获取属性值，进行设置
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading);
            color = typedArray.getColor(R.styleable.RotateLoading_loading_color, Color.WHITE);
            width = typedArray.getDimensionPixelSize(R.styleable.RotateLoading_loading_width, dpToPx(context, 3));
            shadowPosition = typedArray.getInt(R.styleable.RotateLoading_shadow_position, 2);
            typedArray.recycle();
        }
        //设置画笔属性
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(width);
    }

    /**
     * 放大进入动画
     */
    private void scaleIn() {
        // Starting from scale 0 makes the view shrink to nothing first, even when start() follows
        // a stop() whose scale-out is still playing.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleYAnimator.setDuration(300);
        scaleYAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    /**
     * 缩小退出动画
     */
    private void scaleOut() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleYAnimator.setDuration(300);
        scaleYAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        exitAnimator = animatorSet;
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //动画执行完毕，设置状态为未开始
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sweepAngle = 10;
        // Inset by twice the stroke width on every side so the stroke stays within the bounds; for
        // w = h = 100 and width 3 this gives (6, 6, 94, 94).
        outerRect = new RectF(width * 2, width * 2, w - width * 2, h - width * 2);
        // Same oval moved right and down by shadowPosition, e.g. (8, 8, 96, 96) for an offset of
        // 2, so the shadow shows past one edge of the solid arcs.
        innerRect = new RectF(width * 2 + shadowPosition, width * 2 + shadowPosition, w - width * 2 + shadowPosition, h - width * 2 + shadowPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //没有开启动画，不绘制
        if (!running) {
            return;
        }
        //绘制阴影圆弧
        mPaint.setColor(Color.parseColor("#1a000000"));
        canvas.drawArc(innerRect, firstArcAngle, sweepAngle, false, mPaint);
        canvas.drawArc(innerRect, secondArcAngle, sweepAngle, false, mPaint);
        //绘制实体圆弧
        mPaint.setColor(color);
        canvas.drawArc(outerRect, firstArcAngle, sweepAngle, false, mPaint);
        canvas.drawArc(outerRect, secondArcAngle, sweepAngle, false, mPaint);

        // Rotation is 10 degrees per drawn frame, so the speed follows the frame rate rather than
        // a clock.
        firstArcAngle += 10;
        secondArcAngle += 10;
        if (firstArcAngle > 360) {
            firstArcAngle = firstArcAngle - 360;
        }
        if (secondArcAngle > 360) {
            secondArcAngle = secondArcAngle - 360;
        }
        //当前动画是增长
        if (growing) {
            // From 10, sixty steps of 2.5 land exactly on 160, and thirty steps of 5 land exactly
            // on 10 again, which the equality test below depends on; shrinking is twice as fast as
            // growing.
            if (sweepAngle < 160) {
                sweepAngle += 2.5;
                invalidate();
            }
        } else {
            if (sweepAngle > 10) {
                sweepAngle -= 5;
                invalidate();
            }
        }
        //开始减少大小，或者增加大小
        if (sweepAngle == 160 || sweepAngle == 10) {
            growing = !growing;
            invalidate();
        }
    }

    /**
     * 启动动画
     */
    public void start() {
        // running must be true before invalidate(), or onDraw returns early and the loop never
        // starts. A pending exit animation is cancelled first, or its end would clear running.
        if (exitAnimator != null) {
            exitAnimator.cancel();
        }
        scaleIn();
        // Cancelling an AnimatorSet also reports its end to the listener, which clears running, so
        // running has to be set after the cancel.
        running = true;
        invalidate();
    }

    /**
     * 结束动画
     */
    public void stop() {
        // running stays true through the 300 ms shrink, so the arcs keep turning while the view
        // scales to zero.
        scaleOut();
        invalidate();
    }

    /**
     * 状态
     */
    public boolean isStart() {
        // Still true while the scale-out is playing.
        return running;
    }

    /**
     * dp转化成px
     */
    public int dpToPx(Context context, float dp) {
        // The result is truncated, e.g. 3 dp at density 2.75 gives 8.25 and returns 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

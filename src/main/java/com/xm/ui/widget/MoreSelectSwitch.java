/*
 * Draws a pill-shaped switch with switchCount stops and a white knob, whose width is derived from
 * its height so each stop is a square step. A tap or setSwitchState picks a new stop, and
 * animateSwitch runs a ValueAnimator that moves animatedX between stops and sets alpha from how
 * far along the track the knob is. onDraw reads both fields to paint the track. onMeasure fixes
 * stepWidth, which the animation, drawing and touch mapping all depend on, so state changes before
 * the first measure jump without animation. Listeners hear of taps, not of programmatic changes.
 */
package com.xm.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import demo.xm.com.libxmfunsdk.R;

/**
 * @function 多选开关按钮
 */
public class MoreSelectSwitch extends View implements View.OnTouchListener{
    /**
     * Number of stops; the state runs from 0 to switchCount - 1.
     */
    private int switchCount = 3;
    private int height;
    /**
     * Width of one stop, and also the diameter of the track ends and knob, since onDraw draws
     * everything stepWidth high.
     */
    private int stepWidth;
    private int width;
    private int openColorId;
    private int closeColorId;
    private int paddingVertical;
    private int paddingHorizontal;
    private Paint paint;
    private int switchState = 0;
    private OnMoreSelSwitchClickListener listener;
    /**
     * Left edge of the knob in pixels, stepWidth * state when at rest.
     */
    private float animatedX;
    /**
     * Opacity 0..255 of the filled part, in proportion to the knob's position along the track.
     */
    private int alpha;
    /**
     * When false, any non-zero stop paints the filled part fully opaque instead of fading it with
     * position.
     */
    private boolean supportGradient;

    public MoreSelectSwitch(Context context) {
        this(context, null);
    }

    public MoreSelectSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreSelectSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreSelectSwitch);
        if (a != null){
            switchCount = a.getInteger(R.styleable.MoreSelectSwitch_SwitchCount, 3);
            openColorId = a.getColor(R.styleable.MoreSelectSwitch_OpenColor, context.getResources().getColor(R.color.theme_color));
            closeColorId = a.getColor(R.styleable.MoreSelectSwitch_CloseColor, context.getResources().getColor(R.color.btn_unselected));
            supportGradient = a.getBoolean(R.styleable.MoreSelectSwitch_SupportGradient,true);
            a.recycle();
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        setClickable(true);
        setOnTouchListener(this);

    }

    /**
     * The parameter switchState is the starting stop and shadows the field. Returns without
     * animating when nothing is measured yet or the stop is unchanged; onMeasure then places the
     * knob directly.
     */
    private void animateSwitch(final int switchState, int switchTo) {
        if (stepWidth <= 0){
            return;
        }

        if (switchState == switchTo){
            return;
        }

        // The knob moves linearly across the pixel span between stops over 500 ms, e.g. with
        // stepWidth 40 from stop 0 to 2 it goes from 0 to 80.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f * switchState * stepWidth, 1.0f * switchTo * stepWidth);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedX = (float) animation.getAnimatedValue();

                // Alpha is the fraction of full travel: with 3 stops and stepWidth 40, animatedX
                // 40 gives 40 / 80 * 255 = 127.
                alpha = (int) (animatedX / ((switchCount - 1) * stepWidth) * 255);
                System.out.println("animationAlpha:" + alpha);
                postInvalidate();
            }
        });
        valueAnimator.start();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(closeColorId);
        // The background track is a left half-disc, a rectangle between the two end centers and a
        // right half-disc, each stepWidth tall.
        RectF rectF_left = new RectF(0, 0, stepWidth, stepWidth);
        canvas.drawArc(rectF_left, 90, 180, false, paint);
        RectF rectF_1 = new RectF(stepWidth / 2, 0, width - stepWidth / 2, stepWidth);
        canvas.drawRect(rectF_1, paint);
        RectF rectF_right = new RectF(width - stepWidth, 0, width, stepWidth);
        canvas.drawArc(rectF_right, 270, 180, false, paint);

        if (switchState >= 0) {
            paint.setColor(openColorId);
            // With gradient off, stop 0 still uses alpha, which is 0 once the knob rests there, so
            // the filled part is hidden at the first stop.
            if (supportGradient || switchState == 0){
                paint.setAlpha(alpha);
            }else {
                paint.setAlpha(255);
            }
            RectF rectF_left1 = new RectF(0, 0, stepWidth, stepWidth);
            canvas.drawArc(rectF_left1, 90, 180, false, paint);
            // The filled part runs from the left end to the knob's right half-disc, so it grows
            // and shrinks with animatedX; the rectangle reaches one pixel past the knob center.
            RectF rectF_11 = new RectF(stepWidth / 2, 0, animatedX + stepWidth / 2 + 1, stepWidth);
            canvas.drawRect(rectF_11, paint);
            RectF rectF_right1 = new RectF(animatedX, 0, animatedX + stepWidth, stepWidth);
            canvas.drawArc(rectF_right1, 270, 180, false, paint);
        }

        paint.setColor(0xffffffff);
        int radius = stepWidth / 2;
        float x = animatedX + stepWidth / 2;
        float y = stepWidth / 2;
        // The knob is inset 5 pixels from the track edge on every side.
        canvas.drawCircle(x, y, radius - 5, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        paddingHorizontal = getPaddingLeft() + getPaddingRight();
        paddingVertical = getPaddingTop() + getPaddingBottom();
        height = getMeasuredHeight();
        // Width follows height: a measured height of 40 with no padding and 3 stops gives width
        // 120 and stepWidth 40, whatever the parent's width spec.
        width = (height - paddingVertical) * switchCount + paddingHorizontal;
        stepWidth = width / switchCount;
        setMeasuredDimension(width, height);

        // Remeasuring snaps the knob to the current stop and recomputes alpha without animating.
        if (stepWidth > 0) {
            animatedX = stepWidth * switchState;
            alpha = (int) (animatedX / (stepWidth * (switchCount - 1)) * 255);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getSwitchCount() {
        return switchCount;
    }

    /**
     * 设置开关数量
     * @param switchCount 开关数
     */
    public void setSwitchCount(int switchCount) {
        if (this.switchCount == switchCount)
            return;

        this.switchCount = switchCount;
        // Uses the last measured height and padding, which are 0 before the first measure, so the
        // layout params are then left untouched and onMeasure sizes the view later.
        width = (height - paddingVertical) * switchCount + paddingHorizontal;
        stepWidth = width / switchCount;
        if (width > 0){
            getLayoutParams().width = width;
            requestLayout();
        }
        postInvalidate();

    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        int switchTo = this.switchState;
        // The state wraps by the stop count, e.g. 4 with 3 stops becomes 1. The listener is not
        // called here.
        this.switchState = switchState % switchCount;
        animateSwitch(switchTo, this.switchState);
        postInvalidate();
    }

    /**
     * 设置开关开启时的背景颜色
     * @param colorId 颜色id
     */
    public void setOpenColorId(int colorId) {
        // 0 is ignored, so these setters cannot pick a fully transparent color; a new color shows
        // on the next redraw.
        if (colorId != 0){
            this.openColorId = colorId;
        }
    }

    /**
     * 设置开关关闭时的背景颜色
     * @param colorId　颜色id
     */
    public void setCloseColorId(int colorId) {
        if (colorId != 0){
            this.closeColorId = colorId;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isClickable())
            return false;

        if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
            int preState = switchState;
            // With 3 or more stops, the stop under the finger is chosen, e.g. x 95 with stepWidth
            // 40 gives 2. With fewer stops, each tap advances and wraps, so 2 stops toggle.
            if (switchCount >= 3)
                switchState = (int) (event.getX() / stepWidth);
            else
                switchState = (1 + switchState) % switchCount;
            animateSwitch(preState, switchState);

            // The listener is called on every press, even when the stop did not change.
            if (listener != null)
                listener.onMoreClick(this, switchCount, preState, switchState);
        }

        // Returning false lets the view's own click handling still see the event.
        return false;
    }

    /**
     * 设置多选开关按钮监听
     * @param listener 监听器
     */
    public void setOnMoreSelSwitchClickListener(OnMoreSelSwitchClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreSelSwitchClickListener{
        void onMoreClick(View sender, int switchCount, int oldState, int newState);
    }

}

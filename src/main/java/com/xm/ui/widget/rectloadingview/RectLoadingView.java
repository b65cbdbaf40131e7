/*
 * Draws a row of vertical bars centred on the view's horizontal axis, and lets a pluggable
 * IAnimController animate them by writing per-bar height fractions. The constructor reads and
 * checks the attributes. Each size change runs updateLayout, which recomputes bar positions,
 * resets fractions to 1.0, and has the controller stop and rebuild its animators from the new
 * fractions array and duration. The controller then calls setFraction or setFractions, and each
 * call invalidates; onDraw shrinks every bar around its own centre by its fraction. startAnim and
 * stopAnim are posted to the view's queue, and detaching stops the animation and resets the bars.
 */
package com.xm.ui.widget.rectloadingview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.xm.ui.widget.listener.IAnimController;
import com.xm.ui.widget.rectloadingview.animcontroller.DefaultAnimController;

import demo.xm.com.libxmfunsdk.R;

public class RectLoadingView extends View {

    /**
     * Field initializers run after the View super-constructor, so getResources works here; these
     * density-scaled values are the fallbacks for missing or negative height attributes.
     */
    private final float defaultMaxRectHeight = dpToPx(50);//矩形最大高度
    private final float defaultMinRectHeight = dpToPx(30);//矩形最小高度

    private float maxRectHeight;//矩形最大高度
    private float minRectHeight;//矩形最小高度
    private long duration;//动画总时长
    private int rectCount;//矩形数量
    private int rectColor;//矩形颜色
    private boolean roundMode;//圆角模式

    //数据
    private float rectStep;//矩形步长（如果有7个矩形则把宽分成8分，8分的每个小段）
    private float rectWidth;//矩形宽度
    /**
     * Height added per bar from the outer bars toward the middle; with fewer than three bars it is
     * zero, so every bar gets minRectHeight.
     */
    private float rectHeightStep;//矩形的高度阶梯

    private RectF[] rects;//矩形数组（边框信息）
    /**
     * One entry per bar, where 1.0 means full height; getFractions hands out this same array and
     * the controllers write into it.
     */
    private float[] fractions;//矩形高度比例

    private Paint mPaint;

    //简单动画控制器
    private IAnimController animController;

    /**
     * Scratch rectangle reused for every bar on every draw, so onDraw allocates nothing per frame.
     */
    private RectF drawRect = new RectF();

    public RectLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectLoadingView(Context context) {
        this(context, null);
    }

    public RectLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectLoadingView);

        maxRectHeight = typedArray.getDimension(R.styleable.RectLoadingView_maxRectHeight, defaultMaxRectHeight);
        minRectHeight = typedArray.getDimension(R.styleable.RectLoadingView_minRectHeight, defaultMinRectHeight);
        duration = typedArray.getInt(R.styleable.RectLoadingView_duartion, 1000);
        rectCount = typedArray.getInt(R.styleable.RectLoadingView_count, 6);
        rectColor = typedArray.getColor(R.styleable.RectLoadingView_color, 0xFF13B5B1);
        roundMode = typedArray.getBoolean(R.styleable.RectLoadingView_round_mode, true);

        typedArray.recycle();

        // Only negative values are replaced; zero passes through, so a count of 0 draws no bars.
        applyDefaults();

        initPaint();

        //默认简单动画控制器
        this.animController = new DefaultAnimController();
    }

    //参数校验
    private void applyDefaults() {
        if (maxRectHeight < 0) {
            maxRectHeight = defaultMaxRectHeight;
        }
        if (minRectHeight < 0) {
            minRectHeight = defaultMinRectHeight;
        }
        if (duration < 0) {
            duration = 1000;
        }
        if (rectCount < 0) {
            rectCount = 6;
        }
    }

    /**
     * 画笔初始化
     */
    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(rectColor);
    }

    /**
     * 更新布局数据
     */
    private void updateLayout() {
        // 假设有5个矩形，则是6个间隔，（0-1）（1-2）（2-3）（3-4）（4-5）（5-6）
        rectStep = (1.0f * getMeasuredWidth()) / (rectCount + 1);
        // Example: a width of 350 px and 6 bars give rectStep 350/7 = 50 and a bar width of 12.5,
        // with bar i centred at rectStep*(i+1).
        rectWidth = 0.25f * rectStep;

        if (rectCount < 3) {
            rectHeightStep = 0;
        } else { // 就算是没有奇数个，也可以有最中心的一个柱状条
            int steps;
            // steps counts the rises from an outer bar to the tallest: 5 bars give (5-1)/2 = 2 and
            // 6 bars give (6-2)/2 = 2, so 50dp max and 30dp min make each step 10dp.
            if (rectCount % 2 != 0) {
                steps = (rectCount - 1) / 2;
            } else {
                steps = (rectCount - 2) / 2;
            }
            rectHeightStep = (maxRectHeight - minRectHeight) / steps;
        }

        resetFractions();

        rects = new RectF[rectCount];

        float centerY = getMeasuredHeight() / 2.0f;

        // Heights rise toward the middle and then mirror. For 6 bars, the first ceil(6/2) = 3 bars
        // get 30, 40 and 50dp, and indices 3 to 5 use rectCount-1-i = 2, 1, 0, giving 50, 40 and
        // 30dp. For 5 bars the heights are 30, 40, 50, 40, 30.
        for (int i = 0; i < rects.length; ++i) {
            float barHeight;

            //确定最大高度
            if (i < Math.ceil((1.0f * rectCount) / 2)) {
                // The bar is centred vertically on centerY.
                barHeight = minRectHeight + rectHeightStep * i;
            } else {
                barHeight = minRectHeight + rectHeightStep * (rectCount - 1 - i);
            }

            float l = rectStep * (i + 1) - rectWidth / 2.0f;
            float r = rectStep * (i + 1) + rectWidth / 2.0f;
            // Top and bottom are symmetric about centerY, so a fraction below 1.0 later shrinks
            // the bar toward its own middle.
            float t = centerY - barHeight / 2.0f;
            float b = centerY + barHeight / 2.0f;
            rects[i] = new RectF(l, t, r, b);
        }

        // 重启动画
        animController.stopAnim();
        // The controller is rebuilt here but not started; it reads the fresh fractions array and
        // duration, so resetFractions has to run before this call.
        animController.createAnim(this);
    }

    /**
     * 重置所有的fractions信息
     */
    private void resetFractions() {
        // A new array is allocated on each layout, so an array obtained earlier through
        // getFractions is no longer the one that is drawn.
        fractions = new float[rectCount];
        for (int i = 0; i < fractions.length; ++i) {
            fractions[i] = 1.0f;
        }
    }

    /**
     * 即时绘制
     */
    private void drawRects(Canvas canvas) {

        for (int i = 0; i < rectCount; ++i) {
            // Example: a 40 px bar at fraction 0.5 loses 20 px, 10 from each end, and stays
            // centred; at fraction 1.0 the full bar is drawn.
            float heightCropped = rects[i].height() - rects[i].height() * fractions[i];
            float t = rects[i].top + heightCropped / 2.0f;
            float b = rects[i].bottom - heightCropped / 2.0f;

            drawRect.set(rects[i].left, t, rects[i].right, b);
            if (roundMode) {
                // A corner radius of half the bar width gives each bar semicircular ends.
                canvas.drawRoundRect(drawRect, drawRect.width() / 2, drawRect.width() / 2, mPaint);
            } else {
                canvas.drawRect(drawRect, mPaint);
            }
        }
    }

    private float dpToPx(float dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private int dpToPxInt(float dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthWantSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightWantSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthWantSize;
        } else {
            // Without an exact size, the view is 80dp wide and as tall as the tallest bar plus
            // 30dp.
            width = dpToPxInt(80);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightWantSize;
        } else {
            height = (int) (maxRectHeight + dpToPxInt(30));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bar geometry and the controller's animators both depend on the measured size, so every
        // size change rebuilds them.
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawRects(canvas);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the controller and restores full-height bars when the view leaves the window.
        stopAnim(true);
        super.onDetachedFromWindow();
    }

    //////////////////////////////////////////////api接口/////////////////////////////////////////////

    /**
     * 启动动画
     */
    public void startAnim() {
        // Posted so the controller calls run on the view's message queue; stopping first cancels
        // any running round before a new one starts.
        post(new Runnable() {
            @Override
            public void run() {
                animController.stopAnim();
                animController.startAnim();
            }
        });
    }

    /**
     * 停止动画
     *
     * @param reset 是否重置所有矩形，（矩形进行全部高度，即fractions=1.0f）
     */
    public void stopAnim(final boolean reset) {
        post(new Runnable() {
            @Override
            public void run() {
                animController.stopAnim();
                // With reset, fractions are reallocated at 1.0 and the redraw shows every bar at
                // full height; without it, the bars keep their last fractions.
                if (reset) {
                    resetFractions();
                    invalidate();
                }
            }
        });
    }

    /**
     * 获取动画控制器
     */
    public IAnimController getAnimController() {
        return animController;
    }

    /**
     * 设置动画控制器
     */
    public void setAnimController(IAnimController animController) {
        // The old controller is stopped before it is replaced, and updateLayout then builds the
        // new controller's animators for the current bars.
        this.animController.stopAnim();
        this.animController = animController;
        updateLayout();
    }

    public float[] getFractions() {
        return fractions;
    }

    public void setFractions(float[] fractions) {
        // The array is stored as given, and drawRects reads rectCount entries from it, so its
        // length must be at least rectCount.
        this.fractions = fractions;
        invalidate();
    }

    public void setFraction(int index, float value) {
        // Called on every animator frame; each call invalidates, so the view redraws as the values
        // change.
        fractions[index] = value;
        invalidate();
    }

    public float getMaxRectHeight() {
        return maxRectHeight;
    }

    /**
     * 设置矩形最大高度
     */
    public void setMaxRectHeight(float maxRectHeight) {
        this.maxRectHeight = maxRectHeight;
        // Requests a new measure because the default height depends on maxRectHeight.
        requestLayout();
    }

    public float getMinRectHeight() {
        return minRectHeight;
    }

    /**
     * 设置矩形最小高度
     */
    public void setMinRectHeight(float minRectHeight) {
        this.minRectHeight = minRectHeight;
        requestLayout();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 设置动画执行时长
     */
    public void setDuration(long duration) {
        this.duration = duration;
        // updateLayout rebuilds the controller so that its animators pick up the new duration.
        updateLayout();
        invalidate();
    }

    public int getRectCount() {
        return rectCount;
    }

    /**
     * 设置矩形数量
     */
    public void setRectCount(int rectCount) {
        this.rectCount = rectCount;
        // updateLayout resizes rects and fractions to the new count and rebuilds the controller's
        // animators.
        updateLayout();
        invalidate();
    }

    public int getRectColor() {
        return rectColor;
    }

    /**
     * 设置矩形颜色
     */
    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
        // One paint is shared by all bars, so a single color change recolors all of them on the
        // next draw.
        mPaint.setColor(rectColor);
        invalidate();
    }

    public boolean isRoundMode() {
        return roundMode;
    }

    /**
     * 设置矩形样式，true是圆角，false是方角
     */
    public void setRoundMode(boolean roundMode) {
        this.roundMode = roundMode;
        invalidate();
    }
}

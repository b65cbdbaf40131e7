/*
 * Draws a battery icon: a frame bitmap centered in the view, with a fill bar whose width follows a
 * 0 to 100 percentage and a white percent label on top. There are three modes, chosen in draw by
 * the loading and charging flags: three blinking dots, an animated charge bar, or a static fill. A
 * single-thread scheduler runs UpdateTask, which advances either the dot or the charge bar and
 * asks for a redraw. setProgress animates the percentage, while setLevel maps a discrete level
 * straight to a percentage. Both of them, and setCharging(true), end the initial loading mode.
 */
package com.xm.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import demo.xm.com.libxmfunsdk.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 电池的自定义控件
 */
public class BatteryView extends View {

  /**
   * Scheduler periods in milliseconds: the charge bar steps every 500 ms and the loading dot steps
   * every 300 ms.
   */
  public static final int UPDATE_CHARGE_PROGRESS_TIME = 500;
  public static final int UPDATE_LOADING_PROGRESS_TIME = 300;

  /**
   * Return values of getBatteryState.
   */
  public static final int UNCHARGED = 0;
  public static final int CHARGING  = 1;
  public static final int FULL_POWER= 2;

  /**
   * Shown percentage. Drawing divides it by 100 to get the fill ratio, so 35 fills 35% of the
   * inner width.
   */
  private float mProgress = 0;
  private float maxProgress = 100;

  private int level = 0;
  private int maxLevel = 6;

  private int progressType;

  private Bitmap backgroundBitmap;
  private Bitmap lowBitmap;
  private boolean useLowBitmap;

  private Context mContext;
  private int mFillColor;
  private int lowColor;
  /**
   * Percentage at or below which animated progress switches the fill paint to lowColor. The
   * default is 10.
   */
  private int lowThreshold;
  /**
   * Inset in pixels between the bitmap edge and the fill. The fill's right limit subtracts 2.5
   * times this value, which leaves 1.5 insets on the right.
   */
  private float framePadding;
  private Paint mFillPaint;
  private Paint whitePaint;
  private Paint mTextPaint;

  private Path    path;

  private ValueAnimator animator;
  private boolean charging = false;
  /**
   * Starts true, so the widget shows the dots until the first setProgress, setLevel or
   * setCharging(true).
   */
  private boolean loading  = true;

  /**
   * Shared by loading and charging. Each start shuts the previous scheduler down, so only one
   * UpdateTask keeps ticking.
   */
  private ScheduledExecutorService scheduler;
  private UpdateTask updateTask;

  /**
   * Shift that centers the bitmap in the view, set in onSizeChanged and added to every drawn
   * coordinate. For example, a 120 px wide view and a 100 px bitmap give offsetX 10.
   */
  private float   offsetX;
  private float   offsetY;

  //loading
  private Paint loadingPaint;
  /**
   * Which dot is filled, cycling 0, 1, 2.
   */
  private int   loadingIndex;
  /**
   * Dot centers at one quarter, one half and three quarters of the bitmap width on its middle row,
   * in bitmap coordinates.
   */
  private Point dots[];

  //charge
  private Rect  chargeRect = new Rect();

  public BatteryView(Context context) {
    this(context, null);
  }

  public BatteryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initAttributes(attrs);
  }

  /**
   * Reads styled attributes with defaults, decodes both bitmaps, builds the paints and starts the
   * dot animation. Measuring, drawing and all geometry use backgroundBitmap's size, so it must
   * decode.
   */
  private void initAttributes(AttributeSet attrs) {
    TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.BatteryView);
    maxProgress = array.getInteger(R.styleable.BatteryView_battery_max, 100);
    mProgress   = array.getInteger(R.styleable.BatteryView_progress_now, 0);
    level       = array.getInteger(R.styleable.BatteryView_battery_level, 0);
    maxLevel    = array.getInteger(R.styleable.BatteryView_battery_max_level, 6);
    progressType= array.getInteger(R.styleable.BatteryView_progress_type, 0);

    backgroundBitmap = BitmapFactory.decodeResource(getResources(),
        array.getResourceId(R.styleable.BatteryView_battery_background, R.drawable.battery_normal_bg));
    // Fixed resource, drawn instead of the frame only after setLevel(0).
    lowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_low_bg);

    mFillColor = array.getInteger(R.styleable.BatteryView_fill_color,
            mContext.getResources().getColor(R.color.makingrecord_qing));
    lowColor = array.getInteger(R.styleable.BatteryView_fill_low_color, Color.RED);
    lowThreshold = array.getInteger(R.styleable.BatteryView_progress_low, 10);
    framePadding = array.getDimension(R.styleable.BatteryView_frame_padding, 0);

    // The TypedArray must not be read after recycling, so all reads come first.
    array.recycle();

    mFillPaint = new Paint();
    mFillPaint.setAntiAlias(true);
    mFillPaint.setTextAlign(Paint.Align.CENTER);
    mFillPaint.setColor(mFillColor);
    mFillPaint.setStyle(Paint.Style.FILL);

    whitePaint = new Paint();
    whitePaint.setAntiAlias(true);
    whitePaint.setColor(Color.WHITE);
    whitePaint.setStyle(Paint.Style.FILL);

    mTextPaint = new Paint();
    mTextPaint.setAntiAlias(true);
    mTextPaint.setColor(Color.WHITE);

    //计算出充电时候，小华丽闪电
    path = new Path();
    path.moveTo(backgroundBitmap.getWidth() / 6f, backgroundBitmap.getHeight() / 2f);
    path.lineTo(backgroundBitmap.getWidth() * 5 / 12f ,backgroundBitmap.getHeight() / 2f);
    path.lineTo(backgroundBitmap.getWidth() / 2f, backgroundBitmap.getHeight() * 3 / 4f);
    path.lineTo(backgroundBitmap.getWidth() * 5 / 6f, backgroundBitmap.getHeight() / 2f);
    path.lineTo(backgroundBitmap.getWidth() * 7 / 12f, backgroundBitmap.getHeight() / 2f);
    path.lineTo(backgroundBitmap.getWidth() / 2f, backgroundBitmap.getHeight() / 4f);
    path.lineTo(backgroundBitmap.getWidth() / 6f, backgroundBitmap.getHeight() / 2f);

    // Ticks run from construction until loading is stopped.
    startLoading();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w = measureWidth(widthMeasureSpec);
    int h = measureHeight(heightMeasureSpec);
    setMeasuredDimension(w, h);
  }

  /**
   * EXACTLY takes the spec size. Otherwise the width is the bitmap width plus horizontal padding,
   * capped by the spec under AT_MOST. For example, a 100 px bitmap with 8 px padding on each side
   * gives 116 when UNSPECIFIED and 110 under AT_MOST 110.
   */
  private int measureWidth(int measureSpec) {
    int result = 0;

    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);

    if (mode == MeasureSpec.EXACTLY) {
      result = size;
    } else {
      result = backgroundBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
      if (mode == MeasureSpec.AT_MOST) {
        result = Math.min(result, size);
      }
    }
    return result;
  }

  /**
   * Same rule on the vertical axis, using top and bottom padding.
   */
  private int measureHeight(int measureSpec) {
    int result = 0;

    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);

    if (mode == MeasureSpec.EXACTLY) {
      result = size;
    } else {
      result = backgroundBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
      if (mode == MeasureSpec.AT_MOST) {
        result = Math.min(result, size);
      }
    }
    return result;
  }

  /**
   * Replaces any running scheduler with a new one that fires UpdateTask at once and then every 300
   * ms. While loading is true, each tick advances the dot.
   */
  private void startLoading() {
    synchronized (this) {
      loadingPaint = new Paint();
      loadingPaint.setAntiAlias(true);
      loadingPaint.setTextAlign(Paint.Align.CENTER);
      loadingPaint.setColor(Color.WHITE);
      loadingPaint.setStyle(Paint.Style.FILL);
      loadingPaint.setTextSize(10f);

      dots = new Point[3];
      dots[0] = new Point((int)(backgroundBitmap.getWidth() / 4f), (int)(backgroundBitmap.getHeight() / 2f));
      dots[1] = new Point((int)(backgroundBitmap.getWidth() / 2f), (int)(backgroundBitmap.getHeight() / 2f));
      dots[2] = new Point((int)(backgroundBitmap.getWidth() * 3 / 4f), (int)(backgroundBitmap.getHeight() / 2f));

      if (scheduler != null) {
        scheduler.shutdown();
        scheduler  = null;
        updateTask = null;
      }
      updateTask = new UpdateTask();
      scheduler = Executors.newScheduledThreadPool(1);
      scheduler.scheduleAtFixedRate(updateTask, 0, UPDATE_LOADING_PROGRESS_TIME, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Clears loading before the shutdown, so a tick already running takes no dot step.
   */
  private void stopLoading() {
    synchronized (this) {
      loading = false;
      if (scheduler != null) {
        scheduler.shutdown();
        scheduler  = null;
        updateTask = null;
      }
    }
  }

  /**
   * Starts the bar at the current fill width, using the same formula as the static fill. The first
   * tick comes after 500 ms. For example, a 100 px bitmap, padding 4 and progress 50 give a right
   * edge of (100 - 10) * 0.5 + 4 = 49, plus offsetX.
   */
  private void startChargeAnimation() {
    synchronized (this) {
      float ratio = mProgress / 100f;
      chargeRect = new Rect((int)(offsetX + framePadding), (int)(offsetY + framePadding),
                      (int)((backgroundBitmap.getWidth() - framePadding * 2.5f) * ratio + framePadding + offsetX),
                      (int)(backgroundBitmap.getHeight() - framePadding + offsetY));
      if (scheduler != null) {
        scheduler.shutdown();
        scheduler  = null;
        updateTask = null;
      }
      updateTask = new UpdateTask();
      scheduler = Executors.newScheduledThreadPool(1);
      scheduler.scheduleAtFixedRate(updateTask, UPDATE_CHARGE_PROGRESS_TIME, UPDATE_CHARGE_PROGRESS_TIME, TimeUnit.MILLISECONDS);
      // Cleared so the shared UpdateTask takes the charging branch.
      loading = false;
    }
  }

  /**
   * Shuts the scheduler down whichever task it is running.
   */
  private void stopChargeAnimation() {
    synchronized (this) {
      charging = false;
      if (scheduler != null) {
        scheduler.shutdown();
        scheduler = null;
        updateTask = null;
      }
    }
  }

  /**
   * Grows the bar 5 px per tick up to the full inner width, rightPad, then snaps it back to the
   * progress width, which gives a looping fill. With the numbers above and offsetX 0, rightPad is
   * 94, so the bar goes 49, 54, ..., 89, 94 and then back to 49.
   */
  private void advanceChargeRect() {
    int rightPad = (int)(backgroundBitmap.getWidth() - framePadding * 2.5f + framePadding + offsetX);
    if (chargeRect.right < rightPad) {
      chargeRect.right += 5;
    } else {
      chargeRect.right = (int)((backgroundBitmap.getWidth() - framePadding * 2.5f) * (mProgress / 100f) + framePadding + offsetX);
    }
    // Keeps a 5 px step from overshooting rightPad.
    chargeRect.right = chargeRect.right > rightPad ? rightPad : chargeRect.right;
    // Uses postInvalidate because this runs on the scheduler thread, not the UI thread.
    postInvalidate();
  }

  /**
   * Also runs on the scheduler thread, hence postInvalidate.
   */
  private void advanceLoadingDot() {
    loadingIndex = (loadingIndex + 1) % 3;
    postInvalidate();
  }

  /**
   * Acts only on a change of state, so repeating the same value restarts nothing. Turning charging
   * on ends loading first, because both share the scheduler.
   */
  public void setCharging(boolean charge) {
    synchronized (this) {
      if (charge && loading) {
        stopLoading();
        loading = false;
      }
      if (charge && !charging) {
        charging = charge;
        startChargeAnimation();
      } else if (!charge && charging) {
        charging = charge;
        stopChargeAnimation();
      }
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    // Outlines all three dots and fills the current one, then draws the bitmap over them.
    if (loading) {
      loadingPaint.setAntiAlias(true);

      loadingPaint.setStyle(Paint.Style.STROKE);
      for (Point point : dots) {
        canvas.drawCircle(point.x + offsetX,point.y + offsetY, 2f, loadingPaint);
      }

      loadingPaint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(dots[loadingIndex].x + offsetX, dots[loadingIndex].y + offsetY, 2f, loadingPaint);

      canvas.drawBitmap(backgroundBitmap, offsetX, offsetY, loadingPaint);
    } else {
      // Draws the animated bar under the frame bitmap.
      if (charging) {
        mFillPaint.setColor(mFillColor);
        canvas.drawRect(chargeRect, mFillPaint);
        canvas.drawBitmap(backgroundBitmap, offsetX, offsetY, mFillPaint);
      } else {
        //绘制非充电模式下的电池框内容
        float ratio = mProgress / 100f;

        // Fills from the inset to the progress width before the bitmap is drawn, so the frame
        // overlays the fill's edges.
        canvas.drawRect(
                framePadding + offsetX,
                framePadding + offsetY,
                (backgroundBitmap.getWidth() - framePadding * 2.5f) * ratio + framePadding + offsetX,
                backgroundBitmap.getHeight() - framePadding + offsetY,
                mFillPaint
        );

        canvas.drawBitmap(useLowBitmap ? lowBitmap : backgroundBitmap, offsetX, offsetY, mFillPaint);
      }
    }

    // Converts a vertical center into a baseline: minus half of ascent plus descent. With ascent
    // -10 and descent 3 it is 3.5, so the text's middle sits on the bitmap's middle row.
    float baseLine = - (mTextPaint.ascent() + mTextPaint.descent()) * 0.5f;
    // Measured width centers the label horizontally. The int cast truncates, so 37.8 shows 37%.
    float v = mTextPaint.measureText((int) mProgress + "%");
    canvas.drawText((int) mProgress + "%", (backgroundBitmap.getWidth() - v) / 2 + offsetX, backgroundBitmap.getHeight() / 2 + baseLine + offsetY, mTextPaint);
  }

  /**
   * Set battery display scale
   * @param progress
   */
  public synchronized void setProgress(int progress) {
    // An out-of-range target is ignored only when the value already sits at that limit. Otherwise
    // the animator runs toward the given value.
    if (progress < 0 && mProgress == 0) {
      return;
    }
    if (progress > 100 && mProgress == 100) {
      return;
    }
    // Animates from the current value to the target over 600 ms. Each frame writes mProgress and
    // picks the fill color.
    animator = ValueAnimator.ofFloat(mProgress, progress);
    animator.setDuration(600);
    animator.setStartDelay(0);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {

        if (mProgress < 0) mProgress = 0;
        if (mProgress > 100) mProgress = 100;

        mProgress = (float) animation.getAnimatedValue();

        // With a threshold of 10, animating from 50 down to 5 switches to lowColor once the value
        // reaches 10 or less.
        if (mProgress <= lowThreshold) {
          mFillPaint.setColor(lowColor);
        } else {
          mFillPaint.setColor(mFillColor);
        }

        // Uses invalidate because animator callbacks run on the thread that started the animator.
        invalidate();
      }
    });
    animator.start();

    // Any progress update ends the loading dots.
    if (loading) {
      stopLoading();
      loading = false;
    }
  }

  /**
   * 设置电量级别
   * @param level start at 0 end with maxLevel. 0~1 use the low color, higher levels use the fill color
   */
  public synchronized void setLevel(int level) {

    // Levels outside 0 to maxLevel are ignored.
    if (level < 0 || level > maxLevel) {
      return;
    }

    this.level = level;

    // Maps level to percentage without animation: 0 gives 0 with the low bitmap, 1 gives 10 in
    // lowColor, 2 to 5 give 20 * (level - 1), that is 20, 40, 60 and 80, and 6 gives 90 while
    // charging, otherwise 100.
    switch (this.level) {
      case 0 :
        useLowBitmap = true;
        mFillPaint.setColor(lowColor);
        mProgress = 0;
        break;
      case 1 :
        useLowBitmap = false;
        mFillPaint.setColor(lowColor);
        mProgress = 10;
        break;
      case 2 :
      case 3 :
      case 4 :
      case 5 :
        useLowBitmap = false;
        mFillPaint.setColor(mFillColor);
        mProgress = 20 * (this.level - 1);
        break;
      case 6 :
        useLowBitmap = false;
        mFillPaint.setColor(mFillColor);
        mProgress = charging ? 90 : 100;
        break;
      case 7 :
        useLowBitmap = false;
        mFillPaint.setColor(mFillColor);
        mProgress = 100;
        break;
      default:
        useLowBitmap = true;
        mFillPaint.setColor(lowColor);
        mProgress = 0;
        break;
    }

    //invalid the loading
    if (loading) {
      stopLoading();
      loading = false;
    }

    invalidate();
  }

  /**
   * Retrieve Electricity State
   * @return 0 is uncharged, 1 is charging, 2 is full power.
   */
  public int getBatteryState() {
    // Compares exactly with 100, so full power outranks charging, and a value of 99.5
    // mid-animation still counts as charging or uncharged.
    if (mProgress == 100) return FULL_POWER;
    return charging ? CHARGING : UNCHARGED;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops the shared scheduler so its thread stops ticking after detach.
    stopChargeAnimation();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Centers the bitmap. draw and the charge-bar code read these offsets.
    offsetX = (w - backgroundBitmap.getWidth()) / 2f;
    offsetY = (h - backgroundBitmap.getHeight()) / 2f;
  }

  /**
   * Loading takes priority over charging. When both flags are false, the tick does nothing.
   */
  class UpdateTask implements Runnable {
    @Override
    public void run() {
      if (BatteryView.this.loading) BatteryView.this.advanceLoadingDot();
      else if (BatteryView.this.charging) BatteryView.this.advanceChargeRect();
    }
  }
}

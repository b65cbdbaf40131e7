/*
 * Draws a loading indicator of three white dots, 30px apart, enlarging one dot at a time in turn.
 * Each onDraw schedules a handler message after frequence milliseconds. The handler resets the
 * previous dot to radius 7, enlarges the current one to 9, invalidates the view and advances the
 * index, which causes the next draw and so keeps the cycle going. Detaching from the window
 * removes the pending message, which ends the loop.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleView extends View {

	/**
	 * Counters that only grow and are taken modulo 3 to pick a dot.
	 */
	private int currentIndex = 0, lastIndex = 0;
	private int width, height;
	/**
	 * Delay in milliseconds between animation steps.
	 */
	private int frequence = 300;

	private Paint paint;

	private int[] radii;

	private int centerX = 10;

	private int centerY;

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRadii();
	}

	private void initRadii() {
		setMinimumWidth(100);
		radii = new int[3];
		for (int i = 0; i < radii.length; i++) {
			radii[i] = 7;
		}
	}

	/**
	 * 计算中心位置
	 */
	private void computeCenter(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		// Places the first dot 30px left of the middle so the three dots sit at -30, 0 and +30
		// around it. A width of 200 gives dots at x = 70, 100 and 130.
		centerX = width / 2 - 30;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// When the height is not exact, the vertical center falls back to centerX.
		if (heightMode != MeasureSpec.EXACTLY) {
			// 高度没有确切的值 纵向中心取横向起点的值
			centerY = centerX;
		} else {
			centerY = height / 2;
		}

		Log.e("TTTTT", "" + width + " " + height + " " + centerX);
	}

	private Paint createPaint() {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		computeCenter(widthMeasureSpec, heightMeasureSpec);

	}

	public void setFrequence(int millis) {
		this.frequence = millis;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = createPaint();
		}
		// 依次画出三个圆点
		for (int i = 0; i < 3; i++) {
			canvas.drawCircle(centerX + i * 30, centerY, radii[i], paint);
		}

		super.onDraw(canvas);

		// Every draw queues the next step, which keeps the animation running while the view is
		// attached.
		handler.sendEmptyMessageDelayed(0, frequence);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the queued step so the handler stops invalidating a detached view.
		handler.removeMessages(0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 上一个圆点恢复原大小, 当前圆点放大
			radii[lastIndex % 3] = 7;
			radii[currentIndex % 3] = 9;

			invalidate();

			lastIndex = currentIndex;
			currentIndex++;
		}
	};
}

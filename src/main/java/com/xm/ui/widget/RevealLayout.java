/*
 * Draws a growing circle over whichever clickable child a finger lands on, and delays clicks until
 * that circle has shown. dispatchTouchEvent finds the touched child on down and starts the circle;
 * each dispatchDraw grows the radius, clips the circle to that child and reposts a redraw every
 * redrawDelay ms until the radius passes maxRevealRadius and the finger is up. The up event is not
 * passed on to children; instead ClickCheckTask clicks the child 40 ms later if the lift point is
 * still inside it. touchedView, revealing, pressed and revealRadius are shared between the touch
 * path and the draw path.
 */
package com.xm.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import demo.xm.com.libxmfunsdk.R;

import java.util.List;

/**
 * Layout类，加上波浪涟漪效果的Layout类
 */
public class RevealLayout extends LinearLayout implements Runnable{
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 界面宽、高、边最小宽（高），最大边宽
	private int viewWidth, viewHeight, minViewSize, maxViewSize;
	// 最大环形扩展半径
	private int maxRevealRadius;
	// 环形扩展梯度
	private int revealStep;
	// 点击位置X、Y值
	private float touchX, touchY;
	// 控件位置信息
	private int[] screenLocation = new int[2];
	// 是否在波浪涟漪中
	private boolean revealing = false;
	// 手指是否按下
	private boolean pressed = false;
	// 实际的波浪涟漪扩展半径
	private int revealRadius = 0;
	// 每次绘制的延迟时间
	private int redrawDelay = 50;

	/**
	 * The child from the last down that hit a clickable, enabled view; it is kept after the
	 * gesture for drawing and for ClickCheckTask.
	 */
	private View touchedView;

	public RevealLayout(Context context) {
		super(context);
		init();
	}

	public RevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RevealLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setWillNotDraw(false);
		mPaint.setColor(getResources().getColor(R.color.reveal_color));
	}

	/**
	 * 开始扩展波浪, 设置控件大小、坐标、位置
	 */
	private void startReveal(MotionEvent event, View touchedView) {
		// getX and getY are relative to this layout, which is where dispatchDraw centres the
		// circle. A 160 x 80 child gives revealStep 10.
		touchX = event.getX();
		touchY = event.getY();
		viewWidth = touchedView.getMeasuredWidth();
		viewHeight = touchedView.getMeasuredHeight();
		minViewSize = Math.min(viewWidth, viewHeight);
		maxViewSize = Math.max(viewWidth, viewHeight);
		revealRadius = 0;
		revealing = true;
		pressed = true;
		//控件最小边的 1/8
		revealStep = minViewSize / 8;
		
		// maxRevealRadius is the farther horizontal distance from the touch to the child's edges.
		// Example: child 40 px from the layout's left, touch at x 60, width 160: clickX 20,
		// max(20, 140) = 140.
		int[] touchViewLocation = new int[2];
		touchedView.getLocationOnScreen(touchViewLocation);
		//控制位置横向偏移（当前点击按钮与layout的距离）
		int X_skew = touchViewLocation[0] - screenLocation[0];
		//控制绘制点击位置在横向点的偏移
		int clickX = (int) touchX - X_skew;
		//取点击位置到控件左右边缘的较远距离为最大值
		maxRevealRadius = Math.max(clickX, viewWidth - clickX);
	}

	/**
	 * 查找点击位置的可点击View
	 */
	private View findTouchedView(View root, int touchX, int touchY) {
		// Raw screen coordinates are compared with each touchable's screen rectangle; the first
		// match in getTouchables order wins, and null means nothing was hit.
		View view = null;
		List<View> views = root.getTouchables();
		for (View v : views) {
			if (isPointInView(v, touchX, touchY)) {
				view = v;
				break;
			}
		}
		return view;
	}

	/**
	 * 判断点击的点，是否在指定的项目中。
	 *
     */
	private boolean isPointInView(View item, int touchX, int touchY) {
		// Edges are inclusive and the view must also be clickable; a local array keeps the
		// layout's cached position from being overwritten.
		int[] screenLocation = new int[2];
		item.getLocationOnScreen(screenLocation);
		int left = screenLocation[0], top = screenLocation[1], right = left
				+ item.getMeasuredWidth(), bottom = top + item.getMeasuredHeight();
		if (item.isClickable() && touchY >= top && touchY <= bottom
				&& touchX >= left && touchX <= right) {
			return true;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Caches the layout's screen position after each layout; startReveal uses it to find the
		// child's horizontal offset.
		super.onLayout(changed, l, t, r, b);
		//此处获取当前布局在屏幕位置
		this.getLocationOnScreen(screenLocation);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Children are drawn first so the circle lies over them. The radius grows on every draw:
		// by revealStep until it passes half the child's shorter side, then by four steps. Example
		// with step 10 and shorter side 80: 10, 20, 30, 40, 50, 90, 130, 170.
		if (revealing && viewWidth > 0 && touchedView != null) {
			if( revealRadius > minViewSize/2){
				revealRadius += revealStep*4;
			}else{
				revealRadius += revealStep;
			}

			// 设定绘制范围为onTouchedView的范围
			this.getLocationOnScreen(screenLocation);

			// Both positions are read again here, so the clip follows the child even if either
			// moved since the down.
			int[] touchedViewLocation = new int[2];
			touchedView.getLocationOnScreen(touchedViewLocation);
			int left = touchedViewLocation[0] - screenLocation[0];
			int top = touchedViewLocation[1] - screenLocation[1];
			int right = left + touchedView.getMeasuredWidth();
			int bottom = top + touchedView.getMeasuredHeight();

			// 控制绘制范围在点击控件中
			canvas.save();
			canvas.clipRect(left, top, right, bottom);
			canvas.drawCircle(touchX, touchY, revealRadius, mPaint);
			canvas.restore();

			// Past maxRevealRadius the circle stops growing while the finger is down, and the
			// invalidate from the up restarts the loop. After release, one more redraw runs with
			// revealing false, which draws no circle and so clears it.
			if (revealRadius > maxRevealRadius) {
				if (!pressed) {
					revealing = false;
					postInvalidateDelayed(redrawDelay, left, top, right, bottom);
				}
			} else {
				postInvalidateDelayed(redrawDelay, left, top, right, bottom);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Raw coordinates match the screen-space hit tests.
		int touchX = (int) event.getRawX();
		int touchY = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				View targetView = findTouchedView(RevealLayout.this, touchX, touchY);
				if (targetView != null && targetView.isClickable() && targetView.isEnabled()) {
					// 记录被点View
					touchedView = targetView;
					startReveal(event, touchedView);
					postInvalidateDelayed(redrawDelay);
				}
				break;

			case MotionEvent.ACTION_UP:
				pressed = false;
				postInvalidateDelayed(redrawDelay);
				// The event is copied because the dispatched one can be recycled once dispatch
				// returns.
				clickTask.event = MotionEvent.obtain(event);
				postDelayed(clickTask, 40);
                // Returning true without calling super keeps the up from the children, so their
                // click comes only from ClickCheckTask.
                return true;

			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				postInvalidateDelayed(redrawDelay);
				break;
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 *  点击事件处理，延迟400ms后执行
	 */
	@Override
	public boolean performClick() {
		// Clicks on the layout itself run 400 ms later through run, while true is returned at
		// once.
		postDelayed(this, 400);
		return true;
	}
	@Override
	public void run() {
		super.performClick();
	}

	/**
	 * 内部类点击事件处理：抬起位置仍在被点View内时触发点击
	 */
	private class ClickCheckTask implements Runnable {
		public MotionEvent event;
		@Override
		public void run() {
			if (touchedView != null && touchedView.isEnabled()) {
				int touchX = (int) event.getRawX();
				int touchY = (int) event.getRawY();
				if (isPointInView(touchedView, touchX, touchY)) {
					touchedView.performClick();
				}
			}
		}
	}

	/**
	 * One instance serves all gestures; each up overwrites its event.
	 */
	private ClickCheckTask clickTask = new ClickCheckTask();
}

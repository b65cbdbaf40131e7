/*
 * Shows either a wall-clock date or an elapsed count, advanced by a one-thread scheduled executor
 * that ticks once per PERIOD. Each tick, holding the view's monitor, adds 1000 ms (date mode) or 1
 * (timer mode) to devSysTime. It then posts a UI-thread runnable that formats the value.
 * startTimer replaces any running executor, while stopTimer, detaching or hiding shut it down;
 * setDevSysTime seeds the starting value.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 
 * 按日期或计时格式显示并每秒刷新的时间文本控件
 */
public class TimeTextView extends TextView {
	public static final int SHOW_DATE = 0;// 按照日期的显示格式
	public static final int SHOW_TIMES = 1;// 按照计时的显示格式
	public static final int PERIOD = 1000;// 显示时间的间隔1000 毫秒
	/**
	 * Holds epoch milliseconds in date mode and a per-tick count of seconds in timer mode; the
	 * tick thread writes it under the view's monitor.
	 */
	private long devSysTime = System.currentTimeMillis();// 当前设备时间
	// 默认是日期格式
	private int timeFormat = SHOW_DATE;
	private ScheduledExecutorService mService;
	private TickTask tickTask;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示时间方式，时间格式或是计时格式 <p>
	 * @param mode
	 */
	public void setShowTimeFormat(int mode) {
		this.timeFormat = mode;
	}
	
	public long getDevSysTime() {
		return devSysTime;
	}

	public void setDevSysTime(long devSysTime) {
		synchronized (this) {
			this.devSysTime = devSysTime;
		}
	}

	public void startTimer() {
		synchronized (this) {
			// Shutting down the old executor before creating a new one keeps a repeated startTimer
			// from leaving two tickers advancing the same value.
			if(tickTask != null && (mService != null)) {
				// 取消计时
				mService.shutdown();
				mService = null;
				tickTask = null;
            }
            tickTask = new TickTask();
            mService = Executors.newScheduledThreadPool(1);
            // The first tick fires one PERIOD after starting, so the text stays as it is for the
            // first second; a timer starting at 0 shows 1 after 1000 ms.
            mService.scheduleAtFixedRate(tickTask, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
		}
	}

	public void stopTimer() {
		synchronized (this) {
			if(tickTask != null && (mService != null)) {
				//取消计时
				mService.shutdown();
				mService = null;
				tickTask = null;
            }
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Hiding stops the timer and resets the time to now, or the count to 0 in timer mode.
		// Becoming visible again does not restart it here; startTimer must be called.
		if(visibility != VISIBLE) {
			stopTimer();
			devSysTime = timeFormat == SHOW_TIMES ? 0 : System.currentTimeMillis();
		} 
	}

	class TickTask implements Runnable {
		@Override
		public void run() {
			synchronized (TimeTextView.this) {
				if(timeFormat == SHOW_DATE) {
					devSysTime += PERIOD;
                } else if(timeFormat == SHOW_TIMES) {
					devSysTime += 1;
                }
				
				// setText must run on the UI thread, so formatting is posted instead of done on
				// the executor thread.
				post(new Runnable() {
					@Override
					public void run() {
						if(timeFormat == SHOW_DATE) {
	                    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	    			setText(format.format(new Date(devSysTime)));
	                    } else if(timeFormat == SHOW_TIMES) {
	                    	setText(TimeUtils.formatTimes((int)devSysTime));
	                    }
					}
				});
			}
		}
	}
}

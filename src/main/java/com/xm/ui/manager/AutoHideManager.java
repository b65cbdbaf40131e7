/*
 * Shows a registered group of views and, while auto-hide is on, hides them again after a delay.
 * show(), setShowTimes() and setAutoHide(true) start a one-shot java.util.Timer whose task runs on
 * the timer's own thread and only posts message 0 to mHandler. The handler then sets every
 * non-null view to GONE and calls the listener on the handler's thread. Each restart cancels the
 * previous timer first, so at most one hide is pending per manager.
 */
package com.xm.ui.manager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  自动隐藏控件管理器
 */
public class AutoHideManager {
    private ArrayList<View> mViews;
    /**
     * Delay in milliseconds before the automatic hide; 15000 is 15 seconds until setShowTimes
     * changes it.
     */
    private int hideDelayMs = 15000;
    private Timer hideTimer;
    private Handler mHandler ;
    private boolean autoHide = true;

    /**
     * Converts seconds to milliseconds (5 becomes 5000) and, when auto-hide is on, restarts the
     * countdown from now with the new delay.
     */
    public void setShowTimes(int seconds){
        hideDelayMs = seconds*1000;
        if(autoHide){
            if(hideTimer!=null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, hideDelayMs);
        }
    }

    public AutoHideManager() {
        mViews = new ArrayList<>();
        // A Handler built without a Looper argument binds to the thread running this constructor,
        // so the manager must be created on a thread with a Looper, normally the UI thread, for
        // the view changes to happen there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                for (View v : mViews) {
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

                if(hideListener!=null){
                    hideListener.onHide();
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     *  加入自动隐藏控件
     */
    public void addView(View view) {
        // Duplicates are ignored so each view is toggled once per show or hide.
        if (!mViews.contains(view))
            mViews.add(view);
    }

    public void removeView(View view) {
        if (mViews.contains(view))
            mViews.remove(view);
    }
    /**
     * Turning auto-hide on restarts the countdown; passing false only stores the flag, and a
     * countdown already pending is left running.
     */
    public void setAutoHide(boolean isHide){
        this.autoHide = isHide;
        if(autoHide){
            if(hideTimer!=null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, hideDelayMs);
        }
    }
    /**
     * Any pending hide is cancelled first, so calling show again pushes the hide back by the full
     * delay.
     */
    public void show() {
        if(hideTimer!=null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if(autoHide){
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, hideDelayMs);
        }

        for (View v : mViews) {
            if (v != null)
                v.setVisibility(View.VISIBLE);
            }

    }

    /**
     * Unlike the timed path, the listener is called before the views are hidden, and the countdown
     * is stopped so no second hide follows.
     */
    public void hide() {
        if(hideListener!=null){
            hideListener.onHide();
        }
        for (View v : mViews) {
            if (v != null)
                v.setVisibility(View.GONE);
        }
        if(hideTimer!=null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    public void cancel(){
        if(hideTimer!=null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Judges visibility from the first registered view only; with no views it answers false.
     */
    public boolean isVisible(){
        if(mViews.size()==0){
            return false;
        }
        return mViews.get(0).getVisibility() == View.VISIBLE;
    }


    public interface OnAutoHideListener{
        void onHide();
    }

    private OnAutoHideListener hideListener ;

    public void setOnAutoHideListener(OnAutoHideListener listener){
        this.hideListener = listener;
    }



}

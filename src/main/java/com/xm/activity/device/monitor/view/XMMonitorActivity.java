/*
 * Shows a live video preview for one device inside a multi-window layout whose first window hosts
 * the player that MonitorPresenter sets up. Playback follows the activity lifecycle: onResume
 * schedules a start 500 ms later on the main thread, onPause cancels that pending start and stops
 * play, and onDestroy releases the player. Play-state callbacks only hide the wait dialog, and
 * onCapture hands a snapshot request to the presenter. The title shows the presenter's device id.
 */
package com.xm.activity.device.monitor.view;

import app.monitor.MonitorPresenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.xm.activity.base.XMBaseActivity;
import com.xm.activity.device.monitor.contract.XMMonitorContract;
import com.xm.ui.media.MultiWinLayout;
import com.xm.ui.widget.XTitleBar;

import demo.xm.com.libxmfunsdk.R;

public class XMMonitorActivity extends XMBaseActivity<MonitorPresenter> implements XMMonitorContract.IXMMonitorView {

    private XTitleBar titleBar;
    private MultiWinLayout multiWinLayout;
    /**
     * Bound to the main looper so the delayed start runs on the UI thread, and kept in a field so
     * onPause can cancel it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private void initViews() {
        titleBar = findViewById(R.id.xb_monitor_title);
        multiWinLayout = findViewById(R.id.fl_monitor_surface);
        // Every callback returns false and onLongPress is empty, so this listener adds no window
        // handling of its own.
        multiWinLayout.setOnMultiWndListener(new MultiWinLayout.OnMultiWndKeyListener() {
            @Override
            public boolean isDisableToChangeWndSize(int id) {
                return false;
            }

            @Override
            public boolean onSingleWnd(int id, boolean isSingle) {
                return false;
            }

            @Override
            public boolean onSelectedWnd(int id, boolean isSelected) {
                return false;
            }

            @Override
            public void onLongPress(View view, MotionEvent motionEvent) {

            }

            @Override
            public boolean onDoubleTap(View view, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onTouchEvent(int id, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onSingleTapUp(int id, boolean isSingleWnd) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(int id, boolean isSingleWnd) {
                return false;
            }

            @Override
            public boolean onKey(int keyCode, KeyEvent keyEvent, boolean isSameWnd) {
                return false;
            }
        });
        // Creates the maximum window count, though only window 0 is given a player in initPlayer.
        multiWinLayout.setViewCount(MultiWinLayout.MAX_WND_COUNT);
        // This activity defines no left-click handler itself, so the one it inherits from
        // XMBaseActivity runs.
        titleBar.setLeftClick(this);
    }

    /**
     * Must run after initViews, because it reads multiWinLayout and titleBar.
     */
    private void initPlayer() {
        ViewGroup.LayoutParams params = multiWinLayout.getLayoutParams();
        if (null != params) {
            // 16:9 画面比例
            params.height = screenWidth * 9 / 16;
        }
        presenter.initMonitorPlayer(multiWinLayout.getWnd(0));
        titleBar.setTitleText(presenter.getDevId());
    }

    @Override
    public MonitorPresenter getPresenter() {
        // Returns a new presenter bound to this view each time it is called.
        return new MonitorPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_activity_monitor);
        // The order matters: initPlayer uses the views that initViews looks up.
        initViews();
        initPlayer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the main thread 500 ms after every resume, including a return from the
        // background, unless a pause comes first.
        handler.postDelayed(new Runnable() {
            public void run() {
                presenter.startMonitor();
            }
        }, 500);
    }

    @Override
    public void onPlayState(int state) {
        // Any state value hides the wait dialog; the value itself is not checked.
        hideWaitDialog();
    }

    @Override
    public Activity getActivity() {
        return XMMonitorActivity.this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on each pause and restarted by onResume, so playback only runs while the screen
        // is in the foreground. A start still waiting is dropped.
        handler.removeCallbacksAndMessages(null);
        presenter.stopMonitor();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onPause has already stopped playback, and frees the player for good.
        presenter.destroyMonitor();
    }

    public void onCapture(View view) {
        presenter.capture();
    }
}

/*
 * Declares a live-preview screen's view, which receives play-state changes, and its presenter,
 * which binds a player to a container and then drives it through start, pause, stop, destroy and
 * capture.
 */
package com.xm.activity.device.monitor.contract;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 实时预览页面的契约
 */
public interface XMMonitorContract {
    interface IXMMonitorView {
        Activity getActivity();

        /**
         * The state value is passed through as given; its meaning is set by the presenter side.
         */
        void onPlayState(int state);
    }

    interface IXMMonitorPresenter {
        void initMonitorPlayer(ViewGroup liveContainer);

        void startMonitor();

        void pauseMonitor();

        void stopMonitor();

        void destroyMonitor();

        /**
         * <p>
         * 抓图
         * </p>
         */
        void capture();

    }
}

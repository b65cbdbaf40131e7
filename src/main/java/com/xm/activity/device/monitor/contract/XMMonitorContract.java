package com.xm.activity.device.monitor.contract;

import android.view.ViewGroup;

public interface XMMonitorContract$IXMMonitorPresenter {
    /**
     * The monitor activity calls this once in onCreate, before any startMonitor.
     */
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

package com.xm.kotlin.device.monitor.contract

import android.app.Activity
import android.view.ViewGroup

interface XMMonitorContract {
    interface IXMMonitorView {
        fun getActivity(): Activity
        fun onPlayState(playState: Int)
    }

    interface IXMMonitorPresenter {
        /**
         * Call once, before any start, pause, stop or destroy.
         */
        fun initMonitorPlayer(surfaceView: ViewGroup)
        fun startMonitor()
        fun pauseMonitor()
        fun stopMonitor()
        fun destroyMonitor()
    }
}

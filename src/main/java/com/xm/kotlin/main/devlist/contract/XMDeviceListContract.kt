package com.xm.kotlin.main.devlist.contract

import android.view.View

interface XMDeviceListContract {
    interface IXMDeviceListView {
        /**
         * Called once, after the state refresh of the whole list.
         */
        fun onUpdateDevStateResult()
        fun onDevItemClick(view: View, devId: String, position: Int)
    }

    interface IXMDeviceListPresenter {
        fun getDevList(): MutableList<String>
        fun updateDevState()
    }
}

/*
 * Ties the device list page's view and presenter together: the presenter supplies the device IDs
 * and refreshes their state, and the view is called back when that refresh ends and when a row is
 * tapped.
 */
package com.xm.activity.main.devlist.contract;

import android.view.View;

import java.util.List;

/**
 * 设备列表页面的契约
 */
public interface XMDeviceListContract {
    /**
     * Implemented by the screen and passed to both the adapter and the presenter as their single
     * callback.
     */
    interface IXMDeviceListView {
        void onUpdateDevStateResult();

        //设备ID条目点击
        void onDevItemClick(View v, String devId,int position);
    }

    interface IXMDeviceListPresenter {
        /**
         * 当前账号下的设备ID列表
         */
        List<String> getDevList();

        /**
         * 从服务器更新所有设备的状态，完成后回调 onUpdateDevStateResult
         */
        void updateDevState();
    }
}

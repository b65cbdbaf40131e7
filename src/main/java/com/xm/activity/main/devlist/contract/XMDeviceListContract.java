package com.xm.activity.main.devlist.contract;

import android.view.View;

public interface XMDeviceListContract$IXMDeviceListView {
    /**
     * Called once, after the state refresh for the whole device list has completed.
     */
    void onUpdateDevStateResult();

    //设备ID条目点击
    void onDevItemClick(View v, String devId,int position);
}

package com.xm.activity.device.monitor.contract;

import android.app.Activity;

public interface XMMonitorContract$IXMMonitorView {
    Activity getActivity();

    /**
     * The monitor activity ignores state and only hides its wait dialog.
     */
    void onPlayState(int state);
}

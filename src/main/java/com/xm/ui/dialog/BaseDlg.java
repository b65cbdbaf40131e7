package com.xm.ui.dialog;

import android.app.Dialog;
import android.view.View;

import com.lib.IFunSDKResult;

/**
 * 对话框基类：持有对话框，接收控件点击及 SDK 结果
 */
public abstract class BaseDlg implements View.OnClickListener, IFunSDKResult {
    protected Dialog mDlg;
}

/*
 * Wraps one Dialog, built from dlg_loading, that holds an animated logo and a prompt line. The
 * wrapper is cached in a static field and rebuilt only when a different Context asks for it. show
 * starts the logo animation only if the dialog was not already showing, and the dismiss listener
 * stops it, so starting and stopping follow the dialog's visibility.
 */
package com.xm.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.xm.ui.widget.icseelogoview.ICSeeLogoView;

import demo.xm.com.libxmfunsdk.R;

/**
 * 等待框：转动的 logo 及提示文字。每个 Context 共用一个实例。
 */
public class LoadingDialog implements DialogInterface.OnDismissListener {
    /**
     * Only one wrapper exists at a time, and it keeps its Context until a different one replaces
     * it.
     */
    private static LoadingDialog mInstance;
    private Context context;
    private Dialog mDlg;
    private ICSeeLogoView logoView;
    private TextView promptText;

    /**
     * A different context gets a new dialog, like EditDialog and PasswordErrorDlg.
     */
    public static LoadingDialog getInstance(Context context) {
        // Contexts are compared by identity. The previous wrapper is simply dropped, and this code
        // does not dismiss it.
        if (mInstance == null || mInstance.context != context) {
            mInstance = new LoadingDialog(context);
        }
        return mInstance;
    }

    private LoadingDialog(Context context) {
        this.context = context;
        mDlg = new Dialog(context, R.style.custom_dialog);
        mDlg.setContentView(R.layout.dlg_loading);
        // Outside touches never close the dialog; whether Back does is set through setCancelable.
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.setOnDismissListener(this);
        logoView = mDlg.findViewById(R.id.loading_logo);
        promptText = mDlg.findViewById(R.id.tv_loading_prompt);
    }

    public void setPromptTextColor(int color) {
        promptText.setTextColor(color);
    }

    public void setCancelable(boolean cancelable) {
        mDlg.setCancelable(cancelable);
    }

    /**
     * 显示，提示文字不变
     */
    public void show() {
        // The isShowing guard keeps repeated calls from restarting the animation.
        if (!mDlg.isShowing()) {
            mDlg.show();
            logoView.startAnimation();
        }
    }

    /**
     * 显示，提示文字为 msg（空时隐藏文字）
     */
    public void show(String msg) {
        promptText.setText(msg);
        // A null or empty msg sets the line to GONE, so it takes no space in the dialog.
        promptText.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        show();
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    public boolean isShowing() {
        return mDlg.isShowing();
    }

    /**
     * Called however the dialog closes, whether by dismiss or by a cancel from Back.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The logo reschedules its own frames until it is stopped.
        logoView.stopAnimation();
    }
}

package com.xm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.device.config.PwdErrorManager;

import demo.xm.com.libxmfunsdk.R;

/**
 * 常用提示框
 */
public class XMPromptDlg {

    /**
     * 显示提示信息，带一个确定按钮
     *
     * @param listener 点击确定后回调，可为 null；对话框先关闭
     */
    public static void onShow(Context context, String msg, final View.OnClickListener listener) {
        final MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.setTitle(msg);
        dialog.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 显示自定义内容，点击外部关闭
     */
    public static void onShow(Context context, View contentView) {
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 设备密码错误：让用户重新输入密码，保存到本地后通知调用者重发 msgId 对应的请求
     */
    public static void onShowPasswordErrorDialog(Context context, SDBDeviceInfo devInfo, final int msgId,
                                                 final PwdErrorManager.OnRepeatSendMsgListener listener) {
        final String devId = G.ToString(devInfo.st_0_Devmac);
        String loginName = G.ToString(devInfo.st_4_loginName);
        final String userName = loginName == null || loginName.length() == 0 ? "admin" : loginName;
        final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(context);
        dialog.setDevId(devId);
        dialog.setInputText("");
        dialog.setTips(context.getString(R.string.dev_pwd_error_tip));
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunSDK.DevSetLocalPwd(devId, userName, dialog.getInputText());
                dialog.dismiss(true);
                listener.onSendMsg(msgId);
            }
        });
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(false);
            }
        });
        dialog.show();
    }
}

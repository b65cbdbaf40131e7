/*
 * Holds only the callback through which a re-entered password resends a failed request.
 */
package com.manager.device.config;

/**
 * 设备密码错误处理：用户重新输入密码后，由调用者重发失败的请求
 */
public class PwdErrorManager {

    public interface OnRepeatSendMsgListener {
        /**
         * 新密码已保存，重发 msgId 对应的请求
         */
        void onSendMsg(int msgId);
    }
}

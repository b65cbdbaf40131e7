/*
 * Base of the account managers. It owns the FunSDK handle that results come back on, taken in init
 * and given up in unInit, and it declares the device list and add-device operations that
 * subclasses implement. Results for requests sent with userId arrive in OnFunSDKResult, and
 * listeners get onFunSDKResult before onSuccess or onFailed.
 */
package com.manager.account;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.manager.base.BaseManager;
import com.manager.db.XMDevInfo;

import java.util.List;

/**
 * 账号管理基类：账号下的设备列表、添加设备，结果通过 FunSDK 回调
 */
public abstract class BaseAccountManager extends BaseManager implements IFunSDKResult {
    /**
     * FunSDK 回调句柄
     */
    protected int userId = -1;

    /**
     * 账号操作结果监听
     */
    public interface OnAccountManagerListener {
        /**
         * @param msgId 结果消息ID
         */
        void onSuccess(int msgId);

        /**
         * @param msgId   结果消息ID
         * @param errorId 错误码（负数）
         */
        void onFailed(int msgId, int errorId);

        /**
         * 每条结果的原始消息，先于 onSuccess/onFailed
         */
        void onFunSDKResult(Message msg, MsgContent ex);
    }

    /**
     * 设备在线状态更新监听
     */
    public interface OnDevStateListener {
        /**
         * 一个设备的状态已更新到 DevDataCenter
         */
        void onUpdateDevState(String devId);

        /**
         * 全部设备更新完成，只回调一次（列表为空时也回调）
         */
        void onUpdateCompleted();
    }

    @Override
    public boolean init() {
        // The current handle is passed in and the result stored, so init can run before every
        // request, as XMAccountManager does.
        userId = FunSDK.GetId(userId, this);
        return true;
    }

    @Override
    public boolean init(String appId) {
        // The appId is ignored; this is the same as init().
        return init();
    }

    @Override
    public void unInit() {
        FunSDK.UnRegUser(userId);
        // Back to -1, so the next init starts again from no handle.
        userId = -1;
    }

    /**
     * 账号下的设备ID列表
     */
    public abstract List<String> getDevList();

    /**
     * 添加设备到账号
     */
    public abstract void addDev(XMDevInfo devInfo, OnAccountManagerListener listener);
}

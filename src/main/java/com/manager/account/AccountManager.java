/*
 * A singleton front that forwards device list and add-device calls to the account manager picked
 * in its constructor, always XMAccountManager, and leaves FunSDK results to that manager.
 */
package com.manager.account;

import android.os.Message;

import com.lib.MsgContent;
import com.manager.db.XMDevInfo;

import java.util.List;

/**
 * 账号管理入口：操作当前登录方式的账号管理（云账号登录时为 XMAccountManager）
 */
public class AccountManager extends BaseAccountManager {
    private static AccountManager instance;
    private BaseAccountManager curAccountManager;

    private AccountManager() {
        // Creating this also creates the XMAccountManager singleton, whose constructor takes its
        // FunSDK handle.
        curAccountManager = XMAccountManager.getInstance();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    @Override
    public List<String> getDevList() {
        // Returns whatever the current manager returns; for XMAccountManager that is its live
        // list.
        return curAccountManager.getDevList();
    }

    @Override
    public void addDev(XMDevInfo devInfo, OnAccountManagerListener listener) {
        curAccountManager.addDev(devInfo, listener);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // The results go to the current account manager, which sent the requests.
        return 0;
    }
}

/*
 * A lazily created singleton carrying SDK-wide settings, read through getters such as
 * isXMStatusBar.
 */
package com.manager;

/**
 * SDK 全局设置
 */
public class XMFunSDKManager {
    private static XMFunSDKManager instance;

    /**
     * 是否由 SDK 页面设置沉浸式（浅色、透明）状态栏，默认不设置，保留应用主题的状态栏
     */
    private boolean xmStatusBar = false;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private XMFunSDKManager() {
    }

    public static synchronized XMFunSDKManager getInstance() {
        if (instance == null) {
            instance = new XMFunSDKManager();
        }
        return instance;
    }

    public boolean isXMStatusBar() {
        return xmStatusBar;
    }
}

/*
 * Sets the lifecycle every manager follows: init to get ready, with or without an app id, then
 * unInit to release; each subclass decides what those steps do.
 */
package com.manager.base;

/**
 * 管理者基类
 * Every manager of the SDK layer gets its FunSDK handle in init and gives it back in unInit.
 */
public abstract class BaseManager {

    public BaseManager() {
    }

    /**
     * 初始化
     *
     * @return true when the manager is ready
     */
    public abstract boolean init();

    /**
     * 初始化
     *
     * @param appId
     * @return true when the manager is ready
     */
    public abstract boolean init(String appId);

    /**
     * 反初始化
     */
    public abstract void unInit();
}

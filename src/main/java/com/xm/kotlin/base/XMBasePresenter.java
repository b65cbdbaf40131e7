package com.xm.kotlin.base;

import com.manager.base.BaseManager;

/**
 * Presenter base of the Kotlin screens. Written in Java so that Kotlin sees both the property
 * (devId) and the accessors (getDevId/setDevId) of the Java base.
 */
public abstract class XMBasePresenter<T extends BaseManager> extends com.xm.activity.base.XMBasePresenter<T> {

    /**
     * Runs from the base constructor, before the subclass's init blocks.
     */
    @Override
    protected T getManager() {
        return createManager();
    }

    protected abstract T createManager();
}

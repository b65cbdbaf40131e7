package com.xm.kotlin.base;

/**
 * Activity base of the Kotlin screens: the Java base with the presenter made by createPresenter.
 */
public abstract class XMBaseActivity<T extends XMBasePresenter> extends com.xm.activity.base.XMBaseActivity<T> {

    @Override
    public T getPresenter() {
        return createPresenter();
    }

    public abstract T createPresenter();
}

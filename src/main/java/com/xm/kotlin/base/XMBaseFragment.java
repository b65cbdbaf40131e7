package com.xm.kotlin.base;

import android.view.View;

/**
 * Fragment base of the Kotlin screens: the Java base with the presenter made by createPresenter
 * and a setter for the root layout.
 */
public abstract class XMBaseFragment<T extends XMBasePresenter> extends com.xm.activity.base.XMBaseFragment<T> {

    @Override
    public T getPresenter() {
        return createPresenter();
    }

    public abstract T createPresenter();

    /**
     * 设置 UI 内容，在 onCreateView 返回前调用
     */
    public void setRootLayout(View rootLayout) {
        this.rootLayout = rootLayout;
    }
}

package com.xm.kotlin.main

import com.manager.account.XMAccountManager
import com.xm.kotlin.base.XMBasePresenter

/**
 * @Description: 主页Presenter
 */
class XMMainPresenter : XMBasePresenter<XMAccountManager>() {
    override fun createManager(): XMAccountManager {
        return XMAccountManager.getInstance()
    }
}

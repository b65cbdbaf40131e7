/*
 * Sends a username and password login to the XMAccountManager singleton and reports the outcome to
 * the view given at construction. Success reaches the view as onLoginResult(true, 0), and failure
 * as onLoginResult(false, errorId).
 */
package com.xm.kotlin.account.login.presenter

import android.os.Message
import com.lib.MsgContent
import com.manager.account.BaseAccountManager
import com.manager.account.XMAccountManager
import com.xm.kotlin.account.login.contract.XMLoginContract
import com.xm.kotlin.base.XMBasePresenter

class XMLoginPresenter constructor(iLoginView: XMLoginContract.IXMLoginView)
    : XMBasePresenter<XMAccountManager>(), XMLoginContract.IXMLoginPresenter {

    /**
     * Declared nullable, but every callback dereferences it with !!, so it must stay set until the
     * login returns.
     */
    var iLoginView: XMLoginContract.IXMLoginView? = iLoginView
    override fun createManager(): XMAccountManager {
        return XMAccountManager.getInstance()
    }

    override fun loginByAccount(username: String, password: String) {
        manager!!.login(username, password, 6, object : BaseAccountManager.OnAccountManagerListener {
            override fun onSuccess(msgId: Int) {
                iLoginView!!.onLoginResult(true, 0)
            }

            override fun onFailed(msgId: Int, errorId: Int) {
                iLoginView!!.onLoginResult(false, errorId)
            }

            // Raw SDK results are dropped here, so the view hears only through onSuccess and
            // onFailed.
            override fun onFunSDKResult(msg: Message, ex: MsgContent) {

            }
        })
    }
}

/*
 * Shows the login screen, passes the typed username and password to XMLoginPresenter, and reacts
 * to its result. A click opens a wait dialog before calling the presenter. onLoginResult then
 * closes the dialog and either shows a toast with the error id on failure or opens XMMainActivity
 * on success.
 */
package com.xm.kotlin.account.login.view

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.xm.kotlin.account.login.contract.XMLoginContract
import com.xm.kotlin.account.login.presenter.XMLoginPresenter
import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.main.XMMainActivity
import com.xm.ui.widget.BtnColorBK
import com.xm.ui.widget.XMEditText
import com.xm.ui.widget.XMPwdEditText
import demo.xm.com.libxmfunsdk.R

class XMLoginActivity : XMBaseActivity<XMLoginPresenter>(),XMLoginContract.IXMLoginView {

    private var userNameEditText : XMEditText? = null
    private var passwordEditText : XMPwdEditText? = null
    private var loginButton : BtnColorBK? = null

    /**
     * Called from onCreate after setContentView, so the ids are looked up in xm_activity_login.
     */
    private fun initViews(){
        userNameEditText = findViewById(R.id.et_account_username)
        passwordEditText = findViewById(R.id.et_account_pwd)
        loginButton = findViewById(R.id.login_page_btn_login)
        loginButton!!.setOnClickListener{
            showWaitDialog()
            presenter!!.loginByAccount(userNameEditText!!.editText,passwordEditText!!.editText)
        }
    }

    override fun onLoginResult(isSuccess: Boolean, errorId: Int) {
        // The wait dialog opened on click closes with any result.
        hideWaitDialog()
        if(!isSuccess){
            // For errorId 5, the toast reads the login_failed string, a colon, then 5.
            showToast("${getString(R.string.login_failed)}:${errorId}",Toast.LENGTH_LONG)
        }else {
            turnToActivity(XMMainActivity::class.java)
        }
    }

    override fun createPresenter(): XMLoginPresenter {
       // Passes this activity as the view, so the presenter's callbacks arrive in onLoginResult.
       return XMLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xm_activity_login)
        initViews()
    }
}

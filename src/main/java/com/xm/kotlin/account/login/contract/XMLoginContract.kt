package com.xm.kotlin.account.login.contract

interface XMLoginContract {
    interface IXMLoginView {
        /**
         * errorId is 0 on success.
         */
        fun onLoginResult(isSuccess: Boolean, errorId: Int)
    }

    interface IXMLoginPresenter {
        fun loginByAccount(username: String, password: String)
    }
}

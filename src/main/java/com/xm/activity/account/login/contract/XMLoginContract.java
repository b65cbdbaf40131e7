package com.xm.activity.account.login.contract;

/**
 * 登录页面的契约
 */
public interface XMLoginContract {
    interface ILoginView {
        /**
         * @param isSuccess true-登录成功；false-登录失败
         * @param errorId   失败时的错误码，成功时为 0
         */
        void onLoginResult(boolean isSuccess, int errorId);
    }

    interface ILoginPresenter {
        /**
         * 账号登录，结果通过 onLoginResult 回调
         */
        void loginByAccount(String name, String password);
    }
}

/*
 * Hands account login from the login view to the shared account manager and reports the outcome
 * back to the view through onLoginResult.
 */
package app.login;

import android.os.Message;

import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.xm.activity.account.login.contract.XMLoginContract;
import com.xm.activity.base.XMBasePresenter;

public class LoginPresenter extends XMBasePresenter<XMAccountManager> implements XMLoginContract.ILoginPresenter {
    private XMLoginContract.ILoginView view;

    public LoginPresenter(XMLoginContract.ILoginView view) {
        this.view = view;
    }

    @Override
    protected XMAccountManager getManager() {
        // This is a singleton, so this presenter and any other that uses it share one account
        // manager.
        return XMAccountManager.getInstance();
    }

    /**
     * On success the view always gets error id 0. On failure only errorId is passed on and
     * msgId is dropped. onFunSDKResult is ignored.
     */
    @Override
    public void loginByAccount(String name, String password) {
        // login returns nothing that the presenter uses; the listener below is the only path by
        // which the result reaches the view.
        manager.login(name,password,6,new BaseAccountManager.OnAccountManagerListener(){
            @Override
            public void onSuccess(int id) {
                view.onLoginResult(true,0);
            }

            @Override
            public void onFailed(int msgId, int errorId) {
                view.onLoginResult(false,errorId);
            }

            @Override
            public void onFunSDKResult(Message msg, MsgContent ex) {

            }
        });
    }
}

/*
 * Login screen: tapping the login button passes the account and password field values to a
 * LoginPresenter built with this activity as its view. The presenter answers through
 * onLoginResult, which shows a long toast with the error code on failure or moves to
 * XMMainActivity on success.
 */
package com.xm.activity.account.login.view;

import app.login.LoginPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.xm.activity.account.login.contract.XMLoginContract;
import com.xm.activity.base.XMBaseActivity;
import com.xm.activity.main.XMMainActivity;
import com.xm.ui.widget.BtnColorBK;
import com.xm.ui.widget.XMEditText;
import com.xm.ui.widget.XMPwdEditText;

import demo.xm.com.libxmfunsdk.R;

public class XMLoginActivity extends XMBaseActivity<LoginPresenter> implements XMLoginContract.ILoginView {

    private XMEditText accountEdit;

    private XMPwdEditText pwdEdit;

    private BtnColorBK loginBtn;


    private void initViews(){
        accountEdit = findViewById(R.id.et_account_username);
        pwdEdit = findViewById(R.id.et_account_pwd);

        loginBtn = findViewById(R.id.login_page_btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loginByAccount(accountEdit.getEditText(),pwdEdit.getEditText());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_activity_login);
        // Must come after setContentView, because initViews looks up widgets in that layout and
        // findViewById would return null before it exists.
        initViews();
    }

    @Override
    public LoginPresenter getPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void onLoginResult(boolean isSuccess,int errCode) {
        if(!isSuccess){
            showToast(getString(R.string.login_failed) + ":" + errCode,Toast.LENGTH_LONG);
            // Returning here keeps a failed login on this screen; the toast text is the
            // login_failed string, a colon, then errCode.
            return;
        }
        turnToActivity(XMMainActivity.class);
    }

}

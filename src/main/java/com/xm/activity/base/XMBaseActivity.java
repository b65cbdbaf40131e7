package com.xm.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.manager.base.BaseManager;
import com.utils.XUtils;
import com.xm.ui.widget.XTitleBar;
import com.xm.ui.widget.dialog.LoadingDialog;

import demo.xm.com.libxmfunsdk.R;

public abstract class XMBaseActivity<T extends XMBasePresenter> extends AppCompatActivity implements XTitleBar.OnLeftClickListener {

    /**
     * 屏幕的宽度
     */
    protected int screenWidth;

    protected T presenter;

    /**
     * 加载等待弹窗，第一次显示时创建
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Called once, in onCreate, so the presenter may use this activity as its context.
     */
    public abstract T getPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建Presenter
        presenter = getPresenter();
        // If the subclass supplies no presenter, a presenter with no manager is used, as in
        // XMBaseFragment, so the lifecycle calls below never hit a null presenter.
        if (presenter == null) {
            presenter = (T) new XMBasePresenter() {
                @Override
                protected BaseManager getManager() {
                    return null;
                }
            };
        }
        // The device this screen is about, put by turnToActivity of the previous screen.
        presenter.setDevId(getIntent().getStringExtra("devId"));
        //获取屏幕宽度
        screenWidth = XUtils.getScreenWidth(this);
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.START);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
        // A dialog left open would outlive the visible screen.
        hideWaitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.DESTROY);
    }

    /**
     * 标题栏左边按钮：返回
     */
    @Override
    public void onLeftclick() {
        finish();
    }

    /**
     * 显示等待提示框
     */
    public void showWaitDialog() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show(getString(R.string.waiting));
    }

    /**
     * 关闭等待弹窗，未显示过时什么也不做
     */
    public void hideWaitDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Results of the SDK may arrive on another thread, so the toast is posted to the UI thread.
     */
    public void showToast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XMBaseActivity.this, msg, duration).show();
            }
        });
    }

    /**
     * 跳转页面，带上当前设备ID
     *
     * @param target
     */
    public void turnToActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("devId", presenter.getDevId());
        startActivity(intent);
    }

    /**
     * 跳转页面
     *
     * @param target
     * @param key  data 在 Intent 中的键
     * @param data
     */
    public void turnToActivity(Class<?> target, String key, Bundle data) {
        Intent intent = new Intent(this, target);
        intent.putExtra(key, data);
        intent.putExtra("devId", presenter.getDevId());
        startActivity(intent);
    }
}

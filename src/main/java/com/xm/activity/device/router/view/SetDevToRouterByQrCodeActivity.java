/*
 * Shows a QR code for putting a device on a router. In onCreate the presenter starts the process
 * and returns the code as a bitmap; a null bitmap shows a failure toast in its place. The outcome
 * arrives later through onSetDevTouRouterResult, which only toasts success or failure and ignores
 * the device info. The title bar's back button finishes the screen, and onDestroy stops the
 * process.
 */
package com.xm.activity.device.router.view;

import app.router.RouterQrPresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.manager.db.XMDevInfo;
import com.xm.activity.base.XMBaseActivity;
import com.xm.activity.device.router.contract.SetDevToRouterByQrCodeContract;
import com.xm.ui.widget.XTitleBar;

import demo.xm.com.libxmfunsdk.R;

public class SetDevToRouterByQrCodeActivity extends XMBaseActivity<RouterQrPresenter> implements SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView {

    private XTitleBar titleBar;
    private ImageView qrCodeView;

    private void initViews() {
        titleBar = findViewById(R.id.xb_set_dev_to_router);
        qrCodeView = findViewById(R.id.iv_qr_code);
    }

    private void initListeners() {
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    /**
     * Runs last in onCreate, once qrCodeView is found; a null result gets the same failure toast
     * as a failed outcome.
     */
    private void initData() {
        Bitmap bitmapQR = presenter.startSetDevToRouterByQrCode();
        if (null != bitmapQR) qrCodeView.setImageBitmap(bitmapQR);
        else showToast(getString(R.string.set_dev_to_router_f), Toast.LENGTH_LONG);
    }

    @Override
    public RouterQrPresenter getPresenter() {
        return new RouterQrPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_activity_dev_to_router_by_qr_code);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pairing server is no longer polled once the screen is gone.
        presenter.stopSetDevToRouterByQrCode();
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context.
        return this;
    }

    /**
     * devInfo is not used; only isOk picks which toast is shown.
     */
    @Override
    public void onSetDevTouRouterResult(boolean isOk, XMDevInfo devInfo) {
        if (isOk) showToast(getString(R.string.set_dev_to_router_s), Toast.LENGTH_LONG);
        else showToast(getString(R.string.set_dev_to_router_f), Toast.LENGTH_LONG);
    }
}

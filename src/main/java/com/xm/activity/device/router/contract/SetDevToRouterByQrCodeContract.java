package com.xm.activity.device.router.contract;

import android.content.Context;
import android.graphics.Bitmap;

import com.manager.db.XMDevInfo;

/**
 * 二维码配网（设备连接路由器）页面的契约
 */
public interface SetDevToRouterByQrCodeContract {
    interface ISetDevToRouterByQrCodeView {
        Context getContext();

        /**
         * @param isOk    true-设备已连上路由器；false-失败
         * @param devInfo 成功时为连上的设备，失败时为 null
         */
        void onSetDevTouRouterResult(boolean isOk, XMDevInfo devInfo);
    }

    interface ISetDevToRouterByQrCodePresenter {
        /**
         * 生成配网二维码并开始等待设备上报，二维码生成失败时返回 null
         */
        Bitmap startSetDevToRouterByQrCode();

        /**
         * 停止等待设备上报
         */
        void stopSetDevToRouterByQrCode();
    }
}

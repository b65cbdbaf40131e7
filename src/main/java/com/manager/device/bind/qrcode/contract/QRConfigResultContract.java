/*
 * Declares the presenter for QR network setup: make a random uuid for the code, ask the server
 * which device reported with it, then stop or release.
 */
package com.manager.device.bind.qrcode.contract;

/**
 * 二维码配网结果的获取
 */
public interface QRConfigResultContract {
    interface IQRConfigResultPresenter {
        /**
         * 向配网服务器查询用这个 uuid 配网的设备，结果通过 OnDevWiFiSetListener 回调
         */
        void getQRConfigDevInfo(String uuid);

        /**
         * 停止查询
         */
        void stopGetQRConfigDevInfo();

        /**
         * 停止查询，并清除 uuid 和监听
         */
        void releaseGetQRConfigDevInfo();

        /**
         * 本次配网的随机 uuid，写进二维码，设备连上路由器后用它向服务器上报
         */
        String getQRConfigRandomUuid();
    }
}

/*
 * Starts putting a device onto the phone's current Wi-Fi network by QR code. It reads the
 * connected network and has the device manager build a QR bitmap from its name, password,
 * encryption type, MAC and address. It then starts the process and returns the bitmap for the view
 * to show. Progress arrives in a listener: a negative state tells the view the process failed, and
 * a device result is first added to the account, with the view hearing of success only when that
 * add succeeds. stopSetDevToRouterByQrCode ends the process.
 */
package app.router;

import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.text.format.Formatter;

import com.lib.MsgContent;
import com.manager.account.AccountManager;
import com.manager.account.BaseAccountManager;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.utils.XMWifiManager;
import com.utils.XUtils;
import com.xm.activity.base.XMBasePresenter;
import com.xm.activity.device.router.contract.SetDevToRouterByQrCodeContract;

public class RouterQrPresenter extends XMBasePresenter<DeviceManager> implements SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodePresenter {

    private XMWifiManager wifiManager;
    private SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView view;
    private ScanResult scanResult;

    public RouterQrPresenter(SetDevToRouterByQrCodeContract.ISetDevToRouterByQrCodeView view) {
        this.view = view;
        // The Wi-Fi helper is taken once with the view's context, so the view must already have a
        // context when the presenter is built.
        wifiManager = XMWifiManager.getInstance(view.getContext());
    }

    @Override
    protected DeviceManager getManager() {
        return DeviceManager.getInstance();
    }

    @Override
    public Bitmap startSetDevToRouterByQrCode() {
        //先获取当前路由热点的基本信息
        WifiInfo curConnectWifi = wifiManager.getWifiInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        String ssid = XUtils.initSSID(wifiManager.getSSID());
        // Null when the scan results lack this network (e.g. no scan yet, or no location
        // permission); the encryption type then reads as none.
        scanResult = wifiManager.getCurScanResult(ssid);
        String password = "YOUR_WIFI_PASSWORD";// 当前路由热点的密码
        int encryptionType = XUtils.getEncrypPasswordType(scanResult != null ? scanResult.capabilities : null);// 上面获取到的ssid的加密方式
        String gatewayIP = Formatter.formatIpAddress(dhcpInfo.ipAddress);// dhcpInfo.ipAddress 是 int 型，需转换为字符串
        // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        String macAddr = curConnectWifi.getMacAddress().replace(":", "");
        Bitmap bitmap = manager.initDevToRouterByQrCode(ssid, password, encryptionType, macAddr, gatewayIP, new DeviceManager.OnDevWiFiSetListener() {
            @Override
            public void onDevWiFiSetState(int errorId) {
                // Zero and positive states are not passed on; only negative ones end in a failure
                // report.
                if (errorId < 0) {
                    view.onSetDevTouRouterResult(false, null);
                }
            }

            @Override
            public void onDevWiFiSetResult(XMDevInfo xmDevInfo) {
                // The view learns the outcome once addDev answers.
                AccountManager.getInstance().addDev(xmDevInfo, new BaseAccountManager.OnAccountManagerListener() {
                    @Override
                    public void onSuccess(int id) {
                        view.onSetDevTouRouterResult(true, xmDevInfo);
                    }

                    @Override
                    public void onFailed(int msgId, int errorId) {
                        view.onSetDevTouRouterResult(false, null);
                    }

                    @Override
                    public void onFunSDKResult(Message msg, MsgContent ex) {

                    }
                });
            }
        });

        // The process is started only after the bitmap and its listener are set up.
        manager.startDevToRouterByQrCode();
        return bitmap;
    }

    @Override
    public void stopSetDevToRouterByQrCode() {
        manager.stopDevToRouterByQrCode();
    }
}

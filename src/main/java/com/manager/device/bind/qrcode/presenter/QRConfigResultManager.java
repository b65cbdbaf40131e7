/*
 * Asks a pairing server for the device that was set up over Wi-Fi by QR code, and reports the
 * outcome to one listener. A process-wide singleton builds a Retrofit service over an OkHttp
 * client when it is constructed. getQRConfigRandomUuid supplies the token, getQRConfigDevInfo
 * sends a request asynchronously, and the callback turns the URL-decoded JSON reply into either a
 * device record or a negative error code. Every outcome ends in stopGetQRConfigDevInfo, and
 * releaseGetQRConfigDevInfo also clears the token and the listener, so the listener should be set
 * before a request is sent.
 */
package com.manager.device.bind.qrcode.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.manager.device.bind.qrcode.contract.QRConfigResultContract;
import com.manager.device.bind.qrcode.serverinteraction.QRConfigServerInteraction;
import com.utils.MobileInfoUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

//提供设备绑定，二维码配网的获取结果逻辑处理。
public class QRConfigResultManager implements QRConfigResultContract.IQRConfigResultPresenter {

    //-3:超时
    public static final int QR_CONFIG_ERROR_TIME_OUT = -3;
    //-2: 不是本次uuid
    public static final int QR_CONFIG_ERROR_NOT_SAME_UUID = -2;
    //-1:网络失败
    public static final int QR_CONFIG_ERROR_NETWORK = -1;
    /**
     * Only getQRConfigRandomUuid sets this, and only releaseGetQRConfigDevInfo clears it, so the
     * same token is returned until release.
     */
    private String randomUuid;
    /**
     * Read once by initHttpService in the constructor for the read, connect and write timeouts;
     * changing it later does not affect the client that was built.
     */
    private int timeoutSeconds = 30;
    private DeviceManager.OnDevWiFiSetListener wifiSetListener;

    /**
     * The request in flight, kept so that stopGetQRConfigDevInfo can cancel it.
     */
    private Call<ResponseBody> call;
    private QRConfigServerInteraction serverInteraction;

    private QRConfigResultManager() {
        initHttpService();
    }

    private void initHttpService() {
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // The base URL comes from the system property pairing.server.url, with the default used
        // when the property is unset.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("pairing.server.url", "https://pairing.vendor.example/api/"))
                .client(client)
                .build();
        serverInteraction = retrofit.create(QRConfigServerInteraction.class);
    }

    private static QRConfigResultManager instance;

    /**
     * Synchronized so that concurrent first calls build a single instance and a single HTTP
     * service.
     */
    public static synchronized QRConfigResultManager getInstance() {
        if(instance==null) {
            instance = new QRConfigResultManager();
        }
        return instance;
    }

    private Callback<ResponseBody> createResponseCallback() {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or a missing body is reported as -2, the same code used for
                // any reply that cannot be recognised.
                if(response==null) {
                    if (wifiSetListener != null) {
                        wifiSetListener.onDevWiFiSetState(QR_CONFIG_ERROR_NOT_SAME_UUID);
                    }
                    stopGetQRConfigDevInfo();
                    return;
                }
                ResponseBody result = response.body();
                if(result==null) {
                    if (wifiSetListener != null) {
                        wifiSetListener.onDevWiFiSetState(QR_CONFIG_ERROR_NOT_SAME_UUID);
                    }
                    stopGetQRConfigDevInfo();
                    return;
                }
                try {
                    // The body text is URL-decoded as UTF-8 before JSON parsing. A malformed
                    // percent escape throws IllegalArgumentException, which is caught below and
                    // ends in the -2 report.
                    String jsonResult = URLDecoder.decode(result.string(), "UTF-8");
                    System.out.println("jsonResult:" + jsonResult);
                    JSONObject jsonObject;
                    if(jsonResult!=null && (jsonObject=JSON.parseObject(jsonResult))!=null) {
                        //正常响应消息，校验成功
                        if(jsonObject.containsKey("serialNumber")) {
                            String devId = jsonObject.getString("serialNumber");
                            int type = jsonObject.getInteger("deviceType");

                            // Builds the device record from the serial number, stored in the MAC
                            // field, the login name "admin" and the device type, then converts it.
                            // The listener gets state 0 first and the device record after that.
                            XMDevInfo xmDevInfo = new XMDevInfo();
                            SDBDeviceInfo info = new SDBDeviceInfo();
                            G.SetValue(info.st_0_Devmac, devId);
                            G.SetValue(info.st_4_loginName, "admin");
                            info.st_7_nType = type;
                            xmDevInfo.sdbDevInfoToXMDevInfo(info);
                            if(wifiSetListener!=null) {
                                wifiSetListener.onDevWiFiSetState(0);
                                wifiSetListener.onDevWiFiSetResult(xmDevInfo);
                            }
                            stopGetQRConfigDevInfo();
                            return;
                        } else if(jsonObject.containsKey("ret")) {
                            // Only 408 is handled here. For example, {"ret":408} reports -3, while
                            // {"ret":200}, or a reply with neither key, falls through to -2.
                            int ret = jsonObject.getIntValue("ret");
                            if(ret == 408) {
                                if(wifiSetListener!=null) {
                                    wifiSetListener.onDevWiFiSetState(QR_CONFIG_ERROR_TIME_OUT); //超时
                                }
                                stopGetQRConfigDevInfo();
                                return;
                            }
                        }
                    }
                } catch (IOException | IllegalArgumentException | JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a caught exception or an unrecognised reply.
                if(wifiSetListener!=null) {
                    wifiSetListener.onDevWiFiSetState(QR_CONFIG_ERROR_NOT_SAME_UUID); //坏消息
                }
                stopGetQRConfigDevInfo();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Any transport failure is reported as a timeout (-3), not as the network code.
                if(wifiSetListener!=null) {
                    wifiSetListener.onDevWiFiSetState(QR_CONFIG_ERROR_TIME_OUT); //超时
                }
                stopGetQRConfigDevInfo();
            }
        };
    }

    public void setOnDevWiFiSetListener(DeviceManager.OnDevWiFiSetListener listener) {
        this.wifiSetListener = listener;
    }

    @Override
    public void getQRConfigDevInfo(String randomUuid) {
        try {
            // -1 is reported only when building or enqueueing the call throws right away. Failures
            // that happen later arrive in the callback instead.
            call = serverInteraction.getQrAddDevInfo(randomUuid);
            call.enqueue(createResponseCallback());
        } catch (Exception e) {
            e.printStackTrace();
            if(wifiSetListener!=null) {
                wifiSetListener.onDevWiFiSetState(QR_CONFIG_ERROR_NETWORK); //网络或服务器有问题
            }
        }
    }

    @Override
    public void stopGetQRConfigDevInfo() {
        // The callbacks call this after a request has finished, and that clears the field.
        // Cancelling a call that has already finished has no further effect in OkHttp.
        if(call!=null && !call.isCanceled()) {
            call.cancel();
            call = null;
        }
    }

    @Override
    public void releaseGetQRConfigDevInfo() {
        stopGetQRConfigDevInfo();
        randomUuid = null;
        wifiSetListener = null;
    }

    @Override
    public String getQRConfigRandomUuid() {
        // The token is generated lazily on the first call and then reused.
        if(StringUtils.isStringNULL(randomUuid)) {
            randomUuid = MobileInfoUtils.getRandomUUID();
        }
        System.out.println("randomUuid:" + randomUuid);
        return randomUuid;
    }
}

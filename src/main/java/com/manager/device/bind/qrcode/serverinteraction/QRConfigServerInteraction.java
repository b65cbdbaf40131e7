package com.manager.device.bind.qrcode.serverinteraction;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 配网服务器接口
 */
public interface QRConfigServerInteraction {
    /**
     * 查询用 uuid 配网的设备。服务器等到设备上报或超时才应答：
     * {"serialNumber":"...","deviceType":n} 或 {"ret":408}
     */
    @GET("qrconfig/devinfo")
    Call<ResponseBody> getQrAddDevInfo(@Query("uuid") String uuid);
}

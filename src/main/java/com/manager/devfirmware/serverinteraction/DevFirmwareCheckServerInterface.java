package com.manager.devfirmware.serverinteraction;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 固件检查服务接口. The reply is the firmware info as JSON: one object for a single device, an
 * array for a batch.
 */
public interface DevFirmwareCheckServerInterface {
    //检查单个设备的固件信息
    @GET("firmware/check")
    Call<ResponseBody> checkDevFirmware(@Query("uuid") String uuid);

    //批量检查, body为设备ID的JSON数组, 如["a","b"]
    @POST("firmware/check/batch")
    Call<ResponseBody> checkAllDevFirmware(@Body RequestBody body);
}

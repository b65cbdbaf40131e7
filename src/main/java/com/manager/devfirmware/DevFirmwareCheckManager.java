/*
 * Looks up firmware upgrade information for devices over HTTP, caches it by device uuid and
 * reports each result to every registered listener. It is a lazily created singleton, and each
 * getInstance call also registers the listener it is given. checkAllDevFirmware posts a uuid
 * array, and the shared callback parses an array or single-object reply into the cache.
 * checkDevFirmware only replays cached entries and does not contact the server. A checking flag
 * allows one request at a time, and checkNextPending sends a single-uuid request for the head of
 * the pendingChecks queue once no request is in flight.
 */
package com.manager.devfirmware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.manager.devfirmware.serverinteraction.DevFirmwareCheckServerInterface;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * @Description: 设备固件升级管理
 **/
public class DevFirmwareCheckManager {
    /**
     * Set to null by release, so the next getInstance builds a fresh manager with an empty cache
     * and no listeners.
     */
    private static DevFirmwareCheckManager manager;

    //sdk提供固件检查的接口
    private DevFirmwareCheckServerInterface serverInterface;

    //存放固件升级信息
    private HashMap<String,DevFirmwareInfoBean> firmwareInfos;

    //监听器集合
    private HashMap<Integer, OnDevFirmwareCheckResultListener> listeners = new HashMap<>();

    /**
     * A null listener is ignored. Passing the same listener again replaces its own entry, because
     * entries are keyed by hashCode.
     */
    public static DevFirmwareCheckManager getInstance(OnDevFirmwareCheckResultListener listener){
        if (manager == null){
            manager = new DevFirmwareCheckManager();
        }

        manager.setOnDevFirmwareCheckResultListener(listener);
        return manager;
    }

    /**
     * Bounded to 200 entries. It also serves as the lock object for the checking flag and for the
     * response callbacks.
     */
    private Queue<String> pendingChecks = new LinkedBlockingDeque<>(200);

    /**
     * True while a request is in flight. It is set before enqueue and cleared in every callback
     * path, and also when building or enqueueing the call throws.
     */
    private boolean checking;

    private DevFirmwareCheckManager(){
        firmwareInfos = new HashMap<>();
        // No converter factory is added, so replies arrive as raw ResponseBody and are parsed by
        // hand in createCallback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("firmware.server.url", "https://upgrade.example/"))
                .build();
        serverInterface = retrofit.create(DevFirmwareCheckServerInterface.class);
    }

    /**
     * Returns at once when the queue is empty or a request is running. Otherwise it takes the head
     * uuid and marks checking before enqueueing. If the call cannot be created or enqueued,
     * listeners get a null bean for that uuid and the flag is cleared.
     */
    private void checkNextPending(){
        synchronized (pendingChecks){
            if (pendingChecks.isEmpty() || checking) return;

            checking = true;
            String uuid = pendingChecks.poll();

            try {
                serverInterface.checkDevFirmware(uuid)
                        .enqueue(createCallback());
            } catch (Exception e) {
                e.printStackTrace();
                notifyListeners(uuid,null);
                checking = false;
            }
        }
    }

    /**
     * Every result path runs under the pendingChecks lock, so it cannot interleave with
     * checkNextPending or release clearing the queue.
     */
    private Callback<ResponseBody> createCallback() {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                synchronized (pendingChecks){
                    if (response != null){
                        ResponseBody responseBody = response.body();
                        if (responseBody != null){
                            //获取返回结果的json串
                            try {
                                // string() consumes the body, so it can be read only once. The
                                // text is URL-decoded as UTF-8 before parsing; malformed escapes
                                // raise IllegalArgumentException, which is caught below.
                                String resultJson = URLDecoder.decode(responseBody.string(),"UTF-8");
                                if (resultJson != null){
                                    Object parse = JSON.parse(resultJson);
                                    if (parse != null){
                                        // An array reply is the shape the batch request returns.
                                        // Each element is cached and reported, and the flag is
                                        // cleared.
                                        if (parse instanceof JSONArray){
                                            ArrayList<DevFirmwareInfoBean> devFirmwareInfoBeans = (ArrayList<DevFirmwareInfoBean>) JSON.parseArray(resultJson, DevFirmwareInfoBean.class);
                                            if (devFirmwareInfoBeans != null){
                                                for (DevFirmwareInfoBean bean :
                                                        devFirmwareInfoBeans) {
                                                    // If two elements share a uuid, the later one
                                                    // overwrites the earlier one in the cache, but
                                                    // listeners are told about both.
                                                    firmwareInfos.put(bean.getUuid(),bean);
                                                    notifyListeners(bean.getUuid(),bean);
                                                }
                                            }
                                            checking = false;
                                            return;
                                        }else if (parse instanceof JSONObject){
                                            // A single object reply is cached and reported, then
                                            // the next queued uuid is requested.
                                            DevFirmwareInfoBean bean = JSON.parseObject(resultJson, DevFirmwareInfoBean.class);
                                            if (bean != null){
                                                firmwareInfos.put(bean.getUuid(),bean);
                                                notifyListeners(bean.getUuid(),bean);
                                            }
                                            checking = false;

                                            checkNextPending();
                                            return;
                                        }
                                    }
                                }
                            } catch (IOException | IllegalArgumentException | JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Reached on a null response or body, a reply that is neither array nor
                    // object, a read error or a body that does not decode or parse. Listeners are
                    // not told in these cases.
                    checking = false;

                    checkNextPending();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                synchronized (pendingChecks){
                    // On a transport failure, listeners are not told. The flag is cleared and the
                    // queue moves on.
                    checking = false;

                    checkNextPending();
                }
            }
        };
    }

    /**
     * Iterates the HashMap directly, so a listener must not add or remove listeners from inside
     * its callback, or iteration fails with ConcurrentModificationException.
     */
    private void notifyListeners(String uuid, DevFirmwareInfoBean bean) {
        if (listeners != null ){
            for (Map.Entry<Integer, OnDevFirmwareCheckResultListener> entry :
                    listeners.entrySet()) {
                OnDevFirmwareCheckResultListener listener = entry.getValue();
                if (listener != null ){
                    listener.onCheckDevFirmwareResult(uuid,bean);
                }
            }
        }
    }

    //检查指定设备的固件信息
    public boolean checkDevFirmware(String uuid){
        // Answers only from the cache. It returns false when there is no server interface, when
        // the uuid is empty according to StringUtils.isStringNULL, when no listener is registered,
        // or when the uuid was never cached. Otherwise it reports the cached bean and returns
        // true, because only non-null beans are put into the cache.
        if (serverInterface == null) return false;
        if (!StringUtils.isStringNULL(uuid) && listeners != null && !listeners.isEmpty()){

            //本地没有该固件ID相关的固件信息
            if (!firmwareInfos.containsKey(uuid)){
                return false;
            }else {
                //有,直接显示本地信息
                notifyListeners(uuid,firmwareInfos.get(uuid));
                return firmwareInfos.get(uuid) != null;
            }
        }
        return false;
    }

    //检查配置文件下所有设备的固件信息
    public boolean checkAllDevFirmware(String[] uuids){
        // Needs a non-null array, at least one listener and no request in flight. A second call
        // made while the first is still running returns without sending anything.
        if (uuids == null || listeners == null || listeners.isEmpty() ) return false;
        if (serverInterface == null || checking) return false;
        checking = true;
        try {
            // For example, the array {"a","b"} becomes the JSON body ["a","b"], sent as
            // application/json.
            String json = JSON.toJSONString(uuids);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),json);
            serverInterface.checkAllDevFirmware(requestBody)
                    .enqueue(createCallback());
        } catch (Exception e) {
            e.printStackTrace();
            checking = false;
        }


        // Every path returns false, including a request that was queued successfully; results
        // reach callers only through listeners.
        return false;
    }

    /**
     * A callback that is still in flight finishes against this old instance, which by then has no
     * listeners left to notify.
     */
    public void release(){
        checking = false;
        listeners.clear();
        manager = null;
        firmwareInfos.clear();
        synchronized (pendingChecks){
            pendingChecks.clear();
        }
    }

    /**
     * Entries are removed by the listener's hashCode. Since no null value is ever stored, a null
     * argument is ignored.
     */
    public void removeListener(OnDevFirmwareCheckResultListener listener){
        if (listeners != null && listeners.containsValue(listener)){
            listeners.remove(listener.hashCode());
        }
    }

    /**
     * Listeners get a null bean so they can drop any info they show for this uuid. Nothing happens
     * if the uuid is not cached.
     */
    public void removeFirmwareInfo(String uuid) {
        if (firmwareInfos != null && firmwareInfos.containsKey(uuid)){
            firmwareInfos.remove(uuid);
            notifyListeners(uuid,null);
        }
    }

    /**
     * A null bean means the uuid's entry was removed or its single check could not be sent.
     */
    public interface OnDevFirmwareCheckResultListener {
        void onCheckDevFirmwareResult(String uuid, DevFirmwareInfoBean bean);
    }

    /**
     * Listeners are keyed by hashCode, so two distinct listeners with equal hash codes replace
     * each other.
     */
    public void setOnDevFirmwareCheckResultListener(OnDevFirmwareCheckResultListener listener){
        if (listener != null)
            listeners.put(listener.hashCode(),listener);
    }
}

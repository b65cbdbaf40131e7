/*
 * Reads a device's configs by name through FunSDK, one request at a time or many at once.
 * getDevConfig stores each DevConfigInfo under a new seq and passes that seq to the SDK as the
 * tag. The SDK later calls OnFunSDKResult with the same seq, which finds the request, removes it,
 * and passes the raw JSON or the error code to its main listener.
 */
package com.manager.device.config;

import android.os.Message;
import android.util.SparseArray;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.manager.device.DeviceManager;

/**
 * 设备配置管理：按配置名读取一台设备的配置
 * <p>
 * The listener of each DevConfigInfo gets the device's reply as the raw JSON string; the caller
 * parses it (for example with HandleConfigData).
 */
public class DevConfigManager implements IFunSDKResult {
    private static final int TIME_OUT = 5000;
    private String devId;
    private int userId;
    private int seq;
    /** 等待结果的请求，按 seq */
    private SparseArray<DevConfigInfo> pending = new SparseArray<>();

    private DevConfigManager(String devId) {
        this.devId = devId;
        // Registers this object to receive SDK results; every reply for this device comes back
        // through OnFunSDKResult with this id.
        this.userId = FunSDK.GetId(userId, this);
    }

    public static DevConfigManager create(String devId) {
        return new DevConfigManager(devId);
    }

    /**
     * 按通道限定的配置名，例如 "AVEnc.VideoWidget.[0]"；通道号小于0时就是配置名
     */
    public static String getCfgJsonFullName(String name, int chnId) {
        // Example: ("AVEnc.VideoWidget", 0) gives "AVEnc.VideoWidget.[0]", and ("General", -1)
        // gives "General" unchanged.
        if (chnId < 0) {
            return name;
        }
        return name + ".[" + chnId + "]";
    }

    /**
     * 获取设备配置，结果（JSON字符串）通过 info 的监听返回
     */
    public void getDevConfig(DevConfigInfo info) {
        // Pre-increment, so the first request is tagged 1. The request is stored before the SDK
        // call, so a reply that arrives at once still finds it.
        int pTag = ++seq;
        pending.put(pTag, info);
        FunSDK.DevGetConfigByJson(userId, devId, info.getJsonName(), 1024, info.getChnId(), TIME_OUT, pTag);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        DevConfigInfo info = pending.get(ex.seq);
        // A reply with a seq that is not stored, or with another message number, is ignored. A
        // request stays pending until its own reply arrives.
        if (info == null || msg.what != 5128) {
            return 0;
        }
        // Removed before the listener runs, so a reply only ever reaches one request, and a
        // listener that sends a new request gets a new seq.
        pending.remove(ex.seq);
        DeviceManager.OnDevManagerListener listener = info.getListener();
        if (listener == null) {
            return 0;
        }
        // A negative arg1 is the SDK error code, which is passed to onFailed along with the config
        // name; otherwise pData holds the config JSON as text.
        if (msg.arg1 < 0) {
            listener.onFailed(devId, msg.what, info.getJsonName(), msg.arg1);
        } else {
            listener.onSuccess(devId, DeviceManager.OPERA_GET_CONFIG_DEV, G.ToString(ex.pData));
        }
        return 0;
    }
}

/*
 * Describes one config request: the config name, channel, extra data and the listeners waiting for
 * the result. create registers the main listener as the first map entry. Further listeners join
 * through addListener, and getFields with getListener(String[]) let the result handler give each
 * of them the fields it asked for.
 */
package com.manager.device.config;

import com.manager.device.DeviceManager;

import java.util.LinkedHashMap;

/**
 * 一次设备配置请求的信息：配置名、通道号、附带数据和结果监听
 * <p>
 * Several listeners can wait for the same request, each with the fields it wants from the result
 * (see DeviceManager.getConfigFromDev). The first listener is the main one.
 */
public class DevConfigInfo {
    /**
     * Fields wanted, with the listener that wants them; looked up by the same array instance.
     */
    private final LinkedHashMap<String[], DeviceManager.OnDevManagerListener> listeners = new LinkedHashMap<>();
    /**
     * Main listener, set only by the constructor; addListener never changes it, so later listeners
     * are reached only through the map.
     */
    private DeviceManager.OnDevManagerListener listener;
    private String jsonName;
    /**
     * 通道号，默认0；-1表示整个设备
     */
    private int chnId = 0;
    /**
     * Untyped, so whoever reads it must know which type the request stored.
     */
    private Object cfgInfo;
    /**
     * False until the caller sets it; nothing in this class moves it forward.
     */
    private boolean lastConfig;

    private DevConfigInfo(DeviceManager.OnDevManagerListener listener) {
        this.listener = listener;
    }

    /**
     * The main listener goes in both the field and the map, so it is also the first key that
     * getFields returns. With no fields given, Java passes an empty array, which means the whole
     * result.
     */
    public static DevConfigInfo create(DeviceManager.OnDevManagerListener listener, String... fields) {
        DevConfigInfo info = new DevConfigInfo(listener);
        info.addListener(listener, fields);
        return info;
    }

    /**
     * 增加一个结果监听
     *
     * @param fields 需要的字段，空表示整个结果
     */
    public void addListener(DeviceManager.OnDevManagerListener listener, String... fields) {
        // Keys are arrays, so they match by instance and not by content: adding the same array
        // again replaces its listener, but an equal new array adds a second entry. Two calls with
        // no fields therefore give two entries, each with its own empty array.
        listeners.put(fields, listener);
    }

    /**
     * LinkedHashMap keeps insertion order, so fields come back in the order the listeners were
     * added, the main one first.
     */
    public Iterable<String[]> getFields() {
        return listeners.keySet();
    }

    public DeviceManager.OnDevManagerListener getListener(String[] fields) {
        return listeners.get(fields);
    }

    public DeviceManager.OnDevManagerListener getListener() {
        return listener;
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public int getChnId() {
        return chnId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    /**
     * 附带数据：要设置的配置（JSON字符串或对象）或请求过程中要保存的值
     */
    public Object getCfgInfo() {
        return cfgInfo;
    }

    public void setCfgInfo(Object cfgInfo) {
        this.cfgInfo = cfgInfo;
    }

    /**
     * 多步请求中是否已到最后一步
     */
    public boolean isLastConfig() {
        return lastConfig;
    }

    public void setLastConfig(boolean lastConfig) {
        this.lastConfig = lastConfig;
    }
}

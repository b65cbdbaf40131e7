/*
 * Keeps one shared, lazily created cache of devices and of what they have reported. Device records
 * sit in devInfoMap in insertion order. System info for a cached device is stored on its
 * XMDevInfo, and for any other id in one of three side maps, so each getter checks the device
 * first and the map second. Getters that take an OnDevManagerListener answer from that cache; on a
 * miss they ask the device through the registered OnDevDataCenterListener and return a default at
 * once, and the reply goes to the caller's listener. Account, push and record timeline values are
 * plain fields that other managers set and read.
 */
package com.manager.db;

import com.lib.Mps.SMCInitInfo;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemInfoExBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.device.DeviceManager.OnDevManagerListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 本地设备缓存
 * One instance for the whole app: the account's devices by id, what each device told about
 * itself (SystemInfo, SystemInfoEx, SystemFunction), the logged-in account, the push state and
 * the record time line of the last search.
 */
public class DevDataCenter implements DevDataCenterInerface {

    /**
     * 缓存中没有的配置，通过此监听从设备获取
     */
    public interface OnDevDataCenterListener {
        /**
         * Reads jsonName from the device; the reply reaches listener, reduced to fields.
         */
        void getConfigFromDev(String devId, OnDevManagerListener listener,
                              String jsonName, String... fields);
    }

    private static DevDataCenter instance;
    /**
     * Null until getInstance(listener) runs; while it is null, a cache miss returns the default
     * and asks no device.
     */
    private OnDevDataCenterListener devDataCenterListener;
    /** 设备列表，按添加顺序 */
    private LinkedHashMap<String, XMDevInfo> devInfoMap;
    /** 不在设备列表中的设备的系统信息 */
    private HashMap<String, SystemInfoBean> systemInfoMap;
    private HashMap<String, SystemInfoExBean> systemInfoExMap;
    private HashMap<String, SystemFunctionBean> systemFunctionMap;

    /**
     * After a good login XMAccountManager sets this and the next three fields together; they live
     * only in memory.
     */
    private boolean loginByAccount;
    private int loginType;
    private String accountUserName;
    private String accountPassword;

    private int pushType;
    private SMCInitInfo smcInitInfo;

    /**
     * Null until the first setHasRecordFile; a TreeMap, so callers see the indexes in ascending
     * order.
     */
    private TreeMap<Integer, Boolean> hasRecordFile;

    private DevDataCenter() {
        devInfoMap = new LinkedHashMap<>();
        systemInfoMap = new HashMap<>();
        systemInfoExMap = new HashMap<>();
        systemFunctionMap = new HashMap<>();
    }

    /**
     * Synchronized on the class, so two threads calling at once still share one instance.
     */
    public static synchronized DevDataCenter getInstance() {
        if (instance == null) {
            instance = new DevDataCenter();
        }
        return instance;
    }

    /**
     * Same instance as getInstance(); the listener is used from now on to read what is not cached.
     */
    public static synchronized DevDataCenter getInstance(OnDevDataCenterListener listener) {
        // Also runs under the class lock; a later call replaces the listener, and null stops cache
        // misses from asking devices.
        DevDataCenter dataCenter = getInstance();
        dataCenter.devDataCenterListener = listener;
        return dataCenter;
    }

    /******************************* 缓存设备管理 *******************************/

    @Override
    public synchronized void addDev(XMDevInfo devInfo) {
        // Ids are keys: a device added again replaces the old record, along with whatever state
        // and info it held, but keeps its first place in the order; a null record or id is
        // ignored.
        if (devInfo != null && devInfo.getDevId() != null) {
            devInfoMap.put(devInfo.getDevId(), devInfo);
        }
    }

    /**
     * A device already cached is refreshed in place, so its state and system info stay.
     */
    @Override
    public synchronized void addDev(SDBDeviceInfo sdbDevInfo) {
        if (sdbDevInfo == null) {
            return;
        }
        // The temporary record is built only to learn the device id from the struct.
        XMDevInfo devInfo = new XMDevInfo();
        devInfo.sdbDevInfoToXMDevInfo(sdbDevInfo);
        XMDevInfo cached = devInfoMap.get(devInfo.getDevId());
        // For an id already cached, the stored record takes the new struct and the temporary one
        // is dropped.
        if (cached != null) {
            cached.sdbDevInfoToXMDevInfo(sdbDevInfo);
        } else {
            addDev(devInfo);
        }
    }

    @Override
    public synchronized void addDevs(List<SDBDeviceInfo> devs) {
        // A null list is ignored; each struct goes through addDev(SDBDeviceInfo), so null entries
        // are skipped, known devices are refreshed, and cached devices missing from the list stay.
        if (devs != null) {
            for (SDBDeviceInfo sdbDevInfo : devs) {
                addDev(sdbDevInfo);
            }
        }
    }

    /**
     * The device's system info goes with it.
     */
    @Override
    public synchronized boolean removeDev(String devId) {
        if (devId == null) {
            return false;
        }
        // The side maps are cleared even for an id not in the device list, since info for unlisted
        // devices is kept only there.
        systemInfoMap.remove(devId);
        systemInfoExMap.remove(devId);
        systemFunctionMap.remove(devId);
        // True only when the id was in the device list, whatever the side maps held.
        return devInfoMap.remove(devId) != null;
    }

    @Override
    public synchronized boolean removeDevs() {
        // Only per-device data goes; account, push and timeline values stay, and so does the
        // listener.
        devInfoMap.clear();
        systemInfoMap.clear();
        systemInfoExMap.clear();
        systemFunctionMap.clear();
        return true;
    }

    @Override
    public synchronized boolean isDevExist(String devId) {
        return devId != null && devInfoMap.containsKey(devId);
    }

    @Override
    public synchronized XMDevInfo getDevInfo(String devId) {
        return devId == null ? null : devInfoMap.get(devId);
    }

    /**
     * 0 for a device not in the cache.
     */
    @Override
    public synchronized int getDevType(String devId) {
        XMDevInfo devInfo = getDevInfo(devId);
        return devInfo != null ? devInfo.getDevType() : 0;
    }

    @Override
    public synchronized void setDevType(String devId, int devType) {
        XMDevInfo devInfo = getDevInfo(devId);
        if (devInfo != null) {
            devInfo.setDevType(devType);
        }
    }

    @Override
    public synchronized int getOnlineDevCount() {
        int count = 0;
        for (XMDevInfo devInfo : devInfoMap.values()) {
            // Every state other than OFF_LINE counts, sleep states included.
            if (devInfo.getDevState() != XMDevInfo.OFF_LINE) {
                count++;
            }
        }
        return count;
    }

    /**
     * A type counts as low-power once a cached device of that type has reported one of the sleep
     * states (only battery devices sleep).
     */
    @Override
    public synchronized boolean isLowPowerDev(int type) {
        // Scans all cached devices, so the answer can change as states arrive; it is false for a
        // type that no cached device has reported sleeping with.
        for (XMDevInfo devInfo : devInfoMap.values()) {
            if (devInfo.getDevType() == type && isSleepState(devInfo.getDevState())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean isLowPowerDev(String devId) {
        XMDevInfo devInfo = getDevInfo(devId);
        // Judged by type, so it is true when any cached device of the same type has slept, even if
        // this one has not; false when the id is not cached.
        return devInfo != null && isLowPowerDev(devInfo.getDevType());
    }

    private static boolean isSleepState(int state) {
        return state == XMDevInfo.SLEEP || state == XMDevInfo.WAKE_UP || state == XMDevInfo.WAKE
                || state == XMDevInfo.SLEEP_UNWAKE || state == XMDevInfo.PREPARE_SLEEP;
    }

    /******************************* 系统信息 *******************************/

    @Override
    public synchronized void setSystemInfo(String devId, SystemInfoBean systemInfoBean) {
        // A cached device keeps its own copy; an uncached id goes to the side map, and that entry
        // is not moved if the device is added later, though the getter still falls back to it
        // while the device has none.
        XMDevInfo devInfo = getDevInfo(devId);
        if (devInfo != null) {
            devInfo.setSystemInfoBean(systemInfoBean);
        } else if (devId != null) {
            systemInfoMap.put(devId, systemInfoBean);
        }
    }

    @Override
    public synchronized SystemInfoBean getSystemInfo(String devId) {
        XMDevInfo devInfo = getDevInfo(devId);
        // The device's own bean wins; the side map answers when the device is not cached or has
        // none yet, and a null id gives null.
        if (devInfo != null && devInfo.getSystemInfoBean() != null) {
            return devInfo.getSystemInfoBean();
        }
        return devId == null ? null : systemInfoMap.get(devId);
    }

    @Override
    public synchronized SystemInfoExBean getSystemExInfo(String devId) {
        // Same device-first, side-map-second order as getSystemInfo.
        XMDevInfo devInfo = getDevInfo(devId);
        if (devInfo != null && devInfo.getSystemInfoExBean() != null) {
            return devInfo.getSystemInfoExBean();
        }
        return devId == null ? null : systemInfoExMap.get(devId);
    }

    @Override
    public synchronized void setSystemExInfo(String devId, SystemInfoExBean systemInfoBean) {
        // Same split as setSystemInfo: on the record when cached, else in the side map; with a
        // null id the value is dropped.
        XMDevInfo devInfo = getDevInfo(devId);
        if (devInfo != null) {
            devInfo.setSystemInfoExBean(systemInfoBean);
        } else if (devId != null) {
            systemInfoExMap.put(devId, systemInfoBean);
        }
    }

    @Override
    public synchronized void setSystemFunction(String devId, SystemFunctionBean systemFunctionBean) {
        // Stored like the other two kinds of info; getSystemFunctionItemValue reads it back
        // through getSystemFunction.
        XMDevInfo devInfo = getDevInfo(devId);
        if (devInfo != null) {
            devInfo.setSystemFunctionBean(systemFunctionBean);
        } else if (devId != null) {
            systemFunctionMap.put(devId, systemFunctionBean);
        }
    }

    @Override
    public synchronized SystemFunctionBean getSystemFunction(String devId) {
        XMDevInfo devInfo = getDevInfo(devId);
        if (devInfo != null && devInfo.getSystemFunctionBean() != null) {
            return devInfo.getSystemFunctionBean();
        }
        return devId == null ? null : systemFunctionMap.get(devId);
    }

    /**
     * Asks the device for jsonName when a listener is there to take the reply.
     */
    private void getConfigFromDev(String devId, OnDevManagerListener listener,
                                  String jsonName, String... fields) {
        // All three must be present to ask: with no caller listener there is nobody to get the
        // reply, and with no registered listener there is no way to ask.
        if (listener != null && devDataCenterListener != null && devId != null) {
            devDataCenterListener.getConfigFromDev(devId, listener, jsonName, fields);
        }
    }

    /**
     * The cached SystemInfo, or null after asking the device for the getter named method.
     */
    private SystemInfoBean getSystemInfo(String devId, OnDevManagerListener listener, String method) {
        // On a miss the getter's name, such as "getBuildTime", is sent as the only field and null
        // is returned, so each public getter turns null into its own default.
        SystemInfoBean systemInfoBean = getSystemInfo(devId);
        if (systemInfoBean == null) {
            getConfigFromDev(devId, listener, "SystemInfo", method);
        }
        return systemInfoBean;
    }

    @Override
    public String getSerialNo(String devId) {
        // Cache only: no listener is taken, so a miss returns null and asks nothing.
        SystemInfoBean info = getSystemInfo(devId);
        return info != null ? info.getSerialNo() : null;
    }

    @Override
    public String getBuildTime(String devId, OnDevManagerListener listener) {
        // Null on a miss; the value is found here only once a SystemInfo has been stored through
        // setSystemInfo.
        SystemInfoBean info = getSystemInfo(devId, listener, "getBuildTime");
        return info != null ? info.getBuildTime() : null;
    }

    @Override
    public String getHardWare(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getHardWare");
        return info != null ? info.getHardWare() : null;
    }

    @Override
    public int getDigChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getDigChannel");
        // 0 means both no such channels and not known yet, so callers cannot tell the two apart
        // from the return value.
        return info != null ? info.getDigChannel() : 0;
    }

    @Override
    public int getExtraChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getExtraChannel");
        return info != null ? info.getExtraChannel() : 0;
    }

    @Override
    public int getVideoInChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getVideoInChannel");
        return info != null ? info.getVideoInChannel() : 0;
    }

    @Override
    public int getTalkInChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getTalkInChannel");
        return info != null ? info.getTalkInChannel() : 0;
    }

    @Override
    public int getAlarmInChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getAlarmInChannel");
        return info != null ? info.getAlarmInChannel() : 0;
    }

    @Override
    public int getAlarmOutChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getAlarmOutChannel");
        return info != null ? info.getAlarmOutChannel() : 0;
    }

    @Override
    public int getCombineSwitch(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getCombineSwitch");
        return info != null ? info.getCombineSwitch() : 0;
    }

    @Override
    public int getVideoOutChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getVideoOutChannel");
        return info != null ? info.getVideoOutChannel() : 0;
    }

    @Override
    public int getAudioInChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getAudioInChannel");
        return info != null ? info.getAudioInChannel() : 0;
    }

    @Override
    public int getTalkOutChannel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getTalkOutChannel");
        return info != null ? info.getTalkOutChannel() : 0;
    }

    @Override
    public String getUpdataTime(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getUpdataTime");
        // Null on a miss, like the other text getters.
        return info != null ? info.getUpdataTime() : null;
    }

    @Override
    public String getEncryptVersion(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getEncryptVersion");
        return info != null ? info.getEncryptVersion() : null;
    }

    @Override
    public String getDeviceRunTime(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getDeviceRunTime");
        return info != null ? info.getDeviceRunTime() : null;
    }

    @Override
    public String getHardWareVersion(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getHardWareVersion");
        return info != null ? info.getHardWareVersion() : null;
    }

    @Override
    public String getSoftWareVersion(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getSoftWareVersion");
        return info != null ? info.getSoftWareVersion() : null;
    }

    @Override
    public String getDeviceModel(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getDeviceModel");
        return info != null ? info.getDeviceModel() : null;
    }

    @Override
    public int getNetConnectMode(String devId, OnDevManagerListener listener) {
        SystemInfoBean info = getSystemInfo(devId, listener, "getNetConnectMode");
        // 0 on a miss, the same as a cached mode of 0.
        return info != null ? info.getNetConnectMode() : 0;
    }

    @Override
    public String getMcuVersion(String devId, OnDevManagerListener listener) {
        // Only the SystemInfoEx cache is consulted, and the device is asked with getMcuVersion as
        // the field.
        SystemInfoExBean infoEx = getSystemExInfo(devId);
        if (infoEx == null) {
            getConfigFromDev(devId, listener, "SystemInfoEx", "getMcuVersion");
            return null;
        }
        return infoEx.getMcuVersion();
    }

    /**
     * The chip's OEM id kept on the cached device; -1 after asking the device, whose reply
     * carries the id to the listener.
     */
    @Override
    public int getEncyptChipInfo(String devId, OnDevManagerListener listener) {
        XMDevInfo devInfo = getDevInfo(devId);
        // -1 on the record means not yet known; any other cached id is returned without asking.
        if (devInfo != null && devInfo.getChipOEMId() != -1) {
            return devInfo.getChipOEMId();
        }
        // Sent with no fields, and also for an id that is not cached at all.
        getConfigFromDev(devId, listener, "EncyptChipInfo");
        return -1;
    }

    /**
     * abilitys names a group of SystemFunction and a boolean item in it, e.g. "OtherFunction",
     * "SupportPTZTour". False when not cached (the device is asked) or not found.
     */
    @Override
    public boolean getSystemFunctionItemValue(String devId, OnDevManagerListener listener, String... abilitys) {
        // On a miss the whole abilitys list goes to the device as the field list and false comes
        // back, even when the device supports the item.
        SystemFunctionBean systemFunctionBean = getSystemFunction(devId);
        if (systemFunctionBean == null) {
            getConfigFromDev(devId, listener, "SystemFunction", abilitys);
            return false;
        }
        // Needs both a group and an item name; names after the second are ignored.
        if (abilitys == null || abilitys.length < 2) {
            return false;
        }
        try {
            // Fields are found by their public Java names, so a name that is not a public field
            // throws, is caught, and gives false.
            Field groupField = systemFunctionBean.getClass().getField(abilitys[0]);
            Object group = groupField.get(systemFunctionBean);
            if (group == null) {
                return false;
            }
            Field itemField = group.getClass().getField(abilitys[1]);
            // For "OtherFunction", "SupportPTZTour", the OtherFunction object is read from the
            // bean, then its SupportPTZTour field; only a primitive boolean is read, so any other
            // type gives false instead of throwing.
            return itemField.getType() == boolean.class && itemField.getBoolean(group);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /******************************* 账号 *******************************/

    @Override
    public boolean isLoginByAccount() {
        return loginByAccount;
    }

    @Override
    public void setLoginByAccount(boolean loginByAccount) {
        // XMAccountManager sets it true after a good login; nothing in this class resets it, not
        // even removeDevs.
        this.loginByAccount = loginByAccount;
    }

    @Override
    public int getLoginType() {
        return loginType;
    }

    @Override
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public String getAccountUserName() {
        return accountUserName;
    }

    @Override
    public void setAccountUserName(String userName) {
        this.accountUserName = userName;
    }

    @Override
    public String getAccountPassword() {
        return accountPassword;
    }

    @Override
    public void setAccountPassword(String password) {
        this.accountPassword = password;
    }

    /******************************* 推送 *******************************/

    @Override
    public int getPushType() {
        return pushType;
    }

    @Override
    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    @Override
    public SMCInitInfo getSmcInitInfo() {
        return smcInitInfo;
    }

    @Override
    public void setSmcInitInfo(SMCInitInfo smcInitInfo) {
        this.smcInitInfo = smcInitInfo;
    }

    /******************************* 录像时间轴 *******************************/

    @Override
    public synchronized TreeMap<Integer, Boolean> getHasRecordFile() {
        // The live map, not a copy, or null before the first index is set; synchronized like its
        // setter.
        return hasRecordFile;
    }

    @Override
    public synchronized void setHasRecordFile(int index, boolean hasRecord) {
        // Made on first write; an index written again takes the new value, and nothing here clears
        // the map.
        if (hasRecordFile == null) {
            hasRecordFile = new TreeMap<>();
        }
        hasRecordFile.put(index, hasRecord);
    }
}

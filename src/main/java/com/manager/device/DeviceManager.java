/*
 * Turns device requests such as login, config reads and writes, commands, Wi-Fi setup, LAN search
 * and firmware upgrade into asynchronous FunSDK calls, and routes their results back to listeners
 * supplied by the caller. Each request stores a DevConfigInfo in configInfoMap under a key made of
 * an operation or config name plus the device ID. It also stores devId.hashCode() in hashCodeKeys
 * and passes that value to the SDK as the sequence tag. OnFunSDKResult uses the tag to recover the
 * device ID, switches on the message type and then on the result name in msgContent.str, notifies
 * the matching pending entry and usually removes it. Renaming and time-zone sync are multi-step
 * chains driven from inside the callback. Cached device data is read from and written to
 * DevDataCenter.
 */
package com.manager.device;

import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DSTimeBean;
import com.lib.sdk.bean.DayLightTimeBean;
import com.lib.sdk.bean.DefaultConfigBean;
import com.lib.sdk.bean.EncyptChipInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.PtzCtrlInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemInfoExBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.manager.base.BaseManager;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.bind.qrcode.presenter.QRConfigResultManager;
import com.manager.device.config.DevConfigInfo;
import com.manager.device.config.DevConfigManager;
import com.manager.device.fisheye.FishEyeConfig;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.attribute.RecordPlayerAttribute;
import com.manager.device.media.monitor.MonitorManager;
import com.manager.device.media.playback.CloudRecordManager;
import com.manager.device.media.playback.DevRecordManager;
import com.manager.device.media.playback.RecordManager;
import com.utils.XUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements IFunSDKResult, so every FunSDK request made with funSdkId reports back through
 * OnFunSDKResult. The class is also registered as the listener of the DevDataCenter it creates.
 */
public class DeviceManager extends BaseManager implements IDeviceManager,
        IFunSDKResult, DevDataCenter.OnDevDataCenterListener {

    /**
     * These values are passed as msgId to OnDevManagerListener.onSuccess to tell the listener
     * which step succeeded: a 5139 login message gives OPERA_LOGIN_DEV, read results give
     * OPERA_GET_CONFIG_DEV, write results give OPERA_SET_CONFIG_DEV, and generic command results
     * give OPERA_CMD.
     */
    public static final int OPERA_LOGIN_DEV = 0;//登录
    public static final int OPERA_GET_CONFIG_DEV = 1;//查询Config
    public static final int OPERA_SET_CONFIG_DEV = 2;//设置Config
    public static final int OPERA_CMD = 3;//CMD

    /**
     * Compared with msg.arg1 in the 5127 Wi-Fi status case. Only this value produces device info;
     * every other status value is forwarded unchanged to onDevWiFiSetState.
     */
    public static final int DEVICE_LINK_ROUTER_SUCCESS = 0xf4;//设备成功连接路由器
    public static final int RECEIVE_ROUTER_INFORMATION_SUCCESS = 1;//设备接收到路由器信息

    /**
     * startDevUpgrade passes its upgradeType argument to FunSDK.DevStartUpgrade unchanged.
     * Upgrading from a file on the phone goes through startDevUpgradeByLocalFile instead.
     */
    public static final int UPGRADE_TYPE_NONE = 0;
    public static final int UPGRADE_TYPE_CLOUD = 1;//云升级
    public static final int UPGRADE_TYPE_FILE_DOWNLOAD = 2;//仅下载云升级包

    public static final int UPGRADE_TYPE_LOCAL_FILE = 3;//本地升级文件

    /**
     * Used by most requests. onSuccess receives the device ID, an OPERA_* value or a command code
     * such as 1020, and a result whose type depends on the request. onFailed receives the SDK
     * message type, the name of the operation and the SDK error from msg.arg1, which is negative
     * on failure.
     */
    public interface OnDevManagerListener<T> {
        void onSuccess(String devId, int msgId, T t);

        void onFailed(String devId, int msgId, String jsonName, int errCode);
    }

    /**
     * A single instance, held in devUpgradeListener, receives the results of the check, the
     * progress messages and the end message. Each check or upgrade call replaces the previously
     * held listener.
     */
    public interface OnDevUpgradeListener {
        /**
         * 检测升级结果
         *
         * @param errId
         * @param version
         */
        void onCheckUpgradeResult(int errId, int version);

        /**
         * 升级进度
         *
         * @param total
         * @param pos
         * @param state
         */
        void onUpgradeProgress(int total, int pos, int state);
    }

    /**
     * Created on the first getInstance call and then reused.
     */
    private static DeviceManager instance = null;

    /**
     * Handle FunSDK returns for this object. It is passed with every SDK call so that results are
     * delivered to OnFunSDKResult. init refreshes it and unInit sets it to -1.
     */
    private int funSdkId;
    /**
     * Timeout in milliseconds for most requests. A few requests use fixed values instead: 10000
     * for a password change and 20000 for a factory reset.
     */
    private int timeOut = 5000;//操作超时时间
    /**
     * Each of these listeners holds only the most recent caller. Calling search, Wi-Fi setup or
     * upgrade again replaces the listener that was registered before.
     */
    private OnSearchLocalDevListener searchLocalDevListener;
    private OnQuickSetWiFiListener quickSetWiFiListener;
    private OnDevWiFiSetListener devWiFiSetListener;
    private OnDevUpgradeListener devUpgradeListener;

    /**
     * Receives the list built from the last 5126 search result. The list is null when the search
     * found no devices.
     */
    public interface OnSearchLocalDevListener {
        void onSearchLocalDevResult(List<XMDevInfo> infos);
    }

    /**
     * On success, error is 0 and info holds the configured device. On failure, info is null and
     * error is the negative msg.arg1.
     */
    public interface OnQuickSetWiFiListener {
        void onQuickSetResult(XMDevInfo info, int error);
    }

    /**
     * onDevWiFiSetState receives each intermediate status code. onDevWiFiSetResult fires once,
     * when the device reports DEVICE_LINK_ROUTER_SUCCESS.
     */
    public interface OnDevWiFiSetListener {
        void onDevWiFiSetState(int errId);

        void onDevWiFiSetResult(XMDevInfo info);
    }

    /**
     * Pending requests, keyed by operation name followed by the device ID. For example,
     * "SystemInfo" with device ID "abc" gives the key "SystemInfoabc". Each key holds one entry;
     * getConfigFromDev attaches further listeners to an existing entry instead of sending again.
     * The result handlers remove entries as they finish.
     */
    private HashMap<String, DevConfigInfo> configInfoMap;
    /**
     * Maps the sequence tag devId.hashCode() back to the device ID. Two IDs with equal hash codes
     * share one key, and the later put wins. Entries are overwritten by later requests rather than
     * removed.
     */
    private HashMap<Integer, String> hashCodeKeys;//hashCode和devId
    private DevDataCenter devDataCenter;
    /**
     * Holds the devices found by the last LAN search. It is null before any search and after a
     * search that found none.
     */
    private List<XMDevInfo> lanDevices;//搜索到的局域网设备

    /**
     * The constructor is private so that instances can only come from getInstance. It registers
     * this object with DevDataCenter and obtains the first SDK handle.
     */
    private DeviceManager() {
        devDataCenter = DevDataCenter.getInstance(this);
        funSdkId = FunSDK.GetId(funSdkId, this);
        hashCodeKeys = new HashMap<>();
        configInfoMap = new HashMap<>();
    }

    /**
     * Has no locking; the first call creates the instance and every later call returns that same
     * object.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * For each field path registered on the entry, reads the value from the result bean and sends
     * it to the listener tied to that path. Paths with a null array or no listener are skipped.
     * The catch sits outside the loop, so a NoSuchMethodException on one path ends notification
     * for every path after it.
     */
    private void notifyFieldListeners(String devId, DevConfigInfo info, Object obj) {
        if (info != null && obj != null) {
            Class<?> clazz = obj.getClass();
            try {
                for (String[] fields : info.getFields()) {
                    OnDevManagerListener listener = info.getListener(fields);
                    if (fields != null && listener != null) {
                        notifyFieldValue(devId, obj, fields, clazz, listener);
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按照指定字段查找并通知值
     *
     * @param devId    设备ID
     * @param obj      传递的需要的信息
     * @param fields   查找的字段
     * @param clazz    obj的类型
     * @param listener 回调监听
     * @throws NoSuchMethodException
     */
    private void notifyFieldValue(String devId, Object obj, String[] fields,
                                  Class<?> clazz, OnDevManagerListener listener) throws NoSuchMethodException {
        // The path length chooses the lookup. One element names a public no-argument getter if it
        // starts with "is" or "get", otherwise a public field. Two elements name an outer public
        // field and then a public field of its value. An empty array passes the whole object. For
        // example, {"getName"} invokes obj.getName().
        if (fields.length == 1) {//公共属性，方法和字段
            if (fields[0].startsWith("is") || fields[0].startsWith("get")) {//匹配方法
                // getMethod finds only public methods, including inherited ones. A missing method
                // throws NoSuchMethodException, which propagates up to notifyFieldListeners.
                Method method = clazz.getMethod(fields[0]);
                if (method != null) {
                    try {
                        // Field notifications always use msgId 0. A primitive return value reaches
                        // the listener boxed.
                        listener.onSuccess(devId, 0, method.invoke(obj));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            } else {//查找字段
                try {
                    // getField looks only at public fields. A missing field is caught locally, so
                    // the remaining paths are still processed.
                    Field field = clazz.getField(fields[0]);
                    if (field != null) {
                        Class<?> type = field.getType();
                        // Only boolean fields are reported. A field of any other type produces no
                        // callback at all, so its listener hears nothing.
                        if (type == boolean.class) {//仅需要布尔值
                            try {
                                listener.onSuccess(devId, 0, field.get(obj));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        } else if (fields.length > 1) {//内部自定义类属性
            try {
                // The first element names the outer field. Its value must be non-null before the
                // second name is looked up on it.
                Field field = clazz.getField(fields[0]);//取第一个值作为类属性
                if (field.getClass() instanceof Class) {//如果确实是类
                    try {
                        Object inner = field.get(obj);//获取类属性
                        if (inner != null) {
                            // The inner lookup uses the runtime class of the outer value, and
                            // again reports only boolean fields. For example, {"a","b"} reports
                            // obj.a.b.
                            Field innerField = inner.getClass().getField(fields[1]);//取内部第二个属性
                            if (innerField != null) {
                                Class<?> innerType = innerField.getType();
                                if (innerType == boolean.class) {//仅需要布尔值
                                    listener.onSuccess(devId, 0, innerField.get(inner));
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else {
            // An empty path means the listener wants the whole result object.
            listener.onSuccess(devId, 0, obj);
        }
    }

    /**
     * 初始化
     */
    @Override
    public boolean init() {
        funSdkId = FunSDK.GetId(funSdkId, this);
        return true;
    }

    /**
     * 初始化
     *
     * @param appId
     */
    @Override
    public boolean init(String appId) {
        return false;
    }

    /**
     * 反初始化
     */
    @Override
    public void unInit() {
        FunSDK.UnRegUser(funSdkId);
        funSdkId = -1;
    }

    /**
     * 登陆设备获取全部设备信息
     *
     * @param devId    设备ID
     * @param listener 结果监听
     */
    @Override
    public boolean loginDev(String devId, OnDevManagerListener listener) {
        if (devId == null)
            return false;

        init();
        // Stored before the SDK call so the entry exists when the callback arrives. It replaces
        // any login still pending for the same device.
        configInfoMap.put("DevLogin" + devId, DevConfigInfo.create(listener));
        // The tag is the ID's Java hash code. For example, "abc" gives 97*31*31 + 98*31 + 99 =
        // 96354, and the callback finds "abc" through msgContent.seq.
        int pTag = devId.hashCode();
        hashCodeKeys.put(pTag, devId);
        FunSDK.DevGetConfigByJson(funSdkId, devId, "SystemInfo",
                1024, -1, timeOut, pTag);
        return true;
    }

    /**
     * 新密码登陆设备获取全部设备信息
     *
     * @param devId    设备ID
     * @param listener 结果监听
     */
    @Override
    public boolean loginDev(String devId, String username, String password,
                            OnDevManagerListener listener) {
        if (devId == null)
            return false;

        init();
        configInfoMap.put("DevLogin" + devId, DevConfigInfo.create(listener));
        int pTag = devId.hashCode();
        hashCodeKeys.put(pTag, devId);
        if (devDataCenter.isDevExist(devId)) {
            FunSDK.DevSetLocalPwd(devId, username, password);
        }
        FunSDK.DevGetConfigByJson(funSdkId, devId, "SystemInfo",
                1024, -1, timeOut, pTag);
        return true;
    }

    /**
     * 登出设备
     *
     * @param devId
     */
    @Override
    public void logoutDev(String devId) {
        if (devId == null)
            return;

        init();
        configInfoMap.remove("DevLogin" + devId);
        int pTag = devId.hashCode();
        hashCodeKeys.put(pTag, devId);
        FunSDK.DevLogout(funSdkId, devId, pTag);
    }

    @Override
    public void getChannelInfo(String devId, OnDevManagerListener listener) {
        if (devId == null)
            return;

        init();
        configInfoMap.put("DevGetChannelInfo" + devId, DevConfigInfo.create(listener));
        int pTag = devId.hashCode();
        hashCodeKeys.put(pTag, devId);
        FunSDK.DevGetChnName(funSdkId, devId, "", "", pTag);
    }

    @Override
    public int getChannelCount(String devId) {
        if (devId == null)
            return 0;
        return FunSDK.GetDevChannelCount(devId);
    }

    /**
     * 创建监控播放器
     *
     * @param playerView 用于渲染画面的View
     * @return
     */
    @Override
    public MonitorManager createMonitorPlayer(ViewGroup playerView) {
        return new MonitorManager(playerView, new PlayerAttribute<>());
    }

    /**
     * 创建监控播放器
     *
     * @param playerView 用于渲染画面的View
     * @param devId      设备ID
     * @return
     */
    @Override
    public MonitorManager createMonitorPlayer(ViewGroup playerView, String devId) {
        return new MonitorManager(playerView, new PlayerAttribute<>(devId));
    }

    /**
     * 创建播放器
     *
     * @param playerView 用于渲染画面的View
     * @param attribute  播放器属性
     */
    @Override
    public MonitorManager createMonitorPlayer(ViewGroup playerView, PlayerAttribute attribute) {
        if (attribute == null) {
            return null;
        }
        return new MonitorManager(playerView, attribute);
    }

    /**
     * 创建监控数组
     *
     * @param playerView
     * @param attribute
     * @param size
     * @return
     */
    @Override
    public MonitorManager[] createMonitorPlayers(ViewGroup[] playerView, PlayerAttribute[] attribute, int size) {
        if (size <= 0) {
            return null;
        }
        MonitorManager[] monitorManagers = new MonitorManager[size];
        for (int i = 0; i < size; i++) {
            monitorManagers[i] = new MonitorManager(playerView[i], attribute[i]);
        }
        return monitorManagers;
    }

    /**
     * 创建录像播放器
     *
     * @param playerView 用于渲染画面的View
     * @param devId      设备ID
     * @param playerType 2为云录像，其他为设备录像
     * @return
     */
    @Override
    public RecordManager createRecordPlayer(ViewGroup playerView, String devId, int playerType) {
        if (playerType == 2) {
            return new CloudRecordManager(playerView, new RecordPlayerAttribute(devId));
        }
        return new DevRecordManager(playerView, new RecordPlayerAttribute(devId));
    }

    /**
     * 设置设备本地密码
     *
     * @param devId
     * @param password
     */
    @Override
    public void setLocalDevPwd(String devId, String password) {
        FunSDK.DevSetLocalPwd(devId, "admin", password);
    }

    /**
     * 修改设备登陆密码
     *
     * @param devId       设备ID
     * @param username    设备登陆用户名
     * @param oldPassword 原始密码
     * @param password    密码
     * @param listener    回调接口
     */
    @Override
    public void modifyDevPwd(String devId, String username, String oldPassword,
                             String password, OnDevManagerListener listener) {
        init();
        DevConfigInfo info = DevConfigInfo.create(listener);
        Bundle bundle = new Bundle();
        bundle.putString("userName", username);
        bundle.putString("password", password);
        info.setCfgInfo(bundle);
        configInfoMap.put("ModifyPassword" + devId, info);
        String oldPwdMD5 = FunSDK.DevMD5Encrypt(oldPassword);
        String pwdMD5 = FunSDK.DevMD5Encrypt(password);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("EncryptType", "MD5");
        jsonObject.put("NewPassWord", pwdMD5);
        jsonObject.put("PassWord", oldPwdMD5);
        jsonObject.put("SessionID", "0x6E472E78");
        jsonObject.put("UserName", "admin");
        int pTag = devId.hashCode();
        hashCodeKeys.put(pTag, devId);
        // Uses a fixed 10000 ms timeout instead of timeOut. The result is handled by the
        // ModifyPassword branch of message 5129.
        FunSDK.DevSetConfigByJson(funSdkId, devId, "ModifyPassword",
                jsonObject.toJSONString(), -1, 10000, pTag);
    }

    /**
     * 修改设备名称
     *
     * @param devId    设备ID
     * @param name     设备名称
     * @param listener 回调接口
     */
    @Override
    public void modifyDevName(String devId, String name, OnDevManagerListener listener) {
        init();
        if (listener != null) {
            DevConfigInfo info = DevConfigInfo.create(listener);
            info.setCfgInfo(name);
            // lastConfig false marks that the ChannelTitle list has not been sent yet. The first
            // 5131 ChannelTitle result flips it to true.
            info.setLastConfig(false);
            configInfoMap.put("ModifyDevName" + devId, info);
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            FunSDK.DevGetConfigByJson(funSdkId, devId, "AVEnc.VideoWidget",
                    1024, 0, timeOut, pTag);
        }
    }

    /**
     * 获取设备配置管理器
     *
     * @param devId
     * @return
     */
    @Override
    public DevConfigManager getDevConfigManager(String devId) {
        // Returns a new manager from DevConfigManager.create on each call. Nothing is cached here.
        return DevConfigManager.create(devId);
    }

    /**
     * 获取设备类型
     *
     * @param devId
     * @return 设备类型
     */
    @Override
    public int getDevType(String devId) {
        // This getter and the ones below return whatever DevDataCenter holds for the device, after
        // refreshing the SDK handle. Each listener is passed through to DevDataCenter unchanged.
        init();
        return devDataCenter.getDevType(devId);
    }

    /**
     * 获取设备序列号
     *
     * @param devId
     * @return
     */
    @Override
    public String getSerialNo(String devId) {
        init();
        return devDataCenter.getSerialNo(devId);
    }

    /**
     * 获取设备生产日期
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getBuildTime(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getBuildTime(devId, listener);
    }

    /**
     * 获取设备硬件版本
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getHardWare(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getHardWare(devId, listener);
    }

    /**
     * 获取设备数字通道数
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getDigChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getDigChannel(devId, listener);
    }

    /**
     * 获取设备扩展通道数
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getExtraChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getExtraChannel(devId, listener);
    }

    /**
     * 获取设备视频通道
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getVideoInChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getVideoInChannel(devId, listener);
    }

    /**
     * 获取设备对讲通道
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getTalkInChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getTalkInChannel(devId, listener);
    }

    /**
     * 获取设备报警输入
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getAlarmInChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getAlarmInChannel(devId, listener);
    }

    /**
     * 获取设备报警输出
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getAlarmOutChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getAlarmOutChannel(devId, listener);
    }

    /**
     * 获取设备组合开关
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getCombineSwitch(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getCombineSwitch(devId, listener);
    }

    /**
     * 获取设备视频输出通道
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getVideoOutChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getVideoOutChannel(devId, listener);
    }

    /**
     * 获取设备音频输入通道
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getAudioInChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getAudioInChannel(devId, listener);
    }

    /**
     * 获取设备音频输出通道
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getTalkOutChannel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getTalkOutChannel(devId, listener);
    }

    /**
     * 获取设备升级时间
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getUpdataTime(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getUpdataTime(devId, listener);
    }

    /**
     * 获取设备加密版本
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getEncryptVersion(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getEncryptVersion(devId, listener);
    }

    /**
     * 获取设备运行时间
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getDeviceRunTime(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getDeviceRunTime(devId, listener);
    }

    /**
     * 获取设备硬件版本
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getHardWareVersion(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getHardWareVersion(devId, listener);
    }

    /**
     * 获取设备软件版本
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getSoftWareVersion(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getSoftWareVersion(devId, listener);
    }

    /**
     * 获取设备型号
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getDeviceModel(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getDeviceModel(devId, listener);
    }

    /**
     * 获取设备MCU版本
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public String getMcuVersion(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getMcuVersion(devId, listener);
    }

    /**
     * 获取加密芯片信息
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getEncyptChipInfo(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getEncyptChipInfo(devId, listener);
    }

    /**
     * 获取设备连接模式
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public int getNetConnectMode(String devId, OnDevManagerListener listener) {
        init();
        return devDataCenter.getNetConnectMode(devId, listener);
    }

    /**
     * 判断当前设备是否为不需要畸变校正的设备
     *
     * @param devId
     * @return
     */
    @Override
    public boolean isDontDewarpDevice(String devId) {
        // Passing a null listener reads only the cached values; no request is made for them.
        String hardWare = devDataCenter.getHardWare(devId, null);
        String buildTime = devDataCenter.getBuildTime(devId, null);
        // Answers false when either cached value is missing, as judged by
        // StringUtils.isStringNULL.
        if (StringUtils.isStringNULL(hardWare)
                || StringUtils.isStringNULL(buildTime)) {
            return false;
        }

        for (String string : FishEyeConfig.dontDewarpDeviceInfo) {
            // A match needs both values inside the same list entry. For example, the entry
            // "ABC_123" matches hardware "ABC" with build time "123".
            if (string.contains(hardWare) && string.contains(buildTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备能力级
     *
     * @param devId
     * @param listener
     * @return
     */
    @Override
    public boolean getDevAbility(String devId, OnDevManagerListener listener,
                                 String... abilitys) {
        // The ability names are forwarded as varargs to DevDataCenter, which returns the value.
        init();
        return devDataCenter
                .getSystemFunctionItemValue(devId, listener, abilitys);
    }

    /**
     * 搜索局域网设备
     *
     * @param listener
     */
    @Override
    public void searchLanDevice(OnSearchLocalDevListener listener) {
        // Replaces the search listener. The result arrives as 5126, which rebuilds lanDevices.
        init();
        this.searchLocalDevListener = listener;
        FunSDK.DevSearchDevice(funSdkId, 0, 0);
    }

    /**
     * 快速配置Wi-Fi
     *
     * @param wifiInfo
     * @param scanResult
     * @param dhcpInfo
     * @param wifiPassword
     * @param listener
     */
    @Override
    public void startQuickSetWiFi(WifiInfo wifiInfo, ScanResult scanResult,
                                  DhcpInfo dhcpInfo, String wifiPassword, OnQuickSetWiFiListener listener) {
        init();
        this.quickSetWiFiListener = listener;
        String ssid = XUtils.initSSID(wifiInfo.getSSID());
        int encrypPasswordType = XUtils.getEncrypPasswordType(scanResult.capabilities);
        // With encryption type 3, a password of exactly 10 or 26 characters goes through
        // XUtils.asciiToString before it is used. Any other length is sent unchanged.
        if (encrypPasswordType == 3) {
            if (wifiPassword.length() == 10 || wifiPassword.length() == 26) {
                wifiPassword = XUtils.asciiToString(wifiPassword);
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("S:").append(ssid).append("P:").append(wifiPassword)
                .append("T:").append(encrypPasswordType);

        // 设备网络的信息
        String strMask, strGateway, strIp, strDns1, strDns2, strMac;

        if (dhcpInfo.netmask == 0) {
            strMask = "255.255.255.0";
        } else {
            strMask = Formatter.formatIpAddress(dhcpInfo.netmask);
        }
        strGateway = Formatter.formatIpAddress(dhcpInfo.gateway);
        strIp = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        strDns1 = Formatter.formatIpAddress(dhcpInfo.dns1);
        strDns2 = Formatter.formatIpAddress(dhcpInfo.dns2);
        strMac = wifiInfo.getMacAddress();


        StringBuffer strNetInfo = new StringBuffer();
        strNetInfo.append("gateway:").append(strGateway).append(" ")
                .append("ip:").append(strIp).append(" ").append("submask:")
                .append(strMask).append(" ").append("dns1:").append(strDns1)
                .append(" ").append("dns2:").append(strDns2).append(" ")
                .append("mac:").append(strMac).append(" ");
        FunSDK.DevStartAPConfig(funSdkId, 2, ssid, stringBuffer.toString(),
                strNetInfo.toString(), strGateway,
                encrypPasswordType, 0, strMac, -1);
    }

    @Override
    public void startQuickSetWiFiByDevLogin(String devId, String devUserName,
                                            String devPassword,
                                            OnDevWiFiSetListener listener) {
        // Status codes and the final device info arrive as 5127 on devWiFiSetListener.
        init();
        this.devWiFiSetListener = listener;
        FunSDK.DevStartWifiConfigByAPLogin(funSdkId, devId, devUserName, devPassword, -1);
    }

    @Override
    public void startQuickSetWiFi(String wifiSsid, String wifiPwd) {
        // Sends only the SSID and password, with an empty "T:" type and no network details. This
        // overload does not replace quickSetWiFiListener, so any 5106 result goes to whichever
        // listener was set last.
        init();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("S:").append(wifiSsid).append("P:").append(wifiPwd)
                .append("T:");
        FunSDK.DevStartAPConfig(funSdkId, 2, wifiSsid,
                stringBuffer.toString(), "", "", 0, 0, "", -1);
    }

    @Override
    public void stopQuickSetWiFi() {
        // Also run on a background thread by the 5106 and 5127 handlers once a device has been
        // configured.
        init();
        FunSDK.DevStopAPConfig();
    }

    /**
     * 生成用于设备连接Wi-Fi的二维码
     *
     * @param wifiSSID
     * @param wifiPwd
     * @param encryptionType
     * @param macAddr
     * @param wlanIp
     */
    @Override
    public Bitmap initDevToRouterByQrCode(String wifiSSID, String wifiPwd,
                                          int encryptionType, String macAddr, String wlanIp, OnDevWiFiSetListener listener) {
        Bitmap bitmap = null;
        try {
            QRConfigResultManager qrConfigManager = QRConfigResultManager.getInstance();
            // The listener is held by QRConfigResultManager, not by this class.
            qrConfigManager.setOnDevWiFiSetListener(listener);
            String qrConfigRandomUUID = qrConfigManager.getQRConfigRandomUuid();
            if (encryptionType == 3) {
                if (wifiPwd.length() == 10 || wifiPwd.length() == 26) {
                    wifiPwd = XUtils.asciiToString(wifiPwd);
                }
            }

            String[] ipParts = wlanIp.split("\\.");
            StringBuilder stringBuilder = new StringBuilder().append("S:").append(wifiSSID).append("\n")
                    .append("P:").append(wifiPwd).append("\n")
                    .append("E:").append(encryptionType).append("\n")
                    .append("M:").append(macAddr).append("\n")
                    .append("I:").append(ipParts[ipParts.length - 1]).append("\n")
                    .append("B:").append(qrConfigRandomUUID).append("\n");
            String qrText = stringBuilder.toString();
            // The text is converted to UTF-8 bytes and passed to G.ToString with ISO-8859-1 named.
            // The string given to the QR encoder is therefore built from the UTF-8 bytes rather
            // than from the original characters.
            byte[] utf8Bytes = qrText.getBytes("UTF-8");
            qrText = G.ToString(utf8Bytes, "ISO-8859-1");
            bitmap = XUtils.createQRCodeBitmap(qrText, 800, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void startDevToRouterByQrCode() {
        // Asks QRConfigResultManager for device info under its current random UUID, the same
        // getter that supplies the B: line of the code.
        QRConfigResultManager qrConfigManager = QRConfigResultManager.getInstance();
        qrConfigManager.getQRConfigDevInfo(qrConfigManager.getQRConfigRandomUuid());
    }

    @Override
    public void stopDevToRouterByQrCode() {
        // Stops that query. unInitDevToRouterByQrCode below calls the release method instead.
        QRConfigResultManager.getInstance().stopGetQRConfigDevInfo();
    }

    @Override
    public void unInitDevToRouterByQrCode() {
        QRConfigResultManager.getInstance().releaseGetQRConfigDevInfo();
    }

    /**
     * 获取局域网内设备的静态数据
     *
     * @return
     */
    @Override
    public List<XMDevInfo> getLanDevice() {
        // Returns the field itself, not a copy. It is null before any search and after a search
        // that found no devices.
        return lanDevices;
    }

    @Override
    public boolean devPTZControl(PtzCtrlInfoBean ptzCtrlInfo, OnDevManagerListener listener) {
        if (ptzCtrlInfo != null) {
            return FunSDK.DevPTZControl(funSdkId, ptzCtrlInfo.getDevId(),
                    ptzCtrlInfo.getChnId(), ptzCtrlInfo.getPtzCommandId(),
                    ptzCtrlInfo.isStop() ? 1 : 0, ptzCtrlInfo.getSpeed(),
                    ptzCtrlInfo.getSeq()) == 1;
        }
        return false;
    }

    /**
     * 同步设备时区
     *
     * @param devId
     * @param timeMin 分钟数
     * @param listener
     */
    @Override
    public void syncDevTimeZone(String devId, int timeMin, OnDevManagerListener listener) {
        init();
        if (listener != null) {
            DevConfigInfo configInfo = DevConfigInfo.create(listener);
            configInfo.setLastConfig(false);
            configInfoMap.put("SyncDevTimeZone" + devId, configInfo);
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            TimeZoneBean timeZoneBean = new TimeZoneBean();
            // The offset is given in minutes and copied into the bean unchanged.
            timeZoneBean.timeMin = timeMin;
            timeZoneBean.FirstUserTimeZone = 0;
            FunSDK.DevSetConfigByJson(funSdkId, devId, "System.TimeZone",
                    HandleConfigData.getSendData("System.TimeZone", "0x1", timeZoneBean),
                    -1, timeOut, pTag);
            FunSDK.DevGetConfigByJson(funSdkId, devId, "General.Location",
                    1024, -1, timeOut, pTag);
        }
    }

    /**
     * 同步设备本地时间
     *
     * @param devId
     * @param time  时间字符串
     * @param listener
     */
    @Override
    public void syncDevTime(String devId, String time, OnDevManagerListener listener) {
        // The time string is placed in the OPTimeSetting payload as given. The result is handled
        // by the OPTimeSetting branch of 5129.
        init();
        if (listener != null) {
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            configInfoMap.put("OPTimeSetting" + devId, DevConfigInfo.create(listener));
            FunSDK.DevSetConfigByJson(funSdkId, devId, "OPTimeSetting",
                    HandleConfigData.getSendData("OPTimeSetting", "0x00000001", time),
                    -1, timeOut, pTag);
        }
    }

    /**
     * 恢复设备参数到出厂配置
     *
     * @param devId
     * @param listener
     */
    @Override
    public void resetDevConfig(String devId, OnDevManagerListener listener) {
        // Uses a fixed 20000 ms timeout. The result falls to the generic 5129 branch under the key
        // "OPDefaultConfig" plus the device ID.
        init();
        if (listener != null) {
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            configInfoMap.put("OPDefaultConfig" + devId, DevConfigInfo.create(listener));
            DefaultConfigBean defaultConfigBean = new DefaultConfigBean();
            defaultConfigBean.setAllConfig(1);
            FunSDK.DevSetConfigByJson(funSdkId, devId, "OPDefaultConfig",
                    HandleConfigData.getSendData("OPDefaultConfig", "0x1", defaultConfigBean),
                    -1, 20000, pTag);
        }
    }

    /**
     * 检测设备是否存在升级版本
     *
     * @param devId
     * @param listener
     */
    @Override
    public void checkDevUpgrade(String devId, OnDevUpgradeListener listener) {
        // The result arrives as 5125 on the shared upgrade listener, which this call replaces.
        init();
        if (listener != null) {
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            this.devUpgradeListener = listener;
            FunSDK.DevCheckUpgrade(funSdkId, devId, pTag);
        }
    }

    /**
     * 开始设备升级
     *
     * @param devId
     * @param upgradeType {@link #UPGRADE_TYPE_NONE}
     * @param listener
     */
    @Override
    public void startDevUpgrade(String devId, int upgradeType, OnDevUpgradeListener listener) {
        // Progress arrives as 5120 and completion as 5119, both on the shared upgrade listener.
        init();
        if (listener != null) {
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            this.devUpgradeListener = listener;
            FunSDK.DevStartUpgrade(funSdkId, devId, upgradeType, pTag);
        }
    }

    /**
     * 通过本地文件进行设备升级操作
     *
     * @param devId
     * @param filePath 升级文件路径
     * @param listener
     */
    @Override
    public void startDevUpgradeByLocalFile(String devId, String filePath, OnDevUpgradeListener listener) {
        // Same listener flow as startDevUpgrade. The file path is handed to FunSDK unchanged.
        init();
        if (listener != null) {
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            this.devUpgradeListener = listener;
            FunSDK.DevStartUpgradeByFile(funSdkId, devId, filePath, pTag);
        }
    }

    /**
     * 切换设备网络模式
     *
     * @param devId
     * @param action
     * @param listener
     */
    @Override
    public void switchDevNetworkMode(String devId, String action, OnDevManagerListener listener) {
        // Sends {"Name":"OPNetModeSwitch","OPNetModeSwitch":{"Action":action}} as a general
        // command. A 5131 result named OPNetModeSwitch reaches the generic command branch, which
        // reports OPERA_CMD with 0.
        init();
        if (listener != null) {
            int pTag = devId.hashCode();
            hashCodeKeys.put(pTag, devId);
            configInfoMap.put("OPNetModeSwitch" + devId, DevConfigInfo.create(listener));
            JSONObject root = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Action", action);
            root.put("Name", "OPNetModeSwitch");
            root.put("OPNetModeSwitch", jsonObject);
            FunSDK.DevCmdGeneral(funSdkId, devId, 1450, "OPNetModeSwitch", 0, timeOut,
                    root.toJSONString().getBytes(), 0, pTag);
        }
    }

    @Override
    public void setTimeOut(int timeOut) {
        // Affects only requests made after the call. Fixed-timeout requests ignore it.
        this.timeOut = timeOut;
    }

    /**
     * 设备重启
     *
     * @param id
     * @param listener
     */
    @Override
    public void rebootDev(String id, OnDevManagerListener listener) {
        // Sends a Reboot action under OPMachine as a general command, with sequence 0. No pending
        // entry is stored for it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Action", "Reboot");
        FunSDK.DevCmdGeneral(funSdkId, id, 1450, "OPMachine", 1024, timeOut,
                HandleConfigData.getSendData(
                        "OPMachine", "0x08", jsonObject).getBytes(), -1, 0);
    }

    /**
     * 从设备获取配置
     *
     * @param devId
     * @param listener
     * @param jsonName
     * @param fileds
     */
    @Override
    public void getConfigFromDev(String devId, OnDevManagerListener listener,
                                 String jsonName, String... fileds) {
        // If a request for the same name and device is already pending, this only adds the
        // listener and field path, so one SDK request serves every caller. The fields become a
        // path for notifyFieldValue; for example, fields "a","b" report obj.a.b when it is
        // boolean.
        init();
        // Shares its lock with the 5128 handler, so an entry cannot be added while a result for
        // the same key is being handled and removed.
        synchronized (configInfoMap) {//防止过快连续调用出现同步问题
            if (configInfoMap.containsKey(jsonName + devId)) {//查询队列中已经存在，只增加结果监听器
                DevConfigInfo devConfigInfo = configInfoMap.get(jsonName + devId);
                if (devConfigInfo != null) {
                    devConfigInfo.addListener(listener, fileds);
                }
            } else if (StringUtils.contrast(jsonName, "EncyptChipInfo")) {
                configInfoMap.put(jsonName + devId, DevConfigInfo.create(listener, fileds));
                int pTag = devId.hashCode();
                hashCodeKeys.put(pTag, devId);
                FunSDK.DevCmdGeneral(funSdkId, devId, 1020, "EncyptChipInfo", -1, timeOut, null, 0, pTag);
            } else if (StringUtils.contrast(jsonName, "SystemInfoEx")) {
                configInfoMap.put(jsonName + devId, DevConfigInfo.create(listener, fileds));
                int pTag = devId.hashCode();
                hashCodeKeys.put(pTag, devId);
                FunSDK.DevCmdGeneral(funSdkId, devId, 1020, "SystemInfoEx", -1, timeOut, null, 0, pTag);
            } else {
                configInfoMap.put(jsonName + devId, DevConfigInfo.create(listener, fileds));
                int pTag = devId.hashCode();
                hashCodeKeys.put(pTag, devId);
                FunSDK.DevGetConfigByJson(funSdkId, devId, jsonName, 1024, -1, timeOut, pTag);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        String devId = hashCodeKeys.get(msgContent.seq);
        switch (msg.what) {
            case 5126://搜索局域网设备
                if (msg.arg2 > 0) {
                    // arg2 holds the number of devices found. The structs are created before
                    // G.BytesToObj is given the array.
                    SDK_CONFIG_NET_COMMON_V2[] netInfos = new SDK_CONFIG_NET_COMMON_V2[msg.arg2];
                    for (int i = 0; i < netInfos.length; i++) {
                        netInfos[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }

                    G.BytesToObj(netInfos, msgContent.pData);
                    lanDevices = new ArrayList<>();
                    for (SDK_CONFIG_NET_COMMON_V2 lanDevInfo : netInfos) {
                        if (lanDevInfo != null) {
                            XMDevInfo xmDevInfo = new XMDevInfo();
                            xmDevInfo.lanDevInfoToXMDevInfo(lanDevInfo);//转化为自定义的设备信息
                            lanDevices.add(xmDevInfo);

                            // Each device found is also registered with DevDataCenter, so later
                            // calls by device ID can find it.
                            DevDataCenter.getInstance().addDev(xmDevInfo);//添加到设备列表
                        }
                    }
                } else {
                    // No devices found gives a null list, which is what the listener receives.
                    lanDevices = null;
                }

                if (searchLocalDevListener != null) {
                    searchLocalDevListener.onSearchLocalDevResult(lanDevices);
                }
                break;

            case 5106://一键配置接收到回调
                // arg1 of zero or more means success. Stopping runs on a separate thread, and the
                // listener is called without waiting for it.
                if (msg.arg1 >= 0) {
                    SDK_CONFIG_NET_COMMON_V2 stLocalDevInfo = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(stLocalDevInfo, msgContent.pData);
                    XMDevInfo devInfo = new XMDevInfo();
                    devInfo.lanDevInfoToXMDevInfo(stLocalDevInfo);
                    //异步停止Wi-Fi设置
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopQuickSetWiFi();
                        }
                    }).start();
                    if (quickSetWiFiListener != null) {
                        quickSetWiFiListener.onQuickSetResult(devInfo, 0);
                    }
                } else {
                    if (quickSetWiFiListener != null) {
                        quickSetWiFiListener.onQuickSetResult(null, msg.arg1);
                    }
                }
                break;

            case 5127://设备Wi-Fi配置状态
                // Only the router-success code carries device data. Every other code, including
                // positive ones, is passed through as a state.
                if (msg.arg1 == DEVICE_LINK_ROUTER_SUCCESS) {
                    SDK_CONFIG_NET_COMMON_V2 stLocalDevInfo = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(stLocalDevInfo, msgContent.pData);
                    XMDevInfo devInfo = new XMDevInfo();
                    devInfo.lanDevInfoToXMDevInfo(stLocalDevInfo);
                    //异步停止Wi-Fi设置
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopQuickSetWiFi();
                        }
                    }).start();
                    if (devWiFiSetListener != null) {
                        devWiFiSetListener.onDevWiFiSetResult(devInfo);
                    }
                } else {
                    if (devWiFiSetListener != null) {
                        devWiFiSetListener.onDevWiFiSetState(msg.arg1);
                    }
                }
                break;

            case 5139://设备登录
                // This branch notifies the listener but keeps the entry. The entry is removed when
                // the SystemInfo result is handled.
                DevConfigInfo loginDevInfo = configInfoMap.get("DevLogin" + devId);
                if (loginDevInfo != null) {
                    if (msg.arg1 >= 0) {
                        loginDevInfo.getListener().onSuccess(devId, OPERA_LOGIN_DEV, null);
                    } else {
                        loginDevInfo.getListener().onFailed(devId, msg.what, "DevLogin", msg.arg1);
                    }
                }
                break;

            case 5128://获取配置结果
                synchronized (configInfoMap) {
                    // When a login and a plain SystemInfo query are both pending, the login entry
                    // is served and the query entry stays in the map.
                    if (StringUtils.contrast(msgContent.str, "SystemInfo")) {
                        if (msg.arg1 >= 0) {//获取到的设备信息
                            HandleConfigData handleConfigData = new HandleConfigData();
                            handleConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class);
                            SystemInfoBean systemInfoBean = (SystemInfoBean) handleConfigData.getObj();
                            // Stores arg2 of the SystemInfo result as the connection mode before
                            // the bean is cached in DevDataCenter.
                            systemInfoBean.setNetConnectMode(msg.arg2);
                            devDataCenter.setSystemInfo(devId, systemInfoBean);
                            DevConfigInfo loginConfigInfo = configInfoMap.get("DevLogin" + devId);
                            if (loginConfigInfo != null) {
                                loginConfigInfo.getListener().onSuccess(devId, OPERA_GET_CONFIG_DEV, systemInfoBean);
                                configInfoMap.remove("DevLogin" + devId);
                            } else {
                                notifyFieldListeners(devId, configInfoMap.get("SystemInfo" + devId), systemInfoBean);
                                configInfoMap.remove("SystemInfo" + devId);
                            }
                        } else {//获取到错误的信息
                            DevConfigInfo loginConfigInfo = configInfoMap.get("DevLogin" + devId);
                            if (loginConfigInfo != null) {
                                loginConfigInfo.getListener().onFailed(devId,
                                        msg.what, "SystemInfo", msg.arg1);
                                configInfoMap.remove("DevLogin" + devId);
                            } else {
                                DevConfigInfo infoConfigInfo = configInfoMap.get("SystemInfo" + devId);
                                if (infoConfigInfo != null) {
                                    infoConfigInfo.getListener().onFailed(devId, msg.what,
                                            "SystemInfo", msg.arg1);
                                }
                                configInfoMap.remove("SystemInfo" + devId);
                            }
                        }
                    } else if (StringUtils.contrast(msgContent.str, "SystemFunction")) {
                        if (msg.arg1 >= 0) {//获取到的设备信息
                            HandleConfigData handleConfigData = new HandleConfigData<>();
                            handleConfigData.getDataObj(G.ToString(msgContent.pData), SystemFunctionBean.class);
                            SystemFunctionBean systemFunctionBean = (SystemFunctionBean) handleConfigData.getObj();
                            devDataCenter.setSystemFunction(devId, systemFunctionBean);
                            // Caches the functions in DevDataCenter and then notifies every field
                            // listener registered on the pending entry.
                            notifyFieldListeners(devId,
                                    configInfoMap.get("SystemFunction" + devId), systemFunctionBean);
                        } else {//获取到错误的信息
                            DevConfigInfo configInfo = configInfoMap.get("SystemFunction" + devId);
                            if (configInfo != null) {
                                configInfo.getListener().onFailed(devId,
                                        msg.what, "SystemFunction", msg.arg1);
                            }
                        }
                        configInfoMap.remove("SystemFunction" + devId);
                    } else if (StringUtils.contrast(msgContent.str, "AVEnc.VideoWidget")
                            && configInfoMap.containsKey("ModifyDevName" + devId)) {//修改设备名称，先获取视频参数信息
                        DevConfigInfo info = configInfoMap.get("ModifyDevName" + devId);
                        if (msg.arg1 >= 0) {
                            if (info != null) {
                                HandleConfigData handleConfigData = new HandleConfigData<>();
                                if (handleConfigData.getDataObj(G.ToString(msgContent.pData), VideoWidgetBean.class)) {
                                    VideoWidgetBean videoWidgetBean = (VideoWidgetBean) handleConfigData.getObj();
                                    if (videoWidgetBean != null) {
                                        // Writes the new name into the channel title and sends the
                                        // config back for channel info.getChnId(). It then
                                        // requests the title list with the same sequence tag.
                                        videoWidgetBean.getChannelTitle().setName((String) info.getCfgInfo());
                                        FunSDK.DevSetConfigByJson(funSdkId, devId, msgContent.str, handleConfigData.getSendData(
                                                        DevConfigManager.getCfgJsonFullName(msgContent.str, info.getChnId()), videoWidgetBean),
                                                info.getChnId(), timeOut, msgContent.seq);//设置config
                                        FunSDK.DevCmdGeneral(funSdkId, devId, 1048, "ChannelTitle", -1, timeOut,
                                                null, 10, msgContent.seq);//最后发通道名
                                        // Leaves the switch with the entry still in the map, ready
                                        // for the 5131 ChannelTitle step. A negative result, a
                                        // failed parse or a null bean falls through to onFailed
                                        // and removal.
                                        break;
                                    }
                                }
                            }
                        }
                        if (info != null) {
                            info.getListener().onFailed(devId, msg.what, "ModifyDevName", msg.arg1);
                        }
                        configInfoMap.remove("ModifyDevName" + devId);
                    } else if (StringUtils.contrast(msgContent.str, "General.Location")
                            && configInfoMap.containsKey("SyncDevTimeZone" + devId)) {//同步时区，获取位置配置后设置夏令时
                        DevConfigInfo configInfo = configInfoMap.get("SyncDevTimeZone" + devId);
                        // Marked before the result is checked. A TimeZone write result arriving
                        // after this point finishes the sync.
                        configInfo.setLastConfig(true);//此配置为最后一项

                        if (msg.arg1 >= 0) {
                            HandleConfigData handleConfigData = new HandleConfigData<>();
                            if (handleConfigData.getDataObj(G.ToString(msgContent.pData), LocationBean.class)) {
                                LocationBean locationBean = (LocationBean) handleConfigData.getObj();
                                if (locationBean != null) {
                                    // Daylight-saving data is taken from the phone's default time
                                    // zone.
                                    DayLightTimeBean daylightTime = XUtils.getDayLightTimeInfo(TimeZone.getDefault());
                                    if (daylightTime != null) {
                                        if (daylightTime.useDLT) {
                                            locationBean.setdSTRule("On");
                                            DSTimeBean DSStart = new DSTimeBean();
                                            DSStart.setYear(daylightTime.year);
                                            DSStart.setMonth(daylightTime.beginMonth);
                                            DSStart.setDay(daylightTime.beginDay);

                                            DSTimeBean DSEnd = new DSTimeBean();
                                            int year = daylightTime.year;
                                            // When the begin month is later than the end month,
                                            // the period crosses a year end. For example, begin
                                            // month 10 and end month 3 give an end year one
                                            // greater than the start year.
                                            if (daylightTime.beginMonth > daylightTime.endMonth) {
                                                year += 1;//结束时间是第二年，跨年了
                                            }
                                            DSEnd.setYear(year);
                                            DSEnd.setMonth(daylightTime.endMonth);
                                            DSEnd.setDay(daylightTime.endDay);

                                            locationBean.setdSTStart(DSStart);
                                            locationBean.setdSTEnd(DSEnd);
                                        } else {
                                            locationBean.setdSTRule("Off");
                                        }
                                    }
                                    // The location is written even when XUtils returns no daylight
                                    // data, in which case the DST rule is left as read. The same
                                    // tag is reused so the 5129 result maps to this device.
                                    FunSDK.DevSetConfigByJson(funSdkId, devId, "General.Location",
                                            HandleConfigData.getSendData(
                                                    "General.Location", "0x02", locationBean),
                                            -1, timeOut, msgContent.seq);//设置系统时区配置
                                }
                            }
                        }
                    }
                }
                break;

            case 5129://设置配置结果
                // The local password is updated from the stored Bundle only when the device accepts
                // the new password.
                if (StringUtils.contrast(msgContent.str, "ModifyPassword")) {
                    DevConfigInfo configInfo = configInfoMap.get(msgContent.str + devId);
                    if (configInfo != null) {
                        Bundle bundle = (Bundle) configInfo.getCfgInfo();
                        if (bundle != null && msg.arg1 >= 0) {
                            FunSDK.DevSetLocalPwd(devId, bundle.getString("userName"),
                                    bundle.getString("password"));//更新本地密码
                        }
                        // On success the listener gets OPERA_SET_CONFIG_DEV with 0. On failure it
                        // gets this message type and the error.
                        if (msg.arg1 >= 0) {
                            configInfo.getListener().onSuccess(devId, OPERA_SET_CONFIG_DEV, 0);
                        } else {
                            configInfo.getListener().onFailed(devId, msg.what, "ModifyPassword", msg.arg1);
                        }
                    }
                    configInfoMap.remove("ModifyPassword" + devId);
                } else if (StringUtils.contrast(msgContent.str, "System.TimeZone")
                        && configInfoMap.containsKey("SyncDevTimeZone" + devId)) {//时区设置完成
                    DevConfigInfo configInfo = configInfoMap.get("SyncDevTimeZone" + devId);
                    if (configInfo != null) {
                        if (configInfo.isLastConfig()) {
                            if (msg.arg1 >= 0) {
                                configInfo.getListener().onSuccess(devId, OPERA_SET_CONFIG_DEV, 0);
                            } else {
                                configInfo.getListener().onFailed(devId,
                                        msg.what, "SyncDevTimeZone", msg.arg1);
                            }
                            configInfoMap.remove("SyncDevTimeZone" + devId);
                        }
                    }
                } else if (StringUtils.contrast(msgContent.str, "General.Location")
                        && configInfoMap.containsKey("SyncDevTimeZone" + devId)) {//时区设置完成
                    DevConfigInfo configInfo = configInfoMap.get("SyncDevTimeZone" + devId);
                    // An entry whose lastConfig is still false is left in place, so the other
                    // result can finish the sync.
                    if (configInfo != null && configInfo.isLastConfig()) {
                        if (msg.arg1 >= 0) {
                            configInfo.getListener().onSuccess(devId, OPERA_SET_CONFIG_DEV, 0);
                        } else {
                            configInfo.getListener().onFailed(devId, msg.what, "SyncDevTimeZone", msg.arg1);
                        }
                        configInfoMap.remove("SyncDevTimeZone" + devId);
                    }
                } else if (StringUtils.contrast(msgContent.str, "OPTimeSetting")) {//同步设备时间完成
                    DevConfigInfo info = configInfoMap.get("OPTimeSetting" + devId);
                    if (info != null) {
                        if (msg.arg1 >= 0) {//设置当前时间成功
                            info.getListener().onSuccess(devId, OPERA_SET_CONFIG_DEV, 0);
                        } else {
                            info.getListener().onFailed(devId, msg.what, "OPTimeSetting", msg.arg1);
                        }
                    }
                    configInfoMap.remove("OPTimeSetting" + devId);
                } else {
                    DevConfigInfo configInfo = configInfoMap.get(msgContent.str + devId);
                    if (configInfo != null) {
                        if (msg.arg1 >= 0) {
                            configInfo.getListener().onSuccess(devId, OPERA_SET_CONFIG_DEV, 0);
                        } else {
                            configInfo.getListener().onFailed(devId, msg.what, msgContent.str, msg.arg1);
                        }
                    }
                    configInfoMap.remove(msgContent.str + devId);
                }
                break;

            case 5100://请求所有通道名
                DevConfigInfo devConfigInfo = configInfoMap.get("DevGetChannelInfo" + devId);
                if (devConfigInfo != null) {
                    if (msg.arg1 >= 0) {
                        SDK_ChannelNameConfigAll channelNameConfigAll = new SDK_ChannelNameConfigAll();
                        G.BytesToObj(channelNameConfigAll, msgContent.pData);
                        // On success, arg1 holds the channel count, which is written into the
                        // struct after decoding.
                        channelNameConfigAll.nChnCount = msg.arg1;
                        XMDevInfo xmDevInfo = DevDataCenter.getInstance().getDevInfo(devId);//获取设备信息
                        if (xmDevInfo != null) {
                            SDBDeviceInfo sdkSdbDevInfo = xmDevInfo.getSdbDevInfo();
                            if (sdkSdbDevInfo != null) {
                                sdkSdbDevInfo.setChannel(channelNameConfigAll);//设置通道名
                            }
                        }
                        devConfigInfo.getListener().onSuccess(devId, OPERA_GET_CONFIG_DEV, channelNameConfigAll);
                        configInfoMap.remove("DevGetChannelInfo" + devId);
                    } else {
                        // On failure the entry is kept, so a later successful 5100 for the device
                        // still reaches this listener.
                        devConfigInfo.getListener().onFailed(devId, msg.what,
                                "DevGetChannelInfo", msg.arg1);
                    }
                }
                break;

            case 5131://设备命令结果
                if (StringUtils.contrast(msgContent.str, "ChannelTitle")
                        && configInfoMap.containsKey("ModifyDevName" + devId)) {//修改通道标题
                    DevConfigInfo configInfo = configInfoMap.get("ModifyDevName" + devId);
                    if (msg.arg1 >= 0 && msgContent.pData != null && configInfo != null) {
                        // The first ChannelTitle result finds lastConfig false and sends the
                        // edited list. The second result finds it true and reports success,
                        // passing the new name.
                        if (configInfo.isLastConfig()) {//config队列完成，表示无错误
                            if (configInfo != null) {
                                configInfo.getListener().onSuccess(devId, OPERA_SET_CONFIG_DEV, configInfo.getCfgInfo());
                            }
                            configInfoMap.remove("ModifyDevName" + devId);
                            // Returns directly, so the failure handling after this block is
                            // skipped.
                            return 0;
                        } else {
                            configInfo.setLastConfig(true);
                            HandleConfigData handleConfigData = new HandleConfigData<>();
                            if (handleConfigData.getDataObj(G.ToString(msgContent.pData), String.class)) {
                                List list = (List) handleConfigData.getObj();
                                if (list != null) {
                                    // Replaces the title at the channel index. For example,
                                    // ["CH1","CH2"] with channel 0 and the name "Door" becomes
                                    // ["Door","CH2"]. An index past the end of the list throws
                                    // IndexOutOfBoundsException.
                                    list.set(configInfo.getChnId(), (String) configInfo.getCfgInfo());
                                    FunSDK.DevCmdGeneral(funSdkId, devId, 1048, "ChannelTitle", -1, timeOut,
                                            handleConfigData.getSendData("ChannelTitle", list).getBytes(),
                                            -1, msgContent.seq);
                                    return 0;
                                }
                            }
                        }
                    }
                    if (configInfo != null) {
                        configInfo.getListener().onFailed(devId, msg.what, "ModifyDevName", msg.arg1);
                    }
                    configInfoMap.remove("ModifyDevName" + devId);
                } else if (StringUtils.contrast(msgContent.str, "EncyptChipInfo")) {//查询硬件芯片状态
                    DevConfigInfo encryptionInfo = configInfoMap.get("EncyptChipInfo" + devId);
                    if (msg.arg1 >= 0) {
                        if (encryptionInfo != null) {
                            HandleConfigData handleConfigData = new HandleConfigData<>();
                            if (handleConfigData.getDataObj(G.ToString(msgContent.pData), EncyptChipInfoBean.class)) {
                                EncyptChipInfoBean encyptChipInfoBean = (EncyptChipInfoBean) handleConfigData.getObj();
                                if (encyptChipInfoBean != null) {
                                    // Success reports msgId 1020 and the bean's getoEMID value. If
                                    // parsing fails, no callback is made, but the entry is still
                                    // removed.
                                    encryptionInfo.getListener().onSuccess(devId, 1020, encyptChipInfoBean.getoEMID());
                                }
                            }
                        }
                    } else {
                        if (encryptionInfo != null) {
                            encryptionInfo.getListener().onFailed(devId, 1020, "EncyptChipInfo", msg.arg1);
                        }
                    }
                    configInfoMap.remove("EncyptChipInfo" + devId);
                } else if (StringUtils.contrast(msgContent.str, "SystemInfoEx")) {//扩展设备信息
                    if (msg.arg1 >= 0) {
                        HandleConfigData handleConfigData = new HandleConfigData<>();
                        handleConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoExBean.class);
                        SystemInfoExBean systemInfoExBean = (SystemInfoExBean) handleConfigData.getObj();
                        // Caches the extended info in DevDataCenter and then notifies every field
                        // path registered through getConfigFromDev.
                        devDataCenter.setSystemExInfo(devId, systemInfoExBean);
                        notifyFieldListeners(devId,
                                configInfoMap.get("SystemInfoEx" + devId), systemInfoExBean);
                    } else {
                        DevConfigInfo configInfo = configInfoMap.get("SystemInfoEx" + devId);
                        if (configInfo != null) {
                            configInfo.getListener().onFailed(devId, msg.what, "SystemInfoEx", msg.arg1);
                        }
                    }
                    configInfoMap.remove("SystemInfoEx" + devId);
                } else {
                    // Any other command result is matched by its name plus the device ID. Success
                    // reports OPERA_CMD with 0.
                    DevConfigInfo configInfo = configInfoMap.get(msgContent.str + devId);
                    if (configInfo != null) {
                        if (msg.arg1 >= 0) {
                            configInfo.getListener().onSuccess(devId, OPERA_CMD, 0);
                        } else {
                            configInfo.getListener().onFailed(devId, msg.what, msgContent.str, msg.arg1);
                        }
                    }
                    configInfoMap.remove(msgContent.str + devId);
                }
                break;

            case 5125://检测设备升级结果
                if (devUpgradeListener != null) {
                    // Forwards arg1 of the check result to the shared upgrade listener.
                    devUpgradeListener.onCheckUpgradeResult(msg.arg1, msg.arg1);
                }
                break;

            case 5120://设备升级中
                if (devUpgradeListener != null) {
                    // Forwards the progress fields from arg1 and arg2 to the upgrade listener.
                    devUpgradeListener.onUpgradeProgress(msg.arg1, msg.arg2, msg.arg1);
                }
                break;

            case 5119://设备升级结束
                if (devUpgradeListener != null) {
                    // At the end of an upgrade, total and position are reported as 0 and the state
                    // is taken from arg1.
                    devUpgradeListener.onUpgradeProgress(0, 0, msg.arg1);
                }
                break;

            default:
                break;
        }
        // Returns 0 for every message, including ones that reach no branch.
        return 0;
    }
}

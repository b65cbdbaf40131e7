/*
 * Sends cloud account requests through FunSDK and matches each result to its caller by sequence
 * number. Every request stores its context in requests under a fresh seq before the SDK call, and
 * OnFunSDKResult finds it again by ex.seq. A login takes two results under one seq: a good login
 * records the account in DevDataCenter and asks for the device list with the same seq, and only
 * the list result removes the entry and calls onSuccess. State and add-device results update
 * DevDataCenter and the shared devList.
 */
package com.manager.account;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云账号管理：登录、账号下的设备列表、设备在线状态、添加设备
 */
public class XMAccountManager extends BaseAccountManager {
    /**
     * Made by getInstance under the class lock; its constructor calls init, so the handle is taken
     * on first use.
     */
    private static XMAccountManager instance;

    /**
     * 账号下的设备ID。登录时就地更新，不换成新的列表：设备列表页面持有的就是这一个列表
     */
    private final List<String> devList = new ArrayList<>();

    /**
     * 等待结果的请求，按 seq：登录时为 Object[]{user, pwd, loginType, listener}，
     * 更新状态时为 OnDevStateListener，添加设备时为 Object[]{devInfo, listener}。
     * Requests may be sent from any thread (QR pairing results arrive on an HTTP thread); results
     * arrive on the main thread.
     */
    private final Map<Integer, Object> requests = new ConcurrentHashMap<>();
    private int seq = 0;

    private XMAccountManager() {
        init();
    }

    public static synchronized XMAccountManager getInstance() {
        if (instance == null) {
            instance = new XMAccountManager();
        }
        return instance;
    }

    /**
     * 账号登录，成功时先取到账号下的设备列表（getDevList 和 DevDataCenter），再回调 onSuccess
     *
     * @param loginType 登录方式
     */
    public void login(String user, String pwd, int loginType, OnAccountManagerListener listener) {
        // init runs before every request, so a request still works after unInit without the caller
        // initialising again.
        init();
        int id = nextSeq();
        // Stored before the SDK call, so the entry exists when the result arrives; login[3] is the
        // listener both login steps read.
        requests.put(id, new Object[]{user, pwd, loginType, listener});
        FunSDK.SysLoginAccount(userId, user, pwd, loginType, id);
    }

    @Override
    public List<String> getDevList() {
        // The live list, not a copy: device list and add-device results change it in place.
        return devList;
    }

    /**
     * 从服务器更新每个设备的在线状态到 DevDataCenter：每个设备回调 onUpdateDevState，
     * 最后回调一次 onUpdateCompleted
     */
    public void updateAllDevStateFromServer(List<String> devIds, OnDevStateListener listener) {
        // A null or empty list completes at once with no request, so onUpdateCompleted still comes
        // exactly once.
        if (devIds == null || devIds.isEmpty()) {
            if (listener != null) {
                listener.onUpdateCompleted();
            }
            return;
        }
        init();
        // Each id is followed by a semicolon: ["a", "b"] becomes "a;b;".
        StringBuilder ids = new StringBuilder();
        for (String devId : devIds) {
            ids.append(devId).append(";");
        }
        int id = nextSeq();
        requests.put(id, listener);
        FunSDK.SysGetDevState(userId, ids.toString(), id);
    }

    @Override
    public void addDev(XMDevInfo devInfo, OnAccountManagerListener listener) {
        init();
        int id = nextSeq();
        requests.put(id, new Object[]{devInfo, listener});
        // The struct from getSdbDevInfo is what gets sent; devInfo itself is kept for the result.
        FunSDK.SysAddDevice(userId, G.ObjToBytes(devInfo.getSdbDevInfo()), id);
    }

    private synchronized int nextSeq() {
        // Pre-increment, so the first seq is 1; synchronized, so no two calls get the same number.
        return ++seq;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Read without removing: each case decides when its own entry ends.
        Object request = requests.get(ex.seq);
        switch (msg.what) {
            case FunSDK.MSG_SYS_LOGIN: {
                Object[] login = (Object[]) request;
                if (login == null) {
                    break;
                }
                OnAccountManagerListener listener = (OnAccountManagerListener) login[3];
                if (listener != null) {
                    listener.onFunSDKResult(msg, ex);
                }
                if (msg.arg1 < 0) {
                    // Removed here because no list request follows a failed login.
                    requests.remove(ex.seq);
                    if (listener != null) {
                        listener.onFailed(msg.what, msg.arg1);
                    }
                } else {
                    // The account goes into DevDataCenter before the list is asked for, so it is
                    // already set when onSuccess comes.
                    DevDataCenter dataCenter = DevDataCenter.getInstance();
                    dataCenter.setLoginByAccount(true);
                    dataCenter.setLoginType((Integer) login[2]);
                    dataCenter.setAccountUserName((String) login[0]);
                    dataCenter.setAccountPassword((String) login[1]);
                    //登录成功，获取账号下的设备列表
                    FunSDK.SysGetDevList(userId, ex.seq);
                }
                break;
            }
            case FunSDK.MSG_SYS_GET_DEV_LIST: {
                // Removing the entry ends the login begun under this seq; a list result with no
                // entry still updates the cache and devList, only with no listener to call.
                Object[] login = (Object[]) requests.remove(ex.seq);
                OnAccountManagerListener listener = login != null ? (OnAccountManagerListener) login[3] : null;
                if (listener != null) {
                    listener.onFunSDKResult(msg, ex);
                }
                if (msg.arg1 < 0) {
                    if (listener != null) {
                        listener.onFailed(msg.what, msg.arg1);
                    }
                    break;
                }
                // arg2 structs in pData
                SDBDeviceInfo[] infos = new SDBDeviceInfo[msg.arg2];
                // Each slot gets an object before G.BytesToObj runs on the array; with arg2 0 that
                // call is skipped and the empty result still clears devList.
                for (int i = 0; i < infos.length; i++) {
                    infos[i] = new SDBDeviceInfo();
                }
                if (infos.length > 0) {
                    G.BytesToObj(infos, ex.pData);
                }
                // Known devices are refreshed in place; devices no longer on the account stay
                // cached, though they leave devList.
                DevDataCenter.getInstance().addDevs(Arrays.asList(infos));
                // Refilled, not replaced, so the list getDevList handed out sees the new ids, in
                // reply order.
                devList.clear();
                for (SDBDeviceInfo info : infos) {
                    devList.add(G.ToString(info.st_0_Devmac));
                }
                if (listener != null) {
                    listener.onSuccess(msg.what);
                }
                break;
            }
            case FunSDK.MSG_SYS_GET_DEV_STATE: {
                // The entry stays until the last device's result, since one request gives one
                // result per device.
                OnDevStateListener listener = (OnDevStateListener) request;
                String devId = ex.str;
                // A device missing from DevDataCenter gets no update, but its result still counts
                // toward completion.
                XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(devId);
                // A negative arg1 is an error for this device: its state is left as it was.
                if (msg.arg1 >= 0 && devInfo != null) {
                    devInfo.setDevState(msg.arg1);
                    if (listener != null) {
                        listener.onUpdateDevState(devId);
                    }
                }
                // arg2: how many devices are still to come
                if (msg.arg2 <= 0) {
                    // If three results carry arg2 2, 1 and 0, only the last one ends the request.
                    requests.remove(ex.seq);
                    if (listener != null) {
                        listener.onUpdateCompleted();
                    }
                }
                break;
            }
            case FunSDK.MSG_SYS_ADD_DEVICE: {
                // Removed at once: an add request gets a single result.
                Object[] add = (Object[]) requests.remove(ex.seq);
                if (add == null) {
                    break;
                }
                XMDevInfo devInfo = (XMDevInfo) add[0];
                OnAccountManagerListener listener = (OnAccountManagerListener) add[1];
                if (listener != null) {
                    listener.onFunSDKResult(msg, ex);
                }
                if (msg.arg1 < 0) {
                    if (listener != null) {
                        listener.onFailed(msg.what, msg.arg1);
                    }
                    break;
                }
                // The device enters the cache and devList only on success; an id already listed is
                // not added twice.
                DevDataCenter.getInstance().addDev(devInfo);
                if (!devList.contains(devInfo.getDevId())) {
                    devList.add(devInfo.getDevId());
                }
                if (listener != null) {
                    listener.onSuccess(msg.what);
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }
}

/*
 * Answers the SDK's account, device, media, talk and download calls from World's data and sends
 * every result through Bridge under the caller's user id. Players, downloads and talk links live
 * in static maps keyed by handles from Bridge.newHandle. Deferred work first checks that its entry
 * is still the one mapped, so MediaStop, DevStopDownLoad or DevStopAPConfig called earlier
 * silences later messages. Device calls pass World.loginDev first, and changes to World's data are
 * made inside synchronized (w).
 */
package com.lib;

import android.os.SystemClock;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.basic.G;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.standin.Bridge;
import com.lib.standin.World;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the SDK's native bridge (in the product a JNI library). It plays the cloud account service
 * and the cameras from the stand-in's data file (see {@link World}: accounts with their passwords and
 * devices; each device's id, name, type, user, password, state, channels, streams, configs, records,
 * pictures, cloud clips, alarms and firmware), renders no video and writes plain files where the SDK would
 * write media.
 * <p>
 * Every asynchronous call answers as the native layer does: later, on the main looper, to the
 * {@link IFunSDKResult} registered under the user id the call names ({@link #RegUser} / {@link #GetId}),
 * with a {@code Message} ({@code what}, {@code arg1} &gt;= 0 success or a negative error, {@code arg2}) and a
 * {@link MsgContent} ({@code seq} echoed, {@code str} the config/command name or the path, {@code pData} JSON
 * bytes or {@code G.ObjToBytes} of a struct, {@code sender} the player or download handle). Errors are those
 * of {@link World}: -11301 wrong password, -11302 no such account, -10003 no such device, -10005 device
 * offline, -10004 config or command not supported, -10006 not logged in, -10007 file error, -10002 bad
 * argument, -10008 device already in the account.
 * <p>
 * A device request first logs in to the device with the password the phone keeps for it
 * ({@link #DevSetLocalPwd}; an account login fills that store from the account's device list). What calls
 * change (passwords, configs, the account's devices, push links, the login) lasts as long as the app's
 * process: a new Application (each Robolectric test) starts again from the data file.
 * <p>
 * Account entry points (the account managers' calls):
 * <ul>
 * <li>{@link #SysLoginAccount}: {@value #MSG_SYS_LOGIN}, arg1 0 or error, arg2 the account's device count, str the user</li>
 * <li>{@link #SysGetDevList}: {@value #MSG_SYS_GET_DEV_LIST}, arg1 = arg2 = count (or error), pData count x {@code SDBDeviceInfo}</li>
 * <li>{@link #SysGetDevState}: one {@value #MSG_SYS_GET_DEV_STATE} per id, str the id, arg1 the state
 * (0 offline, 1 online, 2 sleeping) or an error, arg2 how many ids are still to come (0 on the last)</li>
 * <li>{@link #SysAddDevice}: {@value #MSG_SYS_ADD_DEVICE}, arg1 0 or error, str the device id</li>
 * </ul>
 * Devices: 5128 get config, 5129 set config, 5131 command, 5100 channel names, 5126 LAN search, 5106 quick
 * Wi-Fi setup, 5127 Wi-Fi setup by AP login, 5125 upgrade check, 5120/5119 upgrade progress/end, 5081 area
 * codes, 5064/5066/5067 WeChat alarm state/open/close. Media: 5501 open, 5514 ready, 5516 buffering, 5517
 * playing (then 5508 "time;size=bytes per second" once, 5526 for a fisheye camera, 5524/5533 when the
 * YUV/raw taps 10014/10016 are set), 5503 pause (arg2 2 paused, 1 playing), 5502 stopped, 5507 picture,
 * 5505/5506 record start/stop, 5511 seek, 5500 speed, 5101 file search, 5102 day search (one byte per
 * minute), 5528/5529 stream saving, 5533 raw stream, 5600/5601 talk open/close. Downloads: 5116 start, then
 * every 100 ms a 5118 (arg1 total KB, arg2 done KB) up to the end, 5117 (arg1 1 done), 5530 stopped.
 * Device file types for searches: 0 every record, 1 alarm, 2 motion, 3 regular, 10 pictures.
 */
public class FunSDK {
    /** Account login result */
    public static final int MSG_SYS_LOGIN = 5000;
    /** Account device list */
    public static final int MSG_SYS_GET_DEV_LIST = 5001;
    /** One device's state */
    public static final int MSG_SYS_GET_DEV_STATE = 5002;
    /** Device added to the account */
    public static final int MSG_SYS_ADD_DEVICE = 5003;

    private static final int KIND_LIVE = 0;
    private static final int KIND_CLOUD = 1;
    private static final int KIND_DEV_RECORD = 2;
    private static final int KIND_LOCAL = 3;
    private static final int KIND_RAW = 4;

    /** Upgrade stages reported in arg1 of 5120 */
    private static final int UPGRADE_DOWNLOAD = 1;
    private static final int UPGRADE_UPLOAD = 2;
    private static final int UPGRADE_WRITE = 3;

    private static final long DOWNLOAD_STEP_MS = 100;
    private static final Pattern CHANNEL_NAME = Pattern.compile("^(.*)\\.\\[(\\d+)\\]$");

    /** A play, a raw stream or a talk link */
    private static class Player {
        int user;
        int kind;
        String devId;
        int chn;
        int stream;
        int error;
        int width, height, kbps;
        long begin, end, position;
        boolean paused;
        int speed;
        int volume;
        String recordPath;
        long recordStartMs;
        JSONObject fileMeta;
        final Map<Integer, Integer> attrs = new HashMap<>();
    }

    private static class Download {
        int user, seq;
        String path;
        JSONObject meta;
        long totalKB;
        int step;
        boolean stopped;
    }

    private static final Map<Integer, Player> players = new HashMap<>();
    private static final Map<Integer, Download> downloads = new HashMap<>();
    private static final Map<Integer, int[]> talks = new HashMap<>();
    private static int sessionId = 0x6E472E70;
    /** The quick Wi-Fi setup running (its camera reports unless it is stopped first), or null */
    private static Object apConfig;

    // ================================================================ registration and helpers

    /** Registers a receiver of results under a new user id. */
    public static int RegUser(IFunSDKResult result) {
        return Bridge.regUser(result);
    }

    /** Keeps {@code oldId} for the receiver when it is registered, otherwise registers a new id. */
    public static int GetId(int oldId, IFunSDKResult result) {
        return Bridge.getId(oldId, result);
    }

    public static int UnRegUser(int userId) {
        Bridge.unRegUser(userId);
        return 0;
    }

    /** The UI text of a key: the stand-in has no translations, so the key itself (null stays null). */
    public static String TS(String key) {
        return key;
    }

    public static void Log(String text) {
        android.util.Log.d("FunSDK", String.valueOf(text));
    }

    private static byte[] bytes(JSONObject json) {
        return json == null ? null : json.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static synchronized String nextSessionId() {
        return String.format(Locale.ENGLISH, "0x%08X", ++sessionId);
    }

    private static JSONObject reply(String name, Object value) {
        JSONObject json = new JSONObject(true);
        json.put("Name", name);
        json.put("Ret", 100);
        json.put("SessionID", nextSessionId());
        if (value != null) {
            json.put(name, value);
        }
        return json;
    }

    private static JSONObject parse(String text) {
        try {
            Object o = JSON.parse(text, Feature.OrderedField);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return parse(G.ToString(data));
    }

    private static String dateTime(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(epochSeconds * 1000));
    }

    private static long epoch(H264_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.st_0_dwYear, t.st_1_dwMonth - 1, t.st_2_dwDay, t.st_3_dwHour, t.st_4_dwMinute, t.st_5_dwSecond);
        return c.getTimeInMillis() / 1000;
    }

    /** Time of the SDK: {Y, M (1-12), D, h, m, s} to epoch seconds (local time). */
    public static int ToTimeType(int[] time) {
        if (time == null || time.length < 3) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(time[0], time[1] - 1, time[2], time.length > 3 ? time[3] : 0, time.length > 4 ? time[4] : 0,
                time.length > 5 ? time[5] : 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    // ================================================================ local passwords and encodings

    /** Stores the password the phone uses for a device. */
    public static void DevSetLocalPwd(String devId, String user, String pwd) {
        World.get().setLocalPwd(devId, user, pwd);
    }

    /** The password the phone keeps for a device, "" when none. */
    public static String DevGetLocalPwd(String devId) {
        return World.get().localPwd(devId);
    }

    /** The MD5 of a password as devices take it, lower-case hex. */
    public static String DevMD5Encrypt(String text) {
        return World.md5(text);
    }

    /**
     * Device credentials as one token to pass on (a share): "devId,user,pwd,type" in hex (no '+', safe in a
     * URL). The stand-in encodes and does not hide: the real library's cipher is not available.
     */
    public static String EncDevInfo(String devId, String user, String pwd, int type) {
        String plain = devId + "," + user + "," + (pwd == null ? "" : pwd) + "," + type;
        StringBuilder sb = new StringBuilder();
        for (byte b : plain.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** The inverse of {@link #EncDevInfo}: "devId,user,pwd,type", or null when the token is not one. */
    public static String DecDevInfo(String enc) {
        return World.decDevInfo(enc);
    }

    /** Account text stored by an authorised login; the stand-in's accounts keep it plain, so it is returned as it is. */
    public static String DecGeneralDevInfo(String enc) {
        return enc;
    }

    // ================================================================ accounts

    /**
     * Logs in to a cloud account with user name and password; on success the phone's password store takes
     * the credentials the account keeps for each of its devices. Types 5 and 7 (WeChat, Facebook
     * authorisation) cannot be checked here and fail with -10004.
     */
    public static int SysLoginAccount(int userId, String user, String pwd, int loginType, int seq) {
        World w = World.get();
        int result;
        int count = 0;
        synchronized (w) {
            JSONObject account = user == null ? null : w.accounts.get(user);
            if (loginType == 5 || loginType == 7) {
                result = World.EE_NOT_SUPPORT;
            } else if (account == null) {
                result = World.EE_ACCOUNT_NOT_EXIST;
            } else if (!account.getString("password").equals(pwd)) {
                result = World.EE_PASSWORD;
            } else {
                result = 0;
                w.account = account;
                JSONArray devs = account.getJSONArray("devices");
                count = devs.size();
                for (int i = 0; i < devs.size(); i++) {
                    JSONObject entry = devs.getJSONObject(i);
                    w.setLocalPwd(entry.getString("id"), entry.getString("user"), entry.getString("password"));
                }
            }
        }
        Bridge.post(userId, MSG_SYS_LOGIN, result, count, seq, user, null);
        return 0;
    }

    /**
     * The devices of the logged-in account as {@code SDBDeviceInfo} structs: id, name given in the account,
     * ip, the credentials the account keeps, port, type and channel titles.
     */
    public static int SysGetDevList(int userId, int seq) {
        World w = World.get();
        int result;
        byte[] data = null;
        synchronized (w) {
            if (w.account == null) {
                result = World.EE_NOT_LOGIN;
            } else {
                JSONArray devs = w.account.getJSONArray("devices");
                SDBDeviceInfo[] infos = new SDBDeviceInfo[devs.size()];
                for (int i = 0; i < infos.length; i++) {
                    JSONObject entry = devs.getJSONObject(i);
                    JSONObject dev = w.device(entry.getString("id"));
                    SDBDeviceInfo info = new SDBDeviceInfo();
                    G.SetValue(info.st_0_Devmac, entry.getString("id"));
                    String name = entry.getString("name");
                    if (name == null && dev != null) {
                        name = dev.getString("name");
                    }
                    G.SetValue(info.st_1_Devname, name);
                    G.SetValue(info.st_4_loginName, entry.getString("user"));
                    G.SetValue(info.st_5_loginPsw, entry.getString("password"));
                    if (dev != null) {
                        G.SetValue(info.st_2_Devip, dev.getString("ip"));
                        info.st_6_nDMZTcpPort = dev.getIntValue("port");
                        info.st_7_nType = dev.getIntValue("type");
                        info.setChannel(channelNames(dev));
                    }
                    infos[i] = info;
                }
                result = infos.length;
                data = G.ObjToBytes(infos);
            }
        }
        Bridge.post(userId, MSG_SYS_GET_DEV_LIST, result, Math.max(result, 0), seq, null, data);
        return 0;
    }

    /**
     * The state of each device in {@code devIds} ("id1;id2;"): one message per id, in order.
     */
    public static int SysGetDevState(int userId, String devIds, int seq) {
        World w = World.get();
        List<String> ids = new ArrayList<>();
        for (String id : (devIds == null ? "" : devIds).split(";")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            JSONObject dev = w.device(ids.get(i));
            int state = dev == null ? World.EE_DEV_NOT_EXIST : World.stateOf(dev);
            Bridge.post(userId, MSG_SYS_GET_DEV_STATE, state, ids.size() - 1 - i, seq, ids.get(i), null);
        }
        return ids.size();
    }

    /**
     * Adds a device to the logged-in account from an {@code SDBDeviceInfo} (id, name, user, password); the
     * device must exist and not be in the account yet.
     */
    public static int SysAddDevice(int userId, byte[] devInfo, int seq) {
        World w = World.get();
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.BytesToObj(info, devInfo);
        String devId = G.ToString(info.st_0_Devmac);
        int result = 0;
        synchronized (w) {
            if (w.account == null) {
                result = World.EE_NOT_LOGIN;
            } else if (devId.isEmpty()) {
                result = World.EE_PARAM;
            } else if (w.device(devId) == null) {
                result = World.EE_DEV_NOT_EXIST;
            } else {
                JSONArray devs = w.account.getJSONArray("devices");
                for (int i = 0; i < devs.size(); i++) {
                    if (devId.equals(devs.getJSONObject(i).getString("id"))) {
                        result = World.EE_DEV_ALREADY_ADDED;
                    }
                }
                if (result == 0) {
                    String user = G.ToString(info.st_4_loginName);
                    JSONObject entry = new JSONObject(true);
                    entry.put("id", devId);
                    String name = G.ToString(info.st_1_Devname);
                    entry.put("name", name.isEmpty() ? w.device(devId).getString("name") : name);
                    entry.put("user", user.isEmpty() ? "admin" : user);
                    entry.put("password", G.ToString(info.st_5_loginPsw));
                    devs.add(entry);
                    w.setLocalPwd(devId, entry.getString("user"), entry.getString("password"));
                }
            }
        }
        Bridge.post(userId, MSG_SYS_ADD_DEVICE, result, 0, seq, devId, null);
        return 0;
    }

    /**
     * Changes what the SDK keeps about a device of the account (name and type) from an {@code SDBDeviceInfo}.
     */
    public static int SysChangeDevInfo(int userId, byte[] devInfo, String user, String pwd, int seq) {
        World w = World.get();
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.BytesToObj(info, devInfo);
        String devId = G.ToString(info.st_0_Devmac);
        synchronized (w) {
            if (w.account == null) {
                return World.EE_NOT_LOGIN;
            }
            JSONArray devs = w.account.getJSONArray("devices");
            for (int i = 0; i < devs.size(); i++) {
                JSONObject entry = devs.getJSONObject(i);
                if (devId.equals(entry.getString("id"))) {
                    String name = G.ToString(info.st_1_Devname);
                    if (!name.isEmpty()) {
                        entry.put("name", name);
                    }
                    entry.put("type", info.st_7_nType);
                    return 0;
                }
            }
        }
        return World.EE_DEV_NOT_EXIST;
    }

    /**
     * The phone area codes from the data, the one of the phone's country flagged {@code defalutCountry}.
     */
    public static int SysGetPhoneSupportAreaCode(int userId, int seq) {
        World w = World.get();
        String country = Locale.getDefault().getCountry();
        JSONArray list = new JSONArray();
        synchronized (w) {
            for (int i = 0; i < w.areaCodes.size(); i++) {
                JSONObject code = World.copy(w.areaCodes.getJSONObject(i));
                code.put("defalutCountry", country.equalsIgnoreCase(code.getString("country")));
                list.add(code);
            }
        }
        Bridge.post(userId, 5081, list.isEmpty() ? World.EE_NOT_SUPPORT : list.size(), 0, seq, list.toJSONString(), null);
        return 0;
    }

    // ================================================================ WeChat alarm push

    private static int wxAlarm(int userId, String devId, int what, Boolean open) {
        World w = World.get();
        int result;
        synchronized (w) {
            JSONObject dev = w.device(devId);
            if (dev == null) {
                result = World.EE_DEV_NOT_EXIST;
            } else if (open != null) {
                dev.put("wxAlarm", open);
                result = 0;
            } else {
                result = dev.getBooleanValue("wxAlarm") ? 0 : -1;
            }
        }
        Bridge.post(userId, what, result, 0, 0, devId, null);
        return 0;
    }

    /** 5064: arg1 0 when WeChat alarm push is open for the device, -1 when closed. */
    public static int SysWXAlarmStateCheck(int userId, String devId, int seq) {
        return wxAlarm(userId, devId, 5064, null);
    }

    /** 5066: arg1 0 once open. */
    public static int SysOpenWXAlarmListen(int userId, String devId, int seq) {
        return wxAlarm(userId, devId, 5066, Boolean.TRUE);
    }

    /** 5067: arg1 0 once closed. */
    public static int SysCloseWXAlarmListen(int userId, String devId, int seq) {
        return wxAlarm(userId, devId, 5067, Boolean.FALSE);
    }

    // ================================================================ device configs and commands

    /**
     * Reads a config of the device: 5128, pData {@code {"Name":name,"Ret":100,"SessionID":..,name:value}},
     * name qualified by the channel (".[n]") for a per-channel config; arg2 of SystemInfo is the network
     * connect mode.
     */
    public static int DevGetConfigByJson(int userId, String devId, String cfg, int bufLen, int chn, int timeout, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        int arg2 = 0;
        byte[] data = null;
        if (result == 0) {
            synchronized (w) {
                JSONObject dev = w.device(devId);
                Object value = dev.getJSONObject("configs").get(cfg);
                String name = cfg;
                if (value == null) {
                    result = World.EE_NOT_SUPPORT;
                } else if (value instanceof JSONArray && chn >= 0) {
                    JSONArray array = (JSONArray) value;
                    if (chn >= array.size()) {
                        result = World.EE_PARAM;
                    } else {
                        name = cfg + ".[" + chn + "]";
                        value = array.get(chn);
                    }
                }
                if (result == 0) {
                    data = bytes(reply(name, value));
                    if ("SystemInfo".equals(cfg)) {
                        arg2 = dev.getIntValue("netMode");
                    }
                }
            }
        }
        Bridge.post(userId, 5128, result, arg2, seq, cfg, data);
        return 0;
    }

    /**
     * Writes a config to the device (5129): {@code json} is {@code {"Name":name,"SessionID":..,name:value}};
     * a name qualified by ".[n]" writes that channel's entry. ModifyPassword checks the old password (MD5)
     * and the user; OPDefaultConfig restores the configs the device was loaded with.
     */
    public static int DevSetConfigByJson(int userId, String devId, String cfg, String json, int chn, int timeout, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        if (result == 0) {
            synchronized (w) {
                result = setConfig(w, w.device(devId), cfg, parse(json), chn);
            }
        }
        Bridge.post(userId, 5129, result, 0, seq, cfg, bytes(reply(cfg, null)));
        return 0;
    }

    private static int setConfig(World w, JSONObject dev, String cfg, JSONObject root, int chn) {
        if (root == null) {
            return World.EE_PARAM;
        }
        String name = root.getString("Name") != null ? root.getString("Name") : cfg;
        Object value = root.get(name);
        Matcher m = CHANNEL_NAME.matcher(name);
        String base = name;
        int index = chn;
        if (m.matches()) {
            base = m.group(1);
            index = Integer.parseInt(m.group(2));
        }
        if (value == null && "ModifyPassword".equals(name)) {
            value = root; // DeviceManager sends the password fields at the top level
        }
        if (value == null) {
            return World.EE_PARAM;
        }
        JSONObject configs = dev.getJSONObject("configs");
        switch (base) {
            case "ModifyPassword": {
                if (!(value instanceof JSONObject)) {
                    return World.EE_PARAM;
                }
                JSONObject p = (JSONObject) value;
                boolean md5 = "MD5".equalsIgnoreCase(p.getString("EncryptType"));
                String old = p.getString("PassWord");
                if (!dev.getString("user").equals(p.getString("UserName"))
                        || !World.md5Of(dev).equals(md5 ? old : World.md5(old))) {
                    return World.EE_PASSWORD;
                }
                String newPwd = p.getString("NewPassWord");
                if (newPwd == null) {
                    return World.EE_PARAM;
                }
                if (md5) {
                    // The device keeps what it was sent; the plain password is not in the request.
                    dev.put("passwordMD5", newPwd);
                } else {
                    dev.put("password", newPwd);
                    dev.remove("passwordMD5");
                }
                return 0;
            }
            case "OPDefaultConfig":
                w.resetConfigs(dev.getString("id"));
                return 0;
            case "OPTimeSetting":
                if (!(value instanceof String) || !((String) value).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                    return World.EE_PARAM;
                }
                configs.put(base, value);
                return 0;
            default:
                break;
        }
        Object current = configs.get(base);
        if (current == null) {
            return World.EE_NOT_SUPPORT;
        }
        if (current instanceof JSONArray && index >= 0 && !(value instanceof JSONArray)) {
            JSONArray array = (JSONArray) current;
            if (index >= array.size()) {
                return World.EE_PARAM;
            }
            array.set(index, value);
        } else {
            configs.put(base, value);
        }
        return 0;
    }

    /**
     * A device command (5131, pData the reply JSON): OPSCalendar (days of a month with records, "Mask"),
     * ChannelTitle (no data reads the titles, data writes them), OPNetModeSwitch, OPMachine (Reboot), or
     * any config of the device by name (read without data, written with it).
     */
    public static int DevCmdGeneral(int userId, String devId, int cmdId, String cmd, int p5, int timeout,
                                    byte[] data, int p8, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        JSONObject out = null;
        if (result == 0) {
            synchronized (w) {
                JSONObject dev = w.device(devId);
                JSONObject in = parse(data);
                Object value = in == null ? null : in.get(in.getString("Name") != null ? in.getString("Name") : cmd);
                JSONObject configs = dev.getJSONObject("configs");
                if (data != null && data.length > 0 && in == null) {
                    result = World.EE_PARAM;
                } else if ("OPSCalendar".equals(cmd)) {
                    out = calendar(w, dev, value instanceof JSONObject ? (JSONObject) value : null);
                    result = out == null ? World.EE_PARAM : 0;
                } else if ("ChannelTitle".equals(cmd)) {
                    if (value instanceof JSONArray) {
                        if (((JSONArray) value).size() > w.channels(devId)) {
                            result = World.EE_PARAM;
                        } else {
                            configs.put(cmd, value);
                        }
                    }
                    if (result == 0) {
                        out = reply(cmd, channelTitles(dev));
                    }
                } else if ("OPNetModeSwitch".equals(cmd)) {
                    Object action = value instanceof JSONObject ? ((JSONObject) value).get("Action") : null;
                    if (action instanceof String && ((String) action).matches("\\d+")) {
                        action = Integer.valueOf((String) action); // DeviceManager sends the mode as text
                    }
                    if (action instanceof Number) {
                        dev.put("netMode", ((Number) action).intValue());
                        out = reply(cmd, value);
                    } else {
                        result = World.EE_PARAM;
                    }
                } else if ("OPMachine".equals(cmd)) {
                    Object action = value instanceof JSONObject ? ((JSONObject) value).get("Action") : null;
                    if ("Reboot".equals(action)) {
                        out = reply(cmd, null);
                    } else {
                        result = World.EE_PARAM;
                    }
                } else if (configs.containsKey(cmd)) {
                    if (in != null) {
                        result = setConfig(w, dev, cmd, in, -1);
                    }
                    out = result == 0 ? reply(cmd, configs.get(cmd)) : null;
                } else {
                    result = World.EE_NOT_SUPPORT;
                }
            }
        }
        Bridge.post(userId, 5131, result, 0, seq, cmd, bytes(out));
        return 0;
    }

    /** The channel titles of a device: its ChannelTitle config, or "CAMnn" for each channel. */
    private static JSONArray channelTitles(JSONObject dev) {
        JSONArray titles = dev.getJSONObject("configs").getJSONArray("ChannelTitle");
        if (titles == null) {
            titles = new JSONArray();
            int n = Math.max(1, dev.getIntValue("channels"));
            for (int i = 0; i < n; i++) {
                titles.add(String.format(Locale.ENGLISH, "CAM%02d", i + 1));
            }
        }
        return titles;
    }

    private static SDK_ChannelNameConfigAll channelNames(JSONObject dev) {
        SDK_ChannelNameConfigAll names = new SDK_ChannelNameConfigAll();
        JSONArray titles = channelTitles(dev);
        for (int i = 0; i < titles.size() && i < names.st_0_channelTitle.length; i++) {
            G.SetValue(names.st_0_channelTitle[i], titles.getString(i));
        }
        names.nChnCount = Math.max(1, dev.getIntValue("channels"));
        return names;
    }

    /** OPSCalendar: bit (day - 1) of "Mask" set for each day of the month with a record (FileType "jpg": a picture). */
    private static JSONObject calendar(World w, JSONObject dev, JSONObject req) {
        if (req == null || req.getIntValue("Month") < 1 || req.getIntValue("Month") > 12) {
            return null;
        }
        int year = req.getIntValue("Year");
        int month = req.getIntValue("Month");
        boolean pictures = "jpg".equalsIgnoreCase(req.getString("FileType"));
        String event = req.getString("Event");
        long mask = 0;
        for (JSONObject entry : w.entries(dev, pictures ? "pictures" : "records")) {
            if (!pictures && event != null && !"*".equals(event)
                    && !"A".equals(entry.getString("type")) && !"M".equals(entry.getString("type"))) {
                continue;
            }
            Calendar c = World.calendar(World.span(entry)[0]);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                mask |= 1L << (c.get(Calendar.DAY_OF_MONTH) - 1);
            }
        }
        JSONObject value = new JSONObject(true);
        value.put("Mask", mask);
        value.put("Month", month);
        value.put("Year", year);
        return reply("OPSCalendar", value);
    }

    /** Closes the session with the device; nothing is answered. */
    public static int DevLogout(int userId, String devId, int seq) {
        return 0;
    }

    /** 5100: arg1 the channel count, pData {@code SDK_ChannelNameConfigAll}. Empty user and password: the stored ones. */
    public static int DevGetChnName(int userId, String devId, String user, String pwd, int seq) {
        World w = World.get();
        int result;
        byte[] data = null;
        synchronized (w) {
            if (user != null && !user.isEmpty() && w.device(devId) != null) {
                JSONObject dev = w.device(devId);
                result = World.checkPwd(dev, user, pwd)
                        ? (World.stateOf(dev) == World.STATE_OFFLINE ? World.EE_DEV_OFFLINE : 0)
                        : World.EE_PASSWORD;
            } else {
                result = w.loginDev(devId);
            }
            if (result == 0) {
                SDK_ChannelNameConfigAll names = channelNames(w.device(devId));
                result = names.nChnCount;
                data = G.ObjToBytes(names);
            }
        }
        Bridge.post(userId, 5100, result, 0, seq, "DevGetChannelInfo", data);
        return 0;
    }

    /** The channel count of a known device, 0 otherwise. */
    public static int GetDevChannelCount(String devId) {
        return World.get().channels(devId);
    }

    /** 5126: the online devices on the phone's network ("lan": true), arg1 = arg2 = count, pData count x {@code SDK_CONFIG_NET_COMMON_V2}. */
    public static int DevSearchDevice(int userId, int timeout, int seq) {
        World w = World.get();
        List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<>();
        synchronized (w) {
            for (JSONObject dev : w.devices.values()) {
                if (dev.getBooleanValue("lan") && World.stateOf(dev) != World.STATE_OFFLINE) {
                    found.add(netCommon(dev));
                }
            }
        }
        SDK_CONFIG_NET_COMMON_V2[] array = found.toArray(new SDK_CONFIG_NET_COMMON_V2[0]);
        Bridge.post(userId, 5126, array.length, array.length, seq, null, G.ObjToBytes(array));
        return 0;
    }

    private static SDK_CONFIG_NET_COMMON_V2 netCommon(JSONObject dev) {
        SDK_CONFIG_NET_COMMON_V2 net = new SDK_CONFIG_NET_COMMON_V2();
        G.SetValue(net.st_00_HostName, dev.getString("name"));
        String ip = dev.getString("ip");
        if (ip != null) {
            String[] parts = ip.split("\\.");
            for (int i = 0; i < 4 && i < parts.length; i++) {
                net.st_01_HostIP.st_0_ip[i] = (byte) Integer.parseInt(parts[i]);
            }
        }
        net.st_05_TCPPort = dev.getIntValue("port");
        G.SetValue(net.st_14_sSn, dev.getString("id"));
        net.st_15_DeviceType = dev.getIntValue("type");
        return net;
    }

    /**
     * Quick Wi-Fi setup: a camera waiting to be set up ("pairing": true in the data) joins the network
     * named in {@code data} ("S:ssidP:passwordT:type") and reports itself: 5106 with its
     * {@code SDK_CONFIG_NET_COMMON_V2}. No camera waiting, or no network named: 5106 with an error.
     * {@link #DevStopAPConfig} before the report arrives cancels it.
     */
    public static int DevStartAPConfig(final int userId, int type, String ssid, String data, String netInfo,
                                       String gateway, int encType, int p8, String mac, final int seq) {
        final World w = World.get();
        final Object setup = new Object();
        synchronized (FunSDK.class) {
            apConfig = setup;
        }
        final String joined = data == null ? null : textBetween(data, "S:", "P:");
        Bridge.later(0, new Runnable() {
            @Override
            public void run() {
                synchronized (FunSDK.class) {
                    if (apConfig != setup) {
                        return;
                    }
                }
                apReport(w, userId, joined, seq);
            }
        });
        return 0;
    }

    /** The camera waiting for setup joins the network and reports itself (5106). */
    private static void apReport(World w, int userId, String joined, int seq) {
        int result;
        byte[] out = null;
        synchronized (w) {
            JSONObject camera = null;
            for (JSONObject dev : w.devices.values()) {
                if (dev.getBooleanValue("pairing")) {
                    camera = dev;
                    break;
                }
            }
            if (joined == null || joined.isEmpty()) {
                result = World.EE_PARAM;
            } else if (camera == null) {
                result = World.EE_DEV_OFFLINE;
            } else {
                camera.put("wifi", joined);
                camera.put("state", "online");
                camera.put("lan", true);
                out = G.ObjToBytes(netCommon(camera));
                result = 0;
            }
        }
        Bridge.deliver(userId, 5106, result, 0, 0, seq, null, out, 0);
    }

    private static String textBetween(String text, String start, String end) {
        int s = text.indexOf(start);
        if (s < 0) {
            return null;
        }
        int e = text.indexOf(end, s + start.length());
        return e < 0 ? text.substring(s + start.length()) : text.substring(s + start.length(), e);
    }

    public static int DevStopAPConfig() {
        synchronized (FunSDK.class) {
            apConfig = null;
        }
        return 0;
    }

    /**
     * Wi-Fi setup through the camera's own access point: logs in with the given credentials and, when they
     * are right, the camera joins the router: 5127 with arg1 0xF4 and its struct; otherwise 5127 with the
     * error.
     */
    public static int DevStartWifiConfigByAPLogin(int userId, String devId, String user, String pwd, int seq) {
        World w = World.get();
        int result;
        byte[] out = null;
        synchronized (w) {
            JSONObject dev = w.device(devId);
            if (dev == null) {
                result = World.EE_DEV_NOT_EXIST;
            } else if (!World.checkPwd(dev, user, pwd)) {
                result = World.EE_PASSWORD;
            } else {
                dev.put("state", "online");
                out = G.ObjToBytes(netCommon(dev));
                result = 0xF4;
            }
        }
        Bridge.post(userId, 5127, result, 0, seq, devId, out);
        return 0;
    }

    /** Moves a PTZ camera: 1 when the device is online, has the channel and a PTZ, 0 otherwise. */
    public static int DevPTZControl(int userId, String devId, int chn, int cmd, int isStop, int speed, int seq) {
        World w = World.get();
        if (w.loginDev(devId) != 0 || chn < 0 || chn >= w.channels(devId)) {
            return 0;
        }
        synchronized (w) {
            JSONObject dev = w.device(devId);
            if (!dev.getBooleanValue("ptz")) {
                return 0;
            }
            dev.put("ptzCommand", isStop != 0 ? -1 : cmd);
        }
        return 1;
    }

    // ================================================================ firmware upgrade

    /** 5125: arg1 1 when the cloud has firmware newer than the device's, 0 when not, or an error. */
    public static int DevCheckUpgrade(int userId, String devId, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        if (result == 0) {
            synchronized (w) {
                result = newFirmware(w.device(devId)) != null ? 1 : 0;
            }
        }
        Bridge.post(userId, 5125, result, 0, seq, devId, null);
        return 0;
    }

    private static JSONObject newFirmware(JSONObject dev) {
        JSONObject firmware = dev.getJSONObject("firmware");
        JSONObject info = dev.getJSONObject("configs").getJSONObject("SystemInfo");
        if (firmware == null || firmware.getString("version") == null) {
            return null;
        }
        String current = info == null ? null : info.getString("SoftWareVersion");
        return firmware.getString("version").equals(current) ? null : firmware;
    }

    /**
     * Upgrades from the cloud (type 1, or 2 to only download it): 5120 with arg1 the stage (1 download,
     * 3 writing) and arg2 the percentage, then 5119 arg1 0 (the device then runs the new version), or 5119
     * with an error when there is nothing newer.
     */
    public static int DevStartUpgrade(int userId, String devId, int type, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        synchronized (w) {
            JSONObject firmware = result == 0 ? newFirmware(w.device(devId)) : null;
            if (result == 0 && firmware == null) {
                result = World.EE_NOT_SUPPORT;
            }
            if (result == 0) {
                for (int p = 0; p <= 100; p += 25) {
                    Bridge.post(userId, 5120, UPGRADE_DOWNLOAD, p, seq, devId, null);
                }
                if (type != 2) {
                    Bridge.post(userId, 5120, UPGRADE_WRITE, 100, seq, devId, null);
                    w.device(devId).getJSONObject("configs").getJSONObject("SystemInfo")
                            .put("SoftWareVersion", firmware.getString("version"));
                }
            }
        }
        Bridge.post(userId, 5119, result, 0, seq, devId, null);
        return 0;
    }

    /** Upgrades from a file of the phone: 5120 stage 2 (upload) by percentage, stage 3, then 5119 (-10007 when the file is missing). */
    public static int DevStartUpgradeByFile(int userId, String devId, String path, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        if (result == 0 && (path == null || !new File(path).isFile())) {
            result = World.EE_FILE;
        }
        if (result == 0) {
            for (int p = 0; p <= 100; p += 25) {
                Bridge.post(userId, 5120, UPGRADE_UPLOAD, p, seq, devId, null);
            }
            Bridge.post(userId, 5120, UPGRADE_WRITE, 100, seq, devId, null);
        }
        Bridge.post(userId, 5119, result, 0, seq, devId, null);
        return 0;
    }

    // ================================================================ players

    private static synchronized int addPlayer(Player p) {
        int handle = Bridge.newHandle();
        players.put(handle, p);
        return handle;
    }

    private static synchronized Player player(int handle) {
        return players.get(handle);
    }

    private static Player newPlayer(int user, int kind, String devId, int chn, int stream) {
        Player p = new Player();
        p.user = user;
        p.kind = kind;
        p.devId = devId;
        p.chn = chn;
        p.stream = stream;
        return p;
    }

    /** Checks device, channel and stream for a device player and fills the stream's size. */
    private static int openDevice(World w, Player p, boolean login) {
        int result = login ? w.loginDev(p.devId) : (w.device(p.devId) == null ? World.EE_DEV_NOT_EXIST : 0);
        if (result == 0 && (p.chn < 0 || p.chn >= w.channels(p.devId))) {
            result = World.EE_PARAM;
        }
        if (result == 0) {
            int[] s = w.stream(w.device(p.devId), p.stream);
            p.width = s[0];
            p.height = s[1];
            p.kbps = s[2];
        }
        return result;
    }

    /**
     * Posts the play states of an opened player: 5501 (the open result), then 5514, 5516, 5517 and the rate
     * (5508), a fisheye frame (5526) for a fisheye camera, and one frame on each data tap set by then.
     */
    private static int start(final int handle, final Player p, final int seq) {
        Bridge.post(p.user, 5501, p.error, 0, handle, seq, p.devId, null, 0);
        if (p.error < 0) {
            return handle;
        }
        Bridge.later(0, new Runnable() {
            @Override
            public void run() {
                // A player stopped before its stream came reports no more states.
                if (player(handle) != p) {
                    return;
                }
                Bridge.deliver(p.user, 5514, 0, 0, handle, seq, p.devId, null, 0);
                Bridge.deliver(p.user, 5516, 0, 0, handle, seq, p.devId, null, 0);
                if (player(handle) != p) {
                    return;
                }
                Bridge.deliver(p.user, 5517, 0, 0, handle, seq, p.devId, null, 0);
                if (player(handle) != p) {
                    return;
                }
                long now = p.kind == KIND_LIVE || p.kind == KIND_RAW ? System.currentTimeMillis() / 1000 : p.position;
                Bridge.deliver(p.user, 5508, 0, 0, handle, seq, dateTime(now) + ";size=" + (p.kbps * 1000L / 8), null, 0);
                Object[] fish = fishEye(p.devId);
                if (fish != null) {
                    byte[] frame = G.ObjToBytes(fish[1]);
                    byte[] data = new byte[8 + frame.length];
                    int type = (Integer) fish[0];
                    data[0] = (byte) type;
                    data[4] = (byte) frame.length;
                    data[5] = (byte) (frame.length >> 8);
                    System.arraycopy(frame, 0, data, 8, frame.length);
                    Bridge.deliver(p.user, 5526, 0, type, handle, seq, p.devId, data, 0);
                }
                Integer yuv = p.attrs.get(10014);
                if (yuv != null && yuv != 0 && p.width > 0) {
                    byte[] frame = new byte[p.width * p.height * 3 / 2];
                    java.util.Arrays.fill(frame, (byte) 0x80);
                    Bridge.deliver(p.user, 5524, 0, 0, handle, seq, p.devId, frame, 1);
                }
                Integer raw = p.attrs.get(10016);
                if (raw != null && raw != 0) {
                    rawFrame(handle, p, seq);
                }
            }
        });
        return handle;
    }

    /** One raw video frame of the stream (a key frame of a second's bytes / 25): 5533, arg2 1 video, arg3 the length. */
    private static void rawFrame(int handle, Player p, int seq) {
        int length = (int) Math.max(16, p.kbps * 1000L / 8 / 25);
        byte[] frame = new byte[length];
        frame[3] = 1;
        frame[4] = 0x65;
        Bridge.deliver(p.user, 5533, 0, 1, handle, seq, dateTime(System.currentTimeMillis() / 1000), frame, length);
    }

    /** The fisheye frame of a device ({frame type, struct}) from its "fishEye" data, or null. */
    private static Object[] fishEye(String devId) {
        World w = World.get();
        synchronized (w) {
            JSONObject dev = w.device(devId);
            JSONObject fish = dev == null ? null : dev.getJSONObject("fishEye");
            if (fish == null) {
                return null;
            }
            int type = fish.getIntValue("frameType");
            SDK_FishEyeFrame frame = type == 4 ? new SDK_FishEyeFrameSW()
                    : type == 3 ? new SDK_FishEyeFrameHW() : new SDK_FishEyeFrameCM();
            JSONObject values = fish.getJSONObject("frame");
            for (String key : values == null ? new java.util.HashSet<String>() : values.keySet()) {
                try {
                    Field f = frame.getClass().getField(key);
                    long v = values.getLongValue(key);
                    if (f.getType() == byte.class) {
                        f.setByte(frame, (byte) v);
                    } else if (f.getType() == short.class) {
                        f.setShort(frame, (short) v);
                    } else if (f.getType() == int.class) {
                        f.setInt(frame, (int) v);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("fishEye field " + key + " of " + devId, e);
                }
            }
            return new Object[]{type, frame};
        }
    }

    /** Live view of a device channel (stream 0 main, 1 sub). */
    public static int MediaRealPlay(int userId, String devId, int chn, int streamType, SurfaceView view, int seq) {
        // The view is never read here, so nothing is drawn, unlike the native library, which
        // renders the played stream into this SurfaceView.
        World w = World.get();
        Player p = newPlayer(userId, KIND_LIVE, devId, chn, streamType);
        p.error = openDevice(w, p, true);
        return start(addPlayer(p), p, seq);
    }

    /** Raw stream of a device channel without display: 5501, then one 5533 frame. */
    public static int DevReturnRealStream(int userId, String devId, int chn, int streamType, int seq) {
        World w = World.get();
        final Player p = newPlayer(userId, KIND_RAW, devId, chn, streamType);
        p.error = openDevice(w, p, true);
        final int handle = addPlayer(p);
        Bridge.post(userId, 5501, p.error, 0, handle, seq, devId, null, 0);
        if (p.error == 0) {
            final int s = seq;
            Bridge.later(0, new Runnable() {
                @Override
                public void run() {
                    if (player(handle) == p) {
                        rawFrame(handle, p, s);
                    }
                }
            });
        }
        return handle;
    }

    public static int DevCloseReturnRealStream(int handle) {
        synchronized (FunSDK.class) {
            return players.remove(handle) != null ? 0 : World.EE_PARAM;
        }
    }

    /** Plays the device's own records (SD card) between two times. */
    public static int MediaNetRecordPlayByTime(int userId, String devId, int chn, int streamType, int begin, int end,
                                               SurfaceView view, int seq) {
        World w = World.get();
        Player p = newPlayer(userId, KIND_DEV_RECORD, devId, chn, streamType);
        p.error = openDevice(w, p, true);
        if (p.error == 0) {
            p.error = playRange(w, p, "records", begin, end);
        }
        return start(addPlayer(p), p, seq);
    }

    /** Plays the device's cloud clips between two times ("Main" or "Sub"); needs the device in the logged-in account. */
    public static int MediaCloudRecordPlay(int userId, String devId, int chn, String streamType, int begin, int end,
                                           SurfaceView view, int seq) {
        World w = World.get();
        Player p = newPlayer(userId, KIND_CLOUD, devId, chn, "Sub".equalsIgnoreCase(streamType) ? 1 : 0);
        p.error = w.cloudAccess(devId);
        if (p.error == 0) {
            p.error = openDevice(w, p, false);
        }
        if (p.error == 0) {
            p.error = playRange(w, p, "cloudRecords", begin, end);
        }
        return start(addPlayer(p), p, seq);
    }

    private static int playRange(World w, Player p, String list, long begin, long end) {
        synchronized (w) {
            List<JSONObject> found = w.overlapping(w.device(p.devId), list, p.chn, begin, end);
            if (found.isEmpty()) {
                return World.EE_FILE;
            }
            long first = Long.MAX_VALUE;
            for (JSONObject e : found) {
                first = Math.min(first, World.span(e)[0]);
            }
            p.begin = begin;
            p.end = end;
            p.position = Math.max(begin, first);
        }
        return 0;
    }

    /** Plays a media file the stand-in wrote (record, download, saved stream); any other file: 5501 -10007. */
    public static int MediaLocRecordPlay(int userId, String fileName, SurfaceView view, int seq) {
        Player p = newPlayer(userId, KIND_LOCAL, null, 0, 0);
        JSONObject meta = World.readMediaMeta(fileName);
        if (meta == null) {
            p.error = World.EE_FILE;
        } else {
            p.fileMeta = meta;
            p.devId = meta.getString("devId");
            p.chn = meta.getIntValue("chn");
            p.width = meta.getIntValue("width");
            p.height = meta.getIntValue("height");
            p.kbps = meta.getIntValue("kbps");
            p.begin = meta.getLongValue("begin");
            p.end = meta.getLongValue("end");
            p.position = p.begin;
        }
        return start(addPlayer(p), p, seq);
    }

    /** Binds a render view to a player: 0, or -10002 for an unknown handle. */
    public static int MediaSetPlayView(int handle, SurfaceView view, int seq) {
        return player(handle) != null ? 0 : World.EE_PARAM;
    }

    public static int SetIntAttr(int handle, int attr, int value) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        synchronized (FunSDK.class) {
            p.attrs.put(attr, value);
        }
        return 0;
    }

    public static int GetIntAttr(int handle, int attr) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        synchronized (FunSDK.class) {
            Integer v = p.attrs.get(attr);
            return v == null ? 0 : v;
        }
    }

    /** Attribute 10008: the video size as {@code ATTR_WITH_HEITH} bytes. */
    public static int GetAttr(int handle, int attr, byte[] out) {
        Player p = player(handle);
        if (p == null || out == null) {
            return World.EE_PARAM;
        }
        if (attr != 10008) {
            return World.EE_NOT_SUPPORT;
        }
        ATTR_WITH_HEITH size = new ATTR_WITH_HEITH();
        size.st_0_width = p.width;
        size.st_1_height = p.height;
        byte[] b = G.ObjToBytes(size);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        return 0;
    }

    /** 1 pauses, 0 plays on: 5503 with arg2 2 (paused) or 1 (playing). */
    public static int MediaPause(int handle, int pause, int seq) {
        Player p = player(handle);
        if (p == null || p.error < 0) {
            return World.EE_PARAM;
        }
        p.paused = pause < 0 ? !p.paused : pause == 1;
        Bridge.post(p.user, 5503, 0, p.paused ? 2 : 1, handle, seq, p.devId, null, 0);
        return 0;
    }

    /** Stops a player (a record in progress is written) and posts 5502. */
    public static int MediaStop(int handle) {
        Player p;
        synchronized (FunSDK.class) {
            p = players.remove(handle);
        }
        if (p == null) {
            return World.EE_PARAM;
        }
        if (p.recordPath != null) {
            writeRecord(p);
        }
        Bridge.post(p.user, 5502, 0, 0, handle, 0, p.devId, null, 0);
        return 0;
    }

    public static int MediaSetSound(int handle, int volume, int seq) {
        Player p = player(handle);
        if (p == null) {
            synchronized (FunSDK.class) {
                return talks.containsKey(handle) ? 0 : World.EE_PARAM;
            }
        }
        p.volume = volume;
        return 0;
    }

    /** Writes a plain JPEG of the stream's size at {@code path}: 5507, str the path, seq echoed. */
    public static int MediaSnapImage(int handle, String path, int seq) {
        return snap(handle, path, seq);
    }

    /** As {@link #MediaSnapImage}, for the thumbnail of a stream. */
    public static int MediaGetThumbnail(int handle, String path, int seq) {
        return snap(handle, path, seq);
    }

    private static int snap(int handle, String path, int seq) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        int result = p.error;
        if (result == 0) {
            result = World.writeJpeg(path, p.width, p.height, colourOf(p.devId), fishEyeComment(p.devId))
                    ? 0 : World.EE_FILE;
        }
        Bridge.post(p.user, 5507, result, 0, handle, seq, path, null, 0);
        return 0;
    }

    /** One plain colour per device, so pictures of different cameras differ. */
    private static int colourOf(String devId) {
        int hash = devId == null ? 0 : devId.hashCode();
        return 0x404040 | (hash & 0x3F3F3F) << 1;
    }

    private static byte[] fishEyeComment(String devId) {
        Object[] fish = fishEye(devId);
        if (fish == null) {
            return null;
        }
        byte[] frame = G.ObjToBytes(fish[1]);
        byte[] prefix = "FishEye".getBytes(StandardCharsets.US_ASCII);
        byte[] comment = new byte[prefix.length + 1 + frame.length];
        System.arraycopy(prefix, 0, comment, 0, prefix.length);
        comment[prefix.length] = (byte) (int) (Integer) fish[0];
        System.arraycopy(frame, 0, comment, prefix.length + 1, frame.length);
        return comment;
    }

    /** The fisheye frame kept in a picture taken of a fisheye camera, or null for a plain picture. */
    public static SDK_FishEyeFrame JPGHead_Read_Exif(String path) {
        byte[] body = path == null ? null : World.jpegComment(path, "FishEye");
        if (body == null || body.length < 1) {
            return null;
        }
        int type = body[0];
        SDK_FishEyeFrame frame = type == 4 ? new SDK_FishEyeFrameSW()
                : type == 3 ? new SDK_FishEyeFrameHW() : new SDK_FishEyeFrameCM();
        byte[] data = new byte[body.length - 1];
        System.arraycopy(body, 1, data, 0, data.length);
        G.BytesToObj(frame, data);
        return frame;
    }

    /** The fisheye parameters of a media file of a fisheye camera (struct bytes), or null for a plain video. */
    public static byte[] MediaGetDecParam(String path) {
        JSONObject meta = World.readMediaMeta(path);
        if (meta == null || meta.getString("devId") == null) {
            return null;
        }
        Object[] fish = fishEye(meta.getString("devId"));
        return fish == null ? null : G.ObjToBytes(fish[1]);
    }

    /** Writes a JPEG thumbnail (the video's size) of a stand-in media file: 0, or -10007. */
    public static int GetMediaThumbnail(String srcMedia, String dstJpg) {
        JSONObject meta = World.readMediaMeta(srcMedia);
        if (meta == null) {
            return World.EE_FILE;
        }
        return World.writeJpeg(dstJpg, meta.getIntValue("width"), meta.getIntValue("height"),
                colourOf(meta.getString("devId")), null) ? 0 : World.EE_FILE;
    }

    /** Starts recording the stream to {@code path}: 5505. */
    public static int MediaStartRecord(int handle, String path, int seq) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        int result = p.error;
        if (result == 0 && p.recordPath != null) {
            result = World.EE_PARAM;
        }
        if (result == 0 && path == null) {
            result = World.EE_FILE;
        }
        if (result == 0) {
            p.recordPath = path;
            p.recordStartMs = SystemClock.uptimeMillis();
        }
        Bridge.post(p.user, 5505, result, 0, handle, seq, path, null, 0);
        return 0;
    }

    /** Ends the record and writes the file (the time recorded at the stream's bit rate): 5506, str the path. */
    public static int MediaStopRecord(int handle, int seq) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        String path = p.recordPath;
        int result = path == null ? World.EE_PARAM : (writeRecord(p) ? 0 : World.EE_FILE);
        Bridge.post(p.user, 5506, result, 0, handle, seq, path, null, 0);
        return 0;
    }

    private static boolean writeRecord(Player p) {
        long ms = Math.max(0, SystemClock.uptimeMillis() - p.recordStartMs);
        long begin = p.kind == KIND_LIVE ? System.currentTimeMillis() / 1000 - ms / 1000 : p.position;
        JSONObject meta = mediaMeta(p.devId, p.chn, p.width, p.height, p.kbps, begin, begin + ms / 1000);
        String path = p.recordPath;
        p.recordPath = null;
        return World.writeMedia(path, meta, p.kbps * ms / 8);
    }

    private static JSONObject mediaMeta(String devId, int chn, int width, int height, int kbps, long begin, long end) {
        JSONObject meta = new JSONObject(true);
        meta.put("devId", devId);
        meta.put("chn", chn);
        meta.put("width", width);
        meta.put("height", height);
        meta.put("kbps", kbps);
        meta.put("begin", begin);
        meta.put("end", end);
        return meta;
    }

    /** Playback speed -8..8: 5500. */
    public static int MediaSetPlaySpeed(int handle, int speed, int seq) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        int result = speed < -8 || speed > 8 || p.kind == KIND_LIVE ? World.EE_PARAM : 0;
        if (result == 0) {
            p.speed = speed;
        }
        Bridge.post(p.user, 5500, result, speed, handle, seq, p.devId, null, 0);
        return 0;
    }

    /**
     * Seeks a playback: a local file by the seconds into the file ({@code time}), the others by the absolute
     * time ({@code absTime}, epoch seconds) inside the range played: 5511.
     */
    public static int MediaSeekToTime(int handle, int time, int absTime, int seq) {
        Player p = player(handle);
        if (p == null) {
            return World.EE_PARAM;
        }
        int result = p.error;
        if (result == 0) {
            long target = p.kind == KIND_LOCAL ? p.begin + time : absTime;
            if (p.kind == KIND_LIVE || p.kind == KIND_RAW || target < p.begin || target > p.end) {
                result = World.EE_PARAM;
            } else {
                p.position = target;
            }
        }
        Bridge.post(p.user, 5511, result, 0, handle, seq, p.devId, null, 0);
        return 0;
    }

    /** Saves the live stream to a file: 5528 when it starts, 5529 with the KB written (one second of stream). */
    public static int DevSaveRealTimeStream(int userId, String devId, int chn, int streamType, String path, int seq) {
        World w = World.get();
        Player p = newPlayer(userId, KIND_LIVE, devId, chn, streamType);
        int result = openDevice(w, p, true);
        long now = System.currentTimeMillis() / 1000;
        long bytes = p.kbps * 1000L / 8;
        if (result == 0 && !World.writeMedia(path, mediaMeta(devId, chn, p.width, p.height, p.kbps, now, now + 1), bytes)) {
            result = World.EE_FILE;
        }
        Bridge.post(userId, 5528, result, 0, seq, path, null);
        if (result == 0) {
            Bridge.post(userId, 5529, (int) (bytes / 1024), 0, seq, path, null);
        }
        return result;
    }

    // ================================================================ talk

    /** Opens a talk link to the device: a handle, then 5600 (arg1 0 or error). */
    public static int DevStartTalk(int userId, String devId, int seq) {
        int result = World.get().loginDev(devId);
        int handle = Bridge.newHandle();
        if (result == 0) {
            synchronized (FunSDK.class) {
                talks.put(handle, new int[]{userId, 0});
            }
        }
        Bridge.post(userId, 5600, result, 0, handle, seq, devId, null, 0);
        return handle;
    }

    /** Sends voice to the device: the bytes taken, or -10002 when the link is not open. */
    public static int DevSendTalkData(int handle, byte[] data, int len) {
        synchronized (FunSDK.class) {
            int[] talk = talks.get(handle);
            if (talk == null || data == null) {
                return World.EE_PARAM;
            }
            talk[1] += Math.min(len, data.length);
            return Math.min(len, data.length);
        }
    }

    /** Closes the talk link: 5601. */
    public static int DevStopTalk(int handle) {
        int[] talk;
        synchronized (FunSDK.class) {
            talk = talks.remove(handle);
        }
        if (talk == null) {
            return World.EE_PARAM;
        }
        Bridge.post(talk[0], 5601, 0, 0, handle, 0, null, null, 0);
        return 0;
    }

    // ================================================================ file searches

    /** The name of a record or picture on the device: "/yyyy-MM-dd/cc/HH:mm:ss-HH:mm:ss.h264" or ".../HH:mm:ss.jpg". */
    private static String fileName(JSONObject entry) {
        long[] span = World.span(entry);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String dir = "/" + day.format(new Date(span[0] * 1000)) + String.format(Locale.ENGLISH, "/%02d/",
                entry.getIntValue("chn"));
        if (entry.containsKey("time")) {
            return dir + time.format(new Date(span[0] * 1000)) + ".jpg";
        }
        return dir + time.format(new Date(span[0] * 1000)) + "-" + time.format(new Date(span[1] * 1000)) + ".h264";
    }

    private static boolean typeMatches(JSONObject entry, int fileType) {
        String type = entry.getString("type");
        switch (fileType) {
            case 1:
                return "A".equals(type);
            case 2:
                return "M".equals(type);
            case 3:
                return type == null || "R".equals(type);
            default:
                return true;
        }
    }

    private static H264_DVR_FILE_DATA fileData(JSONObject entry) {
        H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
        long[] span = World.span(entry);
        data.st_0_ch = entry.getIntValue("chn");
        data.st_1_size = entry.getIntValue("sizeKB");
        G.SetValue(data.st_2_fileName, fileName(entry));
        data.st_3_beginTime.setDate(new Date(span[0] * 1000));
        data.st_4_endTime.setDate(new Date(span[1] * 1000));
        data.st_6_StreamType = entry.getIntValue("stream");
        return data;
    }

    /**
     * Searches the device's records or pictures ({@code H264_DVR_FINDINFO}: channel, file type, times, name):
     * 5101 with arg1 the count and pData count x {@code H264_DVR_FILE_DATA}. Returns 1 when started.
     */
    public static int DevFindFile(int userId, String devId, byte[] findInfo, int max, int timeout, int seq) {
        if (findInfo == null) {
            return 0;
        }
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        G.BytesToObj(find, findInfo);
        World w = World.get();
        int result = w.loginDev(devId);
        byte[] data = null;
        if (result == 0) {
            synchronized (w) {
                long begin = epoch(find.st_2_startTime);
                long end = epoch(find.st_3_endTime);
                String name = G.ToString(find.st_4_fileName);
                boolean pictures = find.st_1_nFileType == 10;
                List<H264_DVR_FILE_DATA> found = new ArrayList<>();
                for (JSONObject e : w.overlapping(w.device(devId), pictures ? "pictures" : "records",
                        find.st_0_nChannelN0, begin, end)) {
                    if ((pictures || typeMatches(e, find.st_1_nFileType))
                            && (name.isEmpty() || name.equals(fileName(e))) && found.size() < Math.max(max, 0)) {
                        found.add(fileData(e));
                    }
                }
                result = found.size();
                data = G.ObjToBytes(found.toArray(new H264_DVR_FILE_DATA[0]));
            }
        }
        Bridge.post(userId, 5101, result, 0, seq, devId, data);
        return 1;
    }

    /**
     * The records of a time range by minute: 5102 with arg2 the minutes and pData one byte per minute from
     * {@code begin}, 0 without a record, otherwise 1 regular, 2 alarm, 3 motion.
     */
    public static int DevFindFileByTime(int userId, String devId, int chn, int streamType, int begin, int end, int seq) {
        World w = World.get();
        int result = w.loginDev(devId);
        if (result == 0 && (chn < 0 || chn >= w.channels(devId) || end < begin)) {
            result = World.EE_PARAM;
        }
        byte[] minutes = null;
        if (result == 0) {
            synchronized (w) {
                minutes = new byte[(int) Math.min(24 * 60, ((long) end - begin) / 60 + 1)];
                for (JSONObject e : w.overlapping(w.device(devId), "records", chn, begin, end)) {
                    long[] span = World.span(e);
                    String type = e.getString("type");
                    byte mark = (byte) ("A".equals(type) ? 2 : "M".equals(type) ? 3 : 1);
                    for (long t = Math.max(span[0], begin); t <= span[1] && t <= end; t += 60) {
                        int i = (int) ((t - begin) / 60);
                        if (i < minutes.length) {
                            minutes[i] = mark;
                        }
                    }
                }
                result = 0;
            }
        }
        Bridge.post(userId, 5102, result, minutes == null ? 0 : minutes.length, seq, devId, minutes);
        return 0;
    }

    public static int StopDevSearchPic(int userId, String devId, int seq) {
        return 0;
    }

    // ================================================================ downloads

    /** Downloads one device file ({@code H264_DVR_FILE_DATA}, found by its name) to {@code saveFile}. */
    public static int DevDowonLoadByFile(int userId, String devId, byte[] fileData, String saveFile, int seq) {
        H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
        G.BytesToObj(file, fileData);
        World w = World.get();
        int result = w.loginDev(devId);
        Download d = new Download();
        if (result == 0) {
            synchronized (w) {
                String name = G.ToString(file.st_2_fileName);
                JSONObject dev = w.device(devId);
                JSONObject found = null;
                for (String list : new String[]{"records", "pictures"}) {
                    for (JSONObject e : w.entries(dev, list)) {
                        if (name.equals(fileName(e))) {
                            found = e;
                        }
                    }
                }
                if (found == null) {
                    result = World.EE_FILE;
                } else {
                    long[] span = World.span(found);
                    int[] s = w.stream(dev, found.getIntValue("stream"));
                    d.meta = mediaMeta(devId, found.getIntValue("chn"), s[0], s[1], s[2], span[0], span[1]);
                    d.totalKB = Math.max(1, found.getIntValue("sizeKB"));
                }
            }
        }
        return startDownload(userId, seq, saveFile, d, result);
    }

    /** Downloads the device's records of a time range on a channel ({@code H264_DVR_FINDINFO}) as one file. */
    public static int DevDowonLoadByTime(int userId, String devId, byte[] findInfo, String saveFile, int seq) {
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        G.BytesToObj(find, findInfo);
        World w = World.get();
        int result = w.loginDev(devId);
        Download d = new Download();
        if (result == 0) {
            synchronized (w) {
                result = rangeDownload(w, w.device(devId), "records", find.st_0_nChannelN0,
                        epoch(find.st_2_startTime), epoch(find.st_3_endTime), d);
            }
        }
        return startDownload(userId, seq, saveFile, d, result);
    }

    /** Downloads the cloud clips of a time range; needs the device in the logged-in account. */
    public static int MediaCloudRecordDownload(int userId, String devId, int chn, String streamType, int begin, int end,
                                               String saveFile, int seq) {
        World w = World.get();
        int result = w.cloudAccess(devId);
        Download d = new Download();
        if (result == 0) {
            synchronized (w) {
                result = rangeDownload(w, w.device(devId), "cloudRecords", chn, begin, end, d);
            }
        }
        return startDownload(userId, seq, saveFile, d, result);
    }

    private static int rangeDownload(World w, JSONObject dev, String list, int chn, long begin, long end, Download d) {
        List<JSONObject> found = w.overlapping(dev, list, chn, begin, end);
        if (found.isEmpty()) {
            return World.EE_FILE;
        }
        long kb = 0;
        long first = Long.MAX_VALUE;
        long last = 0;
        for (JSONObject e : found) {
            long[] span = World.span(e);
            long from = Math.max(span[0], begin);
            long to = Math.min(span[1], end);
            long length = Math.max(1, span[1] - span[0]);
            kb += e.getLongValue("sizeKB") * Math.max(0, to - from) / length;
            first = Math.min(first, from);
            last = Math.max(last, to);
        }
        int[] s = w.stream(dev, 0);
        d.meta = mediaMeta(dev.getString("id"), chn, s[0], s[1], s[2], first, last);
        d.totalKB = Math.max(1, kb);
        return 0;
    }

    /** Starts a download: 5116 now, then 5118 every 100 ms (25 % each), the file, and 5117. */
    private static int startDownload(final int userId, int seq, String saveFile, final Download d, int result) {
        final int id = Bridge.newHandle();
        if (result == 0 && saveFile == null) {
            result = World.EE_FILE;
        }
        d.user = userId;
        d.seq = seq;
        d.path = saveFile;
        Bridge.post(userId, 5116, result, 0, id, seq, saveFile, null, 0);
        if (result < 0) {
            return id;
        }
        synchronized (FunSDK.class) {
            downloads.put(id, d);
        }
        Bridge.later(DOWNLOAD_STEP_MS, new Runnable() {
            @Override
            public void run() {
                synchronized (FunSDK.class) {
                    if (d.stopped) {
                        return;
                    }
                    d.step++;
                }
                long done = d.totalKB * Math.min(d.step, 4) / 4;
                Bridge.deliver(userId, 5118, (int) d.totalKB, (int) done, id, d.seq, d.path, null, 0);
                if (d.step < 4) {
                    Bridge.later(DOWNLOAD_STEP_MS, this);
                    return;
                }
                synchronized (FunSDK.class) {
                    downloads.remove(id);
                }
                boolean ok = World.writeMedia(d.path, d.meta, d.totalKB * 1024);
                Bridge.deliver(userId, 5117, ok ? 1 : World.EE_FILE, 0, id, d.seq, d.path, null, 0);
            }
        });
        return id;
    }

    /** Stops a download (the part received is removed): 5530. */
    public static int DevStopDownLoad(int id) {
        Download d;
        synchronized (FunSDK.class) {
            d = downloads.remove(id);
            if (d != null) {
                d.stopped = true;
            }
        }
        if (d == null) {
            return World.EE_PARAM;
        }
        if (d.path != null) {
            new File(d.path).delete();
        }
        Bridge.post(d.user, 5530, 0, 0, id, d.seq, d.path, null, 0);
        return 0;
    }
}

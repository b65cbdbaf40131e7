package com.lib.Mps;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.standin.Bridge;
import com.lib.standin.World;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * STAND-IN for the SDK's native client of the alarm push service. It plays the service with the devices of
 * the FunSDK stand-in's data ({@link World}): the phone's push registration (its tokens), each device's
 * link (subscription) state, the alarms devices send and the days with alarms. Results come as the native
 * client sends them, later on the main looper to the receiver of the user id: 6011 init, 6000 link, 6001
 * unlink, 6019 batch link, 6020 batch unlink (str the ids given), 6005 a link dropped (the phone registered
 * other tokens), 6007 an alarm of a linked device, 6008 an alarm of a device this phone has not linked,
 * 6014 the days of a month with alarms (str {@code {"Date":[{"Time":"yyyy-MM-dd"}]}}).
 * <p>
 * An alarm is JSON {@code {"AlarmInfo":{"SerialNumber":id,"Event":type,"Channel":n,"StartTime":"yyyy-MM-dd HH:mm:ss"}}}
 * (or the same keys at the top level); the service keeps it among the device's alarms.
 */
public class MpsClient {
    private static boolean initialised() {
        World w = World.get();
        synchronized (w) {
            return !w.pushTokens.isEmpty();
        }
    }

    /**
     * Registers the phone with the push service ({@code SMCInitInfo} bytes: the token, several joined by
     * "&&"): 6011 arg1 0, or -10002 without a token. Links made under tokens no longer registered drop
     * (6005 for each).
     */
    public static int Init(int userId, byte[] initInfo, int type) {
        SMCInitInfo info = new SMCInitInfo();
        G.BytesToObj(info, initInfo);
        String token = G.ToString(info.st_2_token);
        Set<String> newTokens = new LinkedHashSet<>();
        for (String t : token.split("&&")) {
            if (!t.isEmpty()) {
                newTokens.add(t);
            }
        }
        if (newTokens.isEmpty()) {
            Bridge.post(userId, 6011, World.EE_PARAM, type, 0, null, null);
            return 0;
        }
        Map<String, Integer> dropped = new HashMap<>();
        World w = World.get();
        synchronized (w) {
            if (!w.pushTokens.isEmpty() && !w.pushTokens.equals(newTokens)) {
                dropped.putAll(w.pushLinks);
                w.pushLinks.clear();
            }
            w.pushTokens.clear();
            w.pushTokens.addAll(newTokens);
        }
        for (Map.Entry<String, Integer> e : dropped.entrySet()) {
            Bridge.post(e.getValue(), 6005, 0, 0, 0, e.getKey(), null);
        }
        Bridge.post(userId, 6011, 0, type, 0, null, null);
        return 0;
    }

    private static int checkLink(String devId) {
        if (!initialised()) {
            return World.EE_NOT_LOGIN;
        }
        return World.get().device(devId) == null ? World.EE_DEV_NOT_EXIST : 0;
    }

    /** Subscribes the phone to a device's alarms: 6000, str the id. */
    public static int LinkDevEx(int userId, String devId, String user, String pwd, String devName, String s3, int protocol) {
        int result = checkLink(devId);
        if (result == 0) {
            World w = World.get();
            synchronized (w) {
                w.pushLinks.put(devId, userId);
            }
        }
        Bridge.post(userId, 6000, result, 0, 0, devId, null);
        return 0;
    }

    /** Unsubscribes: 6001, str the id. */
    public static int UnlinkDev(int userId, String devId, int protocol) {
        World w = World.get();
        int result = w.device(devId) == null ? World.EE_DEV_NOT_EXIST : 0;
        synchronized (w) {
            w.pushLinks.remove(devId);
        }
        Bridge.post(userId, 6001, result, 0, 0, devId, null);
        return 0;
    }

    private static List<String> ids(String devIds) {
        List<String> list = new ArrayList<>();
        for (String id : (devIds == null ? "" : devIds).split(";")) {
            if (!id.isEmpty()) {
                list.add(id);
            }
        }
        return list;
    }

    /** Subscribes several devices ("id1;id2;"): 6019, str the ids; fails (linking none) when one is unknown. */
    public static int LinkDevsBatch(int userId, String devIds, String devNames, String s1, String s2, String s3,
                                    String s4, String s5, int seq) {
        int result = initialised() ? 0 : World.EE_NOT_LOGIN;
        List<String> list = ids(devIds);
        for (String id : list) {
            if (result == 0 && World.get().device(id) == null) {
                result = World.EE_DEV_NOT_EXIST;
            }
        }
        if (result == 0) {
            World w = World.get();
            synchronized (w) {
                for (String id : list) {
                    w.pushLinks.put(id, userId);
                }
            }
        }
        Bridge.post(userId, 6019, result, 0, seq, devIds, null);
        return 0;
    }

    /**
     * Unsubscribes several devices for one of the registered tokens ("" for the phone's): 6020, str the ids;
     * -10002 for a token the phone did not register.
     */
    public static int UnLinkDevsBatch(int userId, String devIds, String token, int i1, int seq) {
        int result;
        World w = World.get();
        synchronized (w) {
            result = token == null || (!token.isEmpty() && !w.pushTokens.contains(token)) ? World.EE_PARAM : 0;
            if (result == 0) {
                for (String id : ids(devIds)) {
                    w.pushLinks.remove(id);
                }
            }
        }
        Bridge.post(userId, 6020, result, 0, seq, devIds, null);
        return 0;
    }

    /** 1 when the phone is subscribed to the device's alarms, 0 otherwise. */
    public static int GetLinkState(String devId) {
        World w = World.get();
        synchronized (w) {
            return devId != null && w.pushLinks.containsKey(devId) ? 1 : 0;
        }
    }

    /**
     * An alarm pushed to the phone: the service keeps it among the device's alarms and the client reports
     * it (6007 linked device, 6008 not linked; str the device id, pData the JSON); -10002 for JSON that is
     * not an alarm, -10003 for an unknown device.
     */
    public static int OnRecvAlarmJsonData(int userId, String json, int protocol) {
        JSONObject alarm = null;
        try {
            JSONObject root = JSON.parseObject(json);
            alarm = root == null ? null : root.containsKey("AlarmInfo") ? root.getJSONObject("AlarmInfo") : root;
        } catch (RuntimeException e) {
            alarm = null;
        }
        String devId = alarm == null ? null : alarm.getString("SerialNumber");
        if (devId == null || alarm.getString("Event") == null) {
            Bridge.post(userId, 6007, World.EE_PARAM, 0, 0, devId == null ? "" : devId, null);
            return 0;
        }
        World w = World.get();
        int result = 0;
        synchronized (w) {
            JSONObject dev = w.device(devId);
            if (dev == null) {
                result = World.EE_DEV_NOT_EXIST;
            } else {
                JSONObject entry = new JSONObject(true);
                entry.put("chn", alarm.getIntValue("Channel"));
                Calendar time = Calendar.getInstance();
                String start = alarm.getString("StartTime");
                if (start != null) {
                    try {
                        time.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(start));
                    } catch (ParseException e) {
                        result = World.EE_PARAM;
                    }
                }
                long days = (World.dayStart(0) - dayOf(time)) / (24 * 3600);
                entry.put("day", (int) days);
                entry.put("time", new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(time.getTime()));
                entry.put("event", alarm.getString("Event"));
                if (result == 0) {
                    if (dev.getJSONArray("alarms") == null) {
                        dev.put("alarms", new JSONArray());
                    }
                    dev.getJSONArray("alarms").add(entry);
                }
            }
        }
        int what = result == 0 && GetLinkState(devId) == 0 ? 6008 : 6007;
        Bridge.post(userId, what, result, protocol, 0, devId, json.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    private static long dayOf(Calendar time) {
        Calendar c = (Calendar) time.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The days with alarms of the month of {@code begin} (epoch seconds): 6014, str the JSON. */
    public static int SearchAlarmByMoth(int userId, String devId, int chn, String streamType, int begin, int seq) {
        World w = World.get();
        JSONObject dev = w.device(devId);
        if (dev == null) {
            Bridge.post(userId, 6014, World.EE_DEV_NOT_EXIST, 0, seq, null, null);
            return 0;
        }
        Calendar month = World.calendar(begin);
        TreeSet<String> days = new TreeSet<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for (JSONObject alarm : w.entries(dev, "alarms")) {
            Calendar c = World.calendar(World.span(alarm)[0]);
            if (alarm.getIntValue("chn") == chn && c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                    && c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                days.add(format.format(c.getTime()));
            }
        }
        JSONArray dates = new JSONArray();
        for (String day : days) {
            JSONObject d = new JSONObject();
            d.put("Time", day);
            dates.add(d);
        }
        JSONObject out = new JSONObject();
        out.put("Date", dates);
        Bridge.post(userId, 6014, days.size(), 0, seq, out.toJSONString(), null);
        return 0;
    }
}

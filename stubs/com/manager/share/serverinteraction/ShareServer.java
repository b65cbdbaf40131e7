/*
 * Answers share requests from an in-memory list of share records, all held under the server's own
 * lock: handle decodes the form body, answer runs with that lock held, and the resulting code/data
 * pair is wrapped, URL-encoded and always sent with HTTP status 200, so a failure shows only in
 * "code", and any exception becomes 4000. answer takes the operation from the text after
 * "/share/", then checks the signature and the account before it dispatches, so an unknown
 * operation with a bad signature still gives 4001 rather than 4000. Share ids run "s1", "s2" and
 * so on. A new share is refused as a duplicate unless the earlier one for the same device, owner
 * and user was rejected. Only a waiting share can be accepted or rejected, and only by its
 * receiver, while cancelling by the owner removes the record whatever its state.
 */
package com.manager.share.serverinteraction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.standin.World;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.utils.SignatureUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the remote device-sharing service that DevShareManager talks to through
 * ShareManagerServerInteraction (base URL https://rs.share-service.example/, plus "fb/" or "wx/").
 * A small HTTP server on 127.0.0.1 that keeps shares between accounts and devices in memory.
 * The accounts (user, password, their devices) and the cameras are those of the FunSDK stand-in's
 * data file (funsdk-data.json on the class path, or the file named by the system property
 * "funsdk.data"); the apps allowed to call (uuid, appKey, appSecret, moveCard) are in
 * share-service.json beside this class.
 * Every request is checked: the app's signature (recomputed with SignatureUtil and the app's
 * secret), then the account's user name and password; adding a device from a share also needs
 * the camera's login in "powers". Replies are URL-encoded JSON
 * {"code":2000,"data":...} as DevShareManager reads them; any other code is an error.
 * Run: java ... com.manager.share.serverinteraction.ShareServer [port], then start the app with
 * -Dshare.server.url=http://127.0.0.1:port/
 */
public class ShareServer {
    public static final int CODE_OK = 2000;
    public static final int CODE_BAD_REQUEST = 4000;
    public static final int CODE_BAD_SIGNATURE = 4001;
    public static final int CODE_BAD_ACCOUNT = 4002;
    public static final int CODE_NO_USER = 4003;
    public static final int CODE_NO_DEVICE = 4004;
    public static final int CODE_NO_SHARE = 4005;
    public static final int CODE_SHARED = 4006;

    /** share states (key "ret") */
    public static final int STATE_WAITING = 0;
    public static final int STATE_ACCEPTED = 1;
    public static final int STATE_REJECTED = 2;

    private final JSONArray apps;
    private final JSONArray accounts;
    private final JSONArray devices;
    private final List<JSONObject> shares = new ArrayList<>();
    private int nextShareId = 1;
    private HttpServer server;

    public ShareServer() throws IOException {
        apps = JSON.parseObject(read("share-service.json")).getJSONArray("apps");
        JSONObject cloud = World.readData();
        accounts = cloud.getJSONArray("accounts");
        devices = cloud.getJSONArray("devices");
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = ShareServer.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException(resource + " not found");
            }
            return readAll(in);
        }
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free port.
     */
    public ShareServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Base URL to put in "share.server.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), form);
            }
        } catch (Exception e) {
            reply = error(CODE_BAD_REQUEST);
        }
        JSONObject body = new JSONObject();
        body.put("code", reply[0]);
        if (reply[1] != null) {
            body.put("data", reply[1]);
        }
        byte[] bytes = URLEncoder.encode(body.toJSONString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Path "[fb/|wx/]v1/share/..." with the common form fields, gives {code, data}.
     */
    private Object[] answer(String path, Map<String, String> form) throws Exception {
        int at = path.indexOf("/share/");
        if (at < 0) {
            return error(CODE_BAD_REQUEST);
        }
        String op = path.substring(at + "/share/".length());
        if (!checkSignature(form)) {
            return error(CODE_BAD_SIGNATURE);
        }
        JSONObject me = findAccount(form.get("userName"));
        if (me == null || !me.getString("password").equals(form.get("password"))) {
            return error(CODE_BAD_ACCOUNT);
        }
        switch (op) {
            case "user/query":
                return queryUser(me, form.get("user"));
            case "dev/add":
                return addShare(me, form.get("devId"), findAccount(form.get("user")), form.get("powers"), false);
            case "dev/accept-add":
                // the owner (user) shared the device with me, e.g. through a share QR code with its login
                if (!carriesLogin(form.get("powers"), form.get("devId"))) {
                    return error(CODE_BAD_ACCOUNT);
                }
                return addShare(findAccount(form.get("user")), form.get("devId"), me, form.get("powers"), true);
            case "cancel":
                return cancelShare(me, form.get("id"));
            case "my/devs":
                return ok(myShares(me, null));
            case "my/users":
                return myShareUsers(me, form.get("shareId"));
            case "other/devs":
                return ok(otherShares(me));
            case "accept":
                return answerShare(me, form.get("shareId"), STATE_ACCEPTED);
            case "reject":
                return answerShare(me, form.get("shareId"), STATE_REJECTED);
            default:
                return error(CODE_BAD_REQUEST);
        }
    }

    private boolean checkSignature(Map<String, String> form) throws Exception {
        String timeMillis = form.get("timeMillis");
        String signature = form.get("signature");
        if (apps == null || timeMillis == null || signature == null) {
            return false;
        }
        for (int i = 0; i < apps.size(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("uuid").equals(form.get("uuid")) && app.getString("appKey").equals(form.get("appKey"))) {
                return signature.equals(SignatureUtil.getEncryptStr(app.getString("uuid"), app.getString("appKey"),
                        app.getString("appSecret"), timeMillis, app.getIntValue("moveCard")));
            }
        }
        return false;
    }

    /** By account (user) name, which is also the account's id here. */
    private JSONObject findAccount(String user) {
        for (int i = 0; user != null && i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (user.equals(account.getString("user"))) {
                return account;
            }
        }
        return null;
    }

    /** The owner's entry for one of its devices (id, name, user), or null. */
    private static JSONObject findDevice(JSONObject owner, String devId) {
        JSONArray devices = owner == null ? null : owner.getJSONArray("devices");
        for (int i = 0; devices != null && devId != null && i < devices.size(); i++) {
            if (devId.equals(devices.getJSONObject(i).getString("id"))) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    /** A camera of the data, or null. */
    private JSONObject camera(String devId) {
        for (int i = 0; devices != null && i < devices.size(); i++) {
            if (devices.getJSONObject(i).getString("id").equals(devId)) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether powers ({"devInfo": FunSDK.EncDevInfo(devId, user, password, type)}) holds the camera's login. */
    private boolean carriesLogin(String powers, String devId) {
        JSONObject camera = camera(devId);
        String devInfo = powers == null ? null : World.decDevInfo(JSON.parseObject(powers).getString("devInfo"));
        String[] login = devInfo == null ? new String[0] : devInfo.split(",", -1);
        return camera != null && login.length >= 3 && login[0].equals(devId) && World.checkPwd(camera, login[1], login[2]);
    }

    private JSONObject findShare(String id) {
        for (JSONObject share : shares) {
            if (share.getString("id").equals(id)) {
                return share;
            }
        }
        return null;
    }

    private Object[] queryUser(JSONObject me, String user) {
        JSONObject account = findAccount(user);
        if (account == null || account == me) {
            return error(CODE_NO_USER);
        }
        JSONObject data = new JSONObject();
        data.put("id", account.getString("user"));
        data.put("account", account.getString("user"));
        return ok(data);
    }

    private Object[] addShare(JSONObject owner, String devId, JSONObject user, String powers, boolean accepted) {
        if (owner == null || user == null || owner == user) {
            return error(CODE_NO_USER);
        }
        if (findDevice(owner, devId) == null) {
            return error(CODE_NO_DEVICE);
        }
        for (JSONObject share : shares) {
            if (share.getString("uuid").equals(devId) && share.getString("owner").equals(owner.getString("user"))
                    && share.getString("user").equals(user.getString("user"))
                    && share.getIntValue("ret") != STATE_REJECTED) {
                return error(CODE_SHARED);
            }
        }
        long now = System.currentTimeMillis();
        JSONObject share = new JSONObject();
        share.put("id", "s" + nextShareId++);
        share.put("uuid", devId);
        share.put("owner", owner.getString("user"));
        share.put("user", user.getString("user"));
        share.put("powers", powers);
        share.put("shareTime", now);
        share.put("acceptTime", accepted ? now : null);
        share.put("ret", accepted ? STATE_ACCEPTED : STATE_WAITING);
        shares.add(share);
        JSONObject data = new JSONObject();
        data.put("id", share.getString("id"));
        return ok(data);
    }

    private Object[] cancelShare(JSONObject me, String id) {
        JSONObject share = findShare(id);
        if (share == null || !share.getString("owner").equals(me.getString("user"))) {
            return error(CODE_NO_SHARE);
        }
        shares.remove(share);
        return ok("");
    }

    /** The owner's view of its shares, optionally of one device only. */
    private JSONArray myShares(JSONObject me, String devId) {
        JSONArray list = new JSONArray();
        for (JSONObject share : shares) {
            if (share.getString("owner").equals(me.getString("user"))
                    && (devId == null || devId.equals(share.getString("uuid")))) {
                JSONObject item = new JSONObject();
                item.put("id", share.getString("id"));
                item.put("uuid", share.getString("uuid"));
                item.put("shareTime", share.getLong("shareTime"));
                item.put("acceptTime", share.getLong("acceptTime"));
                item.put("ret", share.getInteger("ret"));
                item.put("powers", share.getString("powers"));
                item.put("account", share.getString("user"));
                list.add(item);
            }
        }
        return list;
    }

    /** Every user that the device of one of my shares is shared with. */
    private Object[] myShareUsers(JSONObject me, String shareId) {
        JSONObject share = findShare(shareId);
        if (share == null || !share.getString("owner").equals(me.getString("user"))) {
            return error(CODE_NO_SHARE);
        }
        return ok(myShares(me, share.getString("uuid")));
    }

    /** The receiver's view: devices shared with me and not rejected. */
    private JSONArray otherShares(JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject share : shares) {
            if (share.getString("user").equals(me.getString("user")) && share.getIntValue("ret") != STATE_REJECTED) {
                JSONObject owner = findAccount(share.getString("owner"));
                JSONObject device = findDevice(owner, share.getString("uuid"));
                JSONObject item = new JSONObject();
                item.put("id", share.getString("id"));
                item.put("uuid", share.getString("uuid"));
                item.put("ret", share.getInteger("ret"));
                item.put("account", owner.getString("user"));
                item.put("powers", share.getString("powers"));
                // the device password travels encrypted in powers only
                item.put("password", "");
                JSONObject camera = camera(share.getString("uuid"));
                item.put("type", camera == null ? null : camera.get("type"));
                if (device != null) {
                    item.put("nickname", device.get("name"));
                    item.put("username", device.get("user"));
                }
                list.add(item);
            }
        }
        return list;
    }

    private Object[] answerShare(JSONObject me, String shareId, int state) {
        JSONObject share = findShare(shareId);
        if (share == null || !share.getString("user").equals(me.getString("user"))
                || share.getIntValue("ret") != STATE_WAITING) {
            return error(CODE_NO_SHARE);
        }
        share.put("ret", state);
        if (state == STATE_ACCEPTED) {
            share.put("acceptTime", System.currentTimeMillis());
        }
        return ok("");
    }

    private static Object[] ok(Object data) {
        return new Object[]{CODE_OK, data};
    }

    private static Object[] error(int code) {
        return new Object[]{code, null};
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(World.readAll(in), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ShareServer server = new ShareServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("share service stand-in at " + server.getUrl());
    }
}

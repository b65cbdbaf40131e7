package com.manager.devfirmware.serverinteraction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.standin.World;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the remote firmware-check service that DevFirmwareCheckManager talks to through
 * DevFirmwareCheckServerInterface (base URL https://upgrade.example/). A small HTTP server on
 * 127.0.0.1. It knows the cameras of the FunSDK stand-in's data file (funsdk-data.json on the class
 * path, or the file named by the system property "funsdk.data"): each device's hardware and current
 * firmware (its SystemInfo) and the newest firmware the cloud holds for it ("firmware"). For each
 * device asked that has a newer firmware it answers these, URL-encoded as the manager decodes them.
 * GET firmware/check?uuid=ID gives one object (404 for a device without a newer firmware or an
 * unknown one); POST firmware/check/batch with a JSON array of ids gives an array with an entry per
 * device that has a newer firmware.
 * Run: java ... com.manager.devfirmware.serverinteraction.FirmwareCheckServer [port], then start
 * the app with -Dfirmware.server.url=http://127.0.0.1:port/
 */
public class FirmwareCheckServer {
    private final JSONArray devices;
    private HttpServer server;

    public FirmwareCheckServer() throws IOException {
        devices = World.readData().getJSONArray("devices");
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free port.
     */
    public FirmwareCheckServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/firmware/check", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Base URL to put in "firmware.server.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object reply = null;
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/firmware/check/batch")) {
                JSONArray ids = JSON.parseArray(readAll(exchange.getRequestBody()));
                JSONArray list = new JSONArray();
                for (int i = 0; i < ids.size(); i++) {
                    JSONObject info = firmwareInfo(ids.getString(i));
                    if (info != null) {
                        list.add(info);
                    }
                }
                reply = list;
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/firmware/check")) {
                reply = firmwareInfo(queryValue(exchange.getRequestURI().getRawQuery(), "uuid"));
            }
        } catch (Exception e) {
            send(exchange, 400, null);
            return;
        }
        send(exchange, reply == null ? 404 : 200, reply);
    }

    /**
     * The device's hardware, current firmware and the cloud's newest firmware for it; null for a
     * device not in the data or one whose firmware is not older than the cloud's.
     */
    private JSONObject firmwareInfo(String uuid) {
        for (int i = 0; devices != null && i < devices.size(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getString("id").equals(uuid)) {
                JSONObject configs = device.getJSONObject("configs");
                JSONObject systemInfo = configs == null ? null : configs.getJSONObject("SystemInfo");
                String current = systemInfo == null ? null : systemInfo.getString("SoftWareVersion");
                JSONObject firmware = device.getJSONObject("firmware");
                String version = firmware == null ? null : firmware.getString("version");
                // Versions of one line compare by their text (the build date is a fixed-width field).
                if (version == null || (current != null && version.compareTo(current) <= 0)) {
                    return null;
                }
                JSONObject info = new JSONObject();
                info.put("uuid", uuid);
                info.put("hardware", systemInfo == null ? null : systemInfo.getString("HardWare"));
                info.put("curVersion", current);
                info.put("newVersion", version);
                info.put("sizeKB", firmware.getIntValue("sizeKB"));
                return info;
            }
        }
        return null;
    }

    private static String queryValue(String query, String key) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, Object reply) throws IOException {
        if (reply == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = URLEncoder.encode(JSON.toJSONString(reply), "UTF-8").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(World.readAll(in), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        FirmwareCheckServer server = new FirmwareCheckServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("firmware-check service stand-in at " + server.getUrl());
    }
}

package com.manager.device.bind.qrcode.serverinteraction;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the remote QR-pairing service that QRConfigResultManager asks through
 * QRConfigServerInteraction (base URL https://pairing.vendor.example/api/). A small HTTP server on
 * 127.0.0.1 between two parties:
 * - a camera that has read the pairing QR code and joined the router reports itself under the
 *   code's uuid: GET qrconfig/report?uuid=U&serialNumber=S&deviceType=T (QRConfigCamera does this);
 * - the phone asks for the camera paired with its uuid: GET qrconfig/devinfo?uuid=U. The answer
 *   waits until a camera reports under U, then gives {"serialNumber":S,"deviceType":T} (once per
 *   report); when none reports within the wait time (system property "pairing.server.wait" in ms,
 *   default 25000) it gives {"ret":408}.
 * Run: java ... com.manager.device.bind.qrcode.serverinteraction.QRConfigServer [port], then start
 * the app with -Dpairing.server.url=http://127.0.0.1:port/api/
 */
public class QRConfigServer {
    /** Reports not yet fetched by the phone, by uuid. */
    private final Map<String, JSONObject> reports = new HashMap<>();
    private long waitMillis = Long.getLong("pairing.server.wait", 25000L);
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Listens on 127.0.0.1; port 0 picks a free port.
     */
    public QRConfigServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/qrconfig/devinfo", this::handleDevInfo);
        server.createContext("/api/qrconfig/report", this::handleReport);
        // A waiting devinfo request must not hold up a report.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** Base URL to put in "pairing.server.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** How long a devinfo request waits for a camera. */
    public void setWaitMillis(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String uuid = queryValue(query, "uuid");
        String serialNumber = queryValue(query, "serialNumber");
        String deviceType = queryValue(query, "deviceType");
        if (uuid == null || serialNumber == null || deviceType == null || !deviceType.matches("-?\\d+")) {
            send(exchange, 400, "{\"ret\":400}");
            return;
        }
        JSONObject report = new JSONObject(true);
        report.put("serialNumber", serialNumber);
        report.put("deviceType", Integer.parseInt(deviceType));
        synchronized (reports) {
            reports.put(uuid, report);
            reports.notifyAll();
        }
        send(exchange, 200, "{\"ret\":200}");
    }

    private void handleDevInfo(HttpExchange exchange) throws IOException {
        String uuid = queryValue(exchange.getRequestURI().getRawQuery(), "uuid");
        if (uuid == null) {
            send(exchange, 400, "{\"ret\":400}");
            return;
        }
        JSONObject report;
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (reports) {
            while ((report = reports.remove(uuid)) == null) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    reports.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        send(exchange, 200, report != null ? report.toJSONString() : "{\"ret\":408}");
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

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        QRConfigServer server = new QRConfigServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("QR pairing stand-in at " + server.getUrl());
    }
}

/*
 * Drives the QR pairing screen end to end against a pairing server run inside the test. A shared
 * QRConfigServer starts once on a free port, and its URL is published through the
 * "pairing.server.url" system property before any activity is built. Before each test the demo
 * account is logged in and the phone's Wi-Fi (SSID, MAC, DHCP address, scan list) is faked, so the
 * screen can draw its code. A QRConfigCamera then reads the shown bitmap and reports to the
 * server. Outcomes are read from the latest toast, which awaitToast waits for while pumping the
 * main looper.
 */
package com.xm.activity.device.router.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.manager.account.AccountLogin;
import com.manager.account.XMAccountManager;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.manager.device.bind.qrcode.presenter.QRConfigResultManager;
import com.manager.device.bind.qrcode.serverinteraction.QRConfigCamera;
import com.manager.device.bind.qrcode.serverinteraction.QRConfigServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class SetDevToRouterByQrCodeActivityTest {
    /**
     * Shared by every test. Each test that expects a pairing outcome sets its wait before building
     * the activity: 10000 ms where a camera reports, 200 ms where none does.
     */
    private static QRConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port, so the URL has to come from getUrl rather than from a fixed
        // value.
        server = new QRConfigServer().start(0);
        // Set once here, before any activity reads it; the non-JSON test changes it and puts this
        // value back in its finally block.
        System.setProperty("pairing.server.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void phoneOnWifi() {
        // The demo account is logged in first; the success test later finds the new camera id in
        // its device list.
        AccountLogin.loginDemo();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // The int is stored low byte first: low byte 0xC0 is 192 and high byte 0x2A is 42. So the
        // "I" field asserted later is the last octet, "42".
        dhcp.ipAddress = 0x2A01A8C0; // 192.168.1.42
        shadowOf(wifi).setDhcpInfo(dhcp);
        // A WPA2 scan entry for the connected SSID "home"; one test clears this list before
        // building the screen.
        ScanResult home = ShadowScanResult.newInstance("home", "02:00:00:00:00:aa", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
    }

    /** Lets the pairing answer (an HTTP thread) and its toast (main thread) arrive. */
    private static void awaitToast() throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds, and stops as soon as any toast exists.
        // The sleep gives the HTTP thread time to post its answer, and idle runs that post on the
        // main looper.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything queued just after the toast was seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraReportingTheQrCodeIsAddedToTheAccount() throws Exception {
        // Long enough for the camera scan below to reach the server before pairing stops waiting.
        server.setWaitMillis(10000);
        SetDevToRouterByQrCodeActivity activity = Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.iv_qr_code);
        // The code is read straight from the ImageView's drawable, so it must already be drawn
        // once setup returns.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();

        QRConfigCamera camera = new QRConfigCamera("1f2e3d4c5b6a7006", 0);
        camera.scan(bitmap, server.getUrl());
        assertEquals("home", camera.getLastCode().get("S"));
        assertEquals("020000000001", camera.getLastCode().get("M"));
        assertEquals("42", camera.getLastCode().get("I"));

        awaitToast();
        assertEquals(activity.getString(R.string.set_dev_to_router_s), ShadowToast.getTextOfLatestToast());
        // Success ends with the success toast and the camera id in the account's device list.
        assertTrue(XMAccountManager.getInstance().getDevList().contains("1f2e3d4c5b6a7006"));
    }

    @Test
    public void cameraAlreadyInTheAccountFails() throws Exception {
        server.setWaitMillis(10000);
        SetDevToRouterByQrCodeActivity activity = Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // the Front Door is the demo account's already
        new QRConfigCamera("1f2e3d4c5b6a7001", 0).scan(bitmap, server.getUrl());
        awaitToast();
        // A device id already in the account ends with the failure string.
        assertEquals(activity.getString(R.string.set_dev_to_router_f), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkMissingFromTheScanResultsStillGetsItsCode() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Empties the scan list before the screen is built, so the screen finds no entry for
        // "home" yet must still draw a code.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        SetDevToRouterByQrCodeActivity activity = Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void noCameraReportingFails() throws Exception {
        // With a 200 ms wait and no camera scan at all, the screen ends with the failure toast.
        server.setWaitMillis(200);
        SetDevToRouterByQrCodeActivity activity = Robolectric.buildActivity(SetDevToRouterByQrCodeActivity.class).setup().get();
        awaitToast();
        assertEquals(activity.getString(R.string.set_dev_to_router_f), ShadowToast.getTextOfLatestToast());
    }

    /** A pairing reply that is not JSON is reported as a bad message. */
    @Test
    public void pairingReplyThatIsNotJsonIsABadMessage() throws Exception {
        // A separate loopback server on a free port that answers every path with status 200 and an
        // HTML body.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        // The singleton lives in the static field "instance". Clearing it makes getInstance below
        // build a new manager after the property points at this server.
        ReflectionHelpers.setStaticField(QRConfigResultManager.class, "instance", null);
        System.setProperty("pairing.server.url", "http://127.0.0.1:" + bad.getAddress().getPort() + "/api/");
        // States may come from another thread, so they pass through a blocking queue that the test
        // polls with a timeout.
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        try {
            QRConfigResultManager pairing = QRConfigResultManager.getInstance();
            pairing.setOnDevWiFiSetListener(new DeviceManager.OnDevWiFiSetListener() {
                @Override
                public void onDevWiFiSetState(int errId) {
                    states.add(errId);
                }

                @Override
                public void onDevWiFiSetResult(XMDevInfo info) {
                }
            });
            pairing.getQRConfigDevInfo(pairing.getQRConfigRandomUuid());
            // A non-JSON reply is reported as QR_CONFIG_ERROR_NOT_SAME_UUID. If no state arrives,
            // poll returns null after 5 seconds and the comparison fails.
            assertEquals(Integer.valueOf(QRConfigResultManager.QR_CONFIG_ERROR_NOT_SAME_UUID), states.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stops the bad server, clears the singleton again and restores the shared URL, so
            // later tests get a manager pointed at the shared server.
            bad.stop(0);
            ReflectionHelpers.setStaticField(QRConfigResultManager.class, "instance", null);
            System.setProperty("pairing.server.url", server.getUrl());
        }
    }
}

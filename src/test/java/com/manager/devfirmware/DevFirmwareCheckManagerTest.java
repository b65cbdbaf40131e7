/*
 * Tests DevFirmwareCheckManager against a local HTTP firmware server whose address is passed in
 * the "firmware.server.url" system property. Each test gets a new server and manager, and
 * `tearDown` releases both and clears the property. Listener results can arrive on other threads,
 * so they go into a blocking queue. `await` alternates between draining the main looper and
 * polling that queue.
 */
package com.manager.devfirmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.manager.devfirmware.serverinteraction.FirmwareCheckServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DevFirmwareCheckManagerTest {
    private FirmwareCheckServer server;
    /**
     * Each entry is {uuid, bean}. The bean is null when cached info has been removed.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final DevFirmwareCheckManager.OnDevFirmwareCheckResultListener listener =
            (uuid, bean) -> results.add(new Object[]{uuid, bean});
    private DevFirmwareCheckManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so test runs cannot collide on a fixed one.
        server = new FirmwareCheckServer().start(0);
        // The property is set before `getInstance`. The second test follows the same order,
        // releasing first, to point a manager at another server.
        System.setProperty("firmware.server.url", server.getUrl());
        manager = DevFirmwareCheckManager.getInstance(listener);
    }

    @After
    public void tearDown() {
        manager.release();
        server.stop();
        // Clearing the property keeps one test's server address from reaching the next test's
        // manager.
        System.clearProperty("firmware.server.url");
    }

    /**
     * Tries up to 100 rounds of a looper drain plus a 50 ms poll, about five seconds in all,
     * before failing. The drain is needed because a result may be posted to the main looper.
     */
    private Object[] await() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no firmware result");
    }

    /** Several devices at once: a result only for a device with a newer firmware, cached until removed. */
    @Test
    public void checkAllDevFirmware_reportsDevicesWithANewerFirmware() throws Exception {
        manager.checkAllDevFirmware(new String[]{"1f2e3d4c5b6a7001", "unknown-dev", "1f2e3d4c5b6a7005"});
        Object[] result = await();
        assertEquals("1f2e3d4c5b6a7001", result[0]);
        assertEquals("1f2e3d4c5b6a7001", ((DevFirmwareInfoBean) result[1]).getUuid());
        // After the one result, 300 ms with nothing queued shows that the unknown id and the
        // device without a newer firmware produced no callback.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        // `checkDevFirmware` returns false for ids with no cached newer firmware.
        assertFalse(manager.checkDevFirmware("1f2e3d4c5b6a7005"));
        assertFalse(manager.checkDevFirmware("unknown-dev"));

        // the cached info is answered until it is removed
        assertTrue(manager.checkDevFirmware("1f2e3d4c5b6a7001"));
        // A true answer has already handed the cached info to the listener, since a `poll` without
        // waiting finds it.
        assertEquals("1f2e3d4c5b6a7001", ((DevFirmwareInfoBean) results.poll()[1]).getUuid());
        manager.removeFirmwareInfo("1f2e3d4c5b6a7001");
        // Removal is also reported right away, as the uuid with a null bean.
        Object[] removed = results.poll();
        assertEquals("1f2e3d4c5b6a7001", removed[0]);
        assertNull(removed[1]);
        assertFalse(manager.checkDevFirmware("1f2e3d4c5b6a7001"));
    }

    /** A reply that does not decode (a stray percent sign) is dropped, and later checks still go out. */
    @Test
    public void undecodableReplyLeavesLaterChecksFree() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A loopback server on a free port counts every request and always answers with a body the
        // manager cannot decode.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "100%".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        // The old manager is released and a new one is built after the property changes, so checks
        // go to the bad server.
        manager.release();
        System.setProperty("firmware.server.url", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        manager = DevFirmwareCheckManager.getInstance(listener);
        // Asks every 20 ms, for at most 100 tries, until the server has been hit twice. A second
        // request proves the failed first reply did not block later checks.
        for (int i = 0; i < 100 && asked.get() < 2; i++) {
            manager.checkAllDevFirmware(new String[]{"1f2e3d4c5b6a7001"});
            Thread.sleep(20);
        }
        bad.stop(0);
        assertEquals(2, asked.get());
        // An undecodable reply produces no listener call at all.
        assertNull(results.poll());
    }
}

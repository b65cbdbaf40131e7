/*
 * Exercises DevShareManager's share calls end to end against a local ShareServer whose URL reaches
 * the manager through the "share.server.url" system property. Each test logs an account in through
 * DevDataCenter and builds a manager. It calls one asynchronous method, then waits for the
 * EventBusShareInfo that the manager hands to the shared results queue and checks its OPERATING
 * tag, success flag and JSON data. Helpers chain the accounts: one shares a device, the other
 * lists it and then accepts, rejects or adds it. setUp puts the URL and the app credentials in
 * place before any test builds a manager, and tearDown removes both.
 */
package com.manager.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.manager.db.DevDataCenter;
import com.manager.share.DevShareManager.OPERATING;
import com.manager.share.data.MyShareUserInfoBean;
import com.manager.share.data.OtherShareDevUserBean;
import com.manager.share.eventbus.EventBusShareInfo;
import com.manager.share.serverinteraction.ShareServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The share jobs against the share service stand-in, with the accounts of the FunSDK stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class DevShareManagerTest {
    /** devices of the account demo */
    private static final String DOOR = "1f2e3d4c5b6a7001";
    private static final String GARAGE = "1f2e3d4c5b6a7002";
    private ShareServer server;
    /**
     * Every manager's listener adds to this one queue, and await takes one result per call, so a
     * result left unread would be taken by the next await and fail its operation check there.
     */
    private final BlockingQueue<EventBusShareInfo> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getUrl carries that port into the property,
        // which later tests overwrite to reach other hosts.
        server = new ShareServer().start(0);
        System.setProperty("share.server.url", server.getUrl());
        // the app's credentials, as the manifest meta-data gives them
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("APP_UUID", "demo-app-uuid");
        metaData.putString("APP_KEY", "demo-app-key");
        metaData.putString("APP_SECRET", "demo-app-secret");
        metaData.putInt("APP_MOVECARD", 2);
        // The shadow package manager exposes mutable package info, so the Bundle is set on the
        // application's own ApplicationInfo, where reads of metaData for this package find the
        // four keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @After
    public void tearDown() {
        // Clearing the property after each test means a URL set by one test never reaches the
        // next, which setUp would otherwise have to overwrite.
        server.stop();
        System.clearProperty("share.server.url");
    }

    /** A share client for a logged-in account. */
    private DevShareManager loginAs(String user, String password) {
        // The account lives in the DevDataCenter singleton, so each call replaces what the
        // previous call set; tests switch accounts by calling this again and using the new
        // manager.
        DevDataCenter.getInstance().setLoginByAccount(true);
        DevDataCenter.getInstance().setLoginType(1);
        DevDataCenter.getInstance().setAccountUserName(user);
        DevDataCenter.getInstance().setAccountPassword(password);
        // The method reference sends every result of this manager into the shared queue.
        return new DevShareManager(RuntimeEnvironment.getApplication(), results::add);
    }

    /**
     * Tries up to 100 rounds of 50 ms, about five seconds in all. Each round first idles the main
     * looper, so results posted to the main thread are delivered before the queue is polled.
     */
    private EventBusShareInfo await(OPERATING op) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EventBusShareInfo info = results.poll(50, TimeUnit.MILLISECONDS);
            if (info != null) {
                // The first result found must carry the expected operation; a result of another
                // kind fails here rather than being skipped.
                assertEquals(op, info.getOperating());
                return info;
            }
        }
        // Reached only when all 100 rounds found the queue empty.
        throw new AssertionError("no share result");
    }

    private EventBusShareInfo shareCam(DevShareManager demo, String devId) throws InterruptedException {
        // Both devices are shared to the guest account with this password, which sharedToMe_accept
        // later reads back from the receiver's list.
        demo.shareDev(devId, "guest", "door2026");
        return await(OPERATING.SHARE_DEV);
    }

    private List<OtherShareDevUserBean> sharedWithMe(DevShareManager manager) throws InterruptedException {
        manager.getOtherShareDevList();
        EventBusShareInfo info = await(OPERATING.GET_OTHER_SHARE_DEV_USER_LIST);
        assertTrue(info.isSuccess());
        // The data is a JSON array string, turned into beans by fastjson; an empty array gives an
        // empty list, which the reject and cancel tests rely on.
        return JSON.parseArray(info.getData(), OtherShareDevUserBean.class);
    }

    private List<MyShareUserInfoBean> myShares(DevShareManager manager) throws InterruptedException {
        manager.getMyShareDevList();
        EventBusShareInfo info = await(OPERATING.GET_MY_SHARE_DEV_USER_LIST);
        assertTrue(info.isSuccess());
        return JSON.parseArray(info.getData(), MyShareUserInfoBean.class);
    }

    @Test
    public void userQuery_findsUserOrFails() throws Exception {
        DevShareManager demo = loginAs("demo", "demo123");
        demo.userQuery("guest");
        EventBusShareInfo info = await(OPERATING.SEARCH_USER);
        assertTrue(info.isSuccess());
        assertEquals("guest", JSON.parseObject(info.getData()).getString("account"));

        // a server error code reaches the listener as a failure
        demo.userQuery("nobody");
        info = await(OPERATING.SEARCH_USER);
        assertFalse(info.isSuccess());
        assertNull(info.getData());
        assertNull(info.getHttpError());

        // an error page in place of the JSON is a failure too
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>502 Bad Gateway</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        System.setProperty("share.server.url", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
        // A fresh manager is built after the property changes, so this query goes to the page
        // server.
        loginAs("demo", "demo123").userQuery("guest");
        try {
            info = await(OPERATING.SEARCH_USER);
        } finally {
            // Stopping in finally frees the page server even when await throws.
            page.stop(0);
        }
        assertFalse(info.isSuccess());
        // No HTTP error is set because the host answered; only the body was wrong.
        assertNull(info.getHttpError());

        // a host that cannot be resolved is told apart as a network error
        System.setProperty("share.server.url", "http://share.invalid/");
        loginAs("demo", "demo123").userQuery("guest");
        info = await(OPERATING.SEARCH_USER);
        assertFalse(info.isSuccess());
        assertEquals(DevShareManager.HTTP_ERROR.NETWORK, info.getHttpError());
    }

    /** Share to a user; the owner lists its shares and the users of one share. */
    @Test
    public void shareDev_thenMyLists() throws Exception {
        DevShareManager demo = loginAs("demo", "demo123");
        assertTrue(shareCam(demo, DOOR).isSuccess());

        List<MyShareUserInfoBean> mine = myShares(demo);
        assertEquals(1, mine.size());
        assertEquals(DOOR, mine.get(0).getDevId());
        assertEquals("guest", mine.get(0).getAccount());
        // A fresh share has state 0; sharedToMe_accept shows acceptance turning it into 1.
        assertEquals(Integer.valueOf(0), mine.get(0).getShareState());

        // The shareId from the listing selects the users of that one share; the answer arrives
        // under the same GET_MY_SHARE_DEV_USER_LIST tag as the list of shares.
        demo.getMyShareDevUserList(mine.get(0).getShareId());
        EventBusShareInfo users = await(OPERATING.GET_MY_SHARE_DEV_USER_LIST);
        assertEquals("guest", JSON.parseArray(users.getData(), MyShareUserInfoBean.class).get(0).getAccount());
    }

    /** The receiver lists what is shared to it, with the device password, and accepts. */
    @Test
    public void sharedToMe_accept() throws Exception {
        shareCam(loginAs("demo", "demo123"), DOOR);
        DevShareManager guest = loginAs("guest", "guest123");
        OtherShareDevUserBean shared = sharedWithMe(guest).get(0);
        assertEquals(DOOR, shared.getDevId());
        assertEquals("demo", shared.getAccount());
        assertEquals("door2026", shared.getPassword());

        // The bean from the receiver's own list is passed back whole; the method name is spelled
        // as the manager declares it.
        guest.accpetShare(shared);
        assertTrue(await(OPERATING.ACCPET_SHARE).isSuccess());
        // After acceptance the same entry is listed again, now with state 1.
        assertEquals(Integer.valueOf(1), sharedWithMe(guest).get(0).getShareState());
    }

    @Test
    public void rejectShare_removesItFromMyList() throws Exception {
        shareCam(loginAs("demo", "demo123"), GARAGE);
        DevShareManager guest = loginAs("guest", "guest123");
        guest.rejectShare(sharedWithMe(guest).get(0));
        assertTrue(await(OPERATING.REJECT_SHARE).isSuccess());
        // A rejected share leaves the receiver's list, rather than staying in it with another
        // state.
        assertTrue(sharedWithMe(guest).isEmpty());
    }

    @Test
    public void cancelShare_byOwner() throws Exception {
        DevShareManager demo = loginAs("demo", "demo123");
        shareCam(demo, DOOR);
        // The owner cancels by the shareId read from its own list; afterwards that list is empty.
        demo.cancelShare(myShares(demo).get(0).getShareId());
        assertTrue(await(OPERATING.CANCEL_SHARE).isSuccess());
        assertTrue(myShares(demo).isEmpty());
    }

    /** Add a device from its owner's share (e.g. a share QR code): it arrives accepted. */
    @Test
    public void addDevFromShared() throws Exception {
        DevShareManager guest = loginAs("guest", "guest123");
        // Arguments are the device id, the owner's account and the device password; no prior
        // shareDev is made for it.
        guest.addDevFromShared(GARAGE, "demo", "garage2026");
        assertTrue(await(OPERATING.ADD_DEVICE_FROM_SHARED).isSuccess());
        OtherShareDevUserBean added = sharedWithMe(guest).get(0);
        assertEquals(GARAGE, added.getDevId());
        // State 1 shows the device arrives accepted without an accept step.
        assertEquals(Integer.valueOf(1), added.getShareState());
    }
}

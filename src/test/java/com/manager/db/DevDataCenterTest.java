/*
 * Checks that an account login fills DevDataCenter with the account's devices, and that
 * DeviceManager reads system info from a device once and then answers from that cache. The
 * `@Before` method clears the device cache, logs in and drains the main looper, so every test
 * starts with the account's device list stored. Both listeners append to one shared `results`
 * list, which the login step empties so each test sees only its own callbacks. A read that needs
 * the device returns null or false at once and delivers its value only when the looper is idled.
 */
package com.manager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.manager.device.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevDataCenterTest {
    private static final String DOOR = "1f2e3d4c5b6a7001";
    private static final String UNKNOWN = "ffffffffffffffff";
    /** What the listeners got: a value, or "failed <error>" */
    private final List<Object> results = new ArrayList<>();
    private final DeviceManager.OnDevManagerListener<Object> devListener = new DeviceManager.OnDevManagerListener<Object>() {
        @Override
        public void onSuccess(String devId, int msgId, Object value) {
            results.add(value);
        }

        @Override
        public void onFailed(String devId, int msgId, String jsonName, int errCode) {
            results.add("failed " + errCode);
        }
    };
    private final BaseAccountManager.OnAccountManagerListener accountListener = new BaseAccountManager.OnAccountManagerListener() {
        @Override
        public void onSuccess(int msgId) {
            results.add("login");
        }

        @Override
        public void onFailed(int msgId, int errorId) {
            results.add("failed " + errorId);
        }

        @Override
        public void onFunSDKResult(Message msg, MsgContent ex) {
        }
    };

    /**
     * Robolectric keeps the main looper paused, so posted listener callbacks run only when this
     * drains every task that is due; without it no listener fires.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void login() {
        // The data center is a singleton that outlives each test, so devices stored by an earlier
        // login are removed first.
        DevDataCenter.getInstance().removeDevs();
        XMAccountManager.getInstance().login("demo", "demo123", 6, accountListener);
        idle();
        // Exactly one successful login callback is required; otherwise the device-list checks that
        // follow would test nothing.
        assertEquals(Arrays.asList("login"), results);
        results.clear();
    }

    @Test
    public void accountDeviceListIsStored() {
        DevDataCenter center = DevDataCenter.getInstance();
        XMDevInfo door = center.getDevInfo(DOOR);
        assertEquals("Front Door", door.getDevName());
        assertEquals("admin", door.getDevUserName());
        assertEquals("192.168.1.101:34567", door.getIpPort());
        assertTrue(center.isDevExist("1f2e3d4c5b6a7002"));
        assertTrue(center.isLoginByAccount());
        assertEquals("demo", center.getAccountUserName());
        // An id missing from the account list yields null info and device type 0 rather than an
        // exception.
        assertNull(center.getDevInfo(UNKNOWN));
        assertEquals(0, center.getDevType(UNKNOWN));
    }

    @Test
    public void systemInfoIsReadOnceThenCached() {
        DeviceManager manager = DeviceManager.getInstance();
        // Nothing is cached yet, so the build time comes back null and the ability false; after
        // idling, the listener gets the build time first and then `true`, in call order.
        assertNull(manager.getBuildTime(DOOR, devListener));
        assertFalse(manager.getDevAbility(DOOR, devListener, "OtherFunction", "SDsupportRecord"));
        idle();
        assertEquals(Arrays.asList("2025-06-12 10:20:31", true), results);
        // From the cache now, without a listener.
        assertEquals("2025-06-12 10:20:31", manager.getBuildTime(DOOR, null));
        // The channel count comes from the same stored system info, so it also needs no device
        // request.
        assertEquals(1, manager.getVideoInChannel(DOOR, null));
        assertTrue(manager.getDevAbility(DOOR, null, "OtherFunction", "SDsupportRecord"));
        assertFalse(manager.getDevAbility(DOOR, null, "OtherFunction", "SupportPTZTour"));
        // An unknown item name in a known section reads as false, the same as an unsupported
        // ability.
        assertFalse(manager.getDevAbility(DOOR, null, "OtherFunction", "NoSuchItem"));
    }

    @Test
    public void unknownDeviceIsNotCached() {
        DeviceManager manager = DeviceManager.getInstance();
        // An unknown device fails with -10003 through the listener after idling.
        assertNull(manager.getHardWare(UNKNOWN, devListener));
        idle();
        assertEquals(Arrays.asList("failed -10003"), results);
        // The failure leaves nothing behind: a second read still gives null, and no system info
        // was stored for the id.
        assertNull(manager.getHardWare(UNKNOWN, null));
        assertNull(DevDataCenter.getInstance().getSystemInfo(UNKNOWN));
    }
}

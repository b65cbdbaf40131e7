/*
 * Drives DeviceManager through login, password, name, configuration, cached system info, LAN
 * search, Wi-Fi setup, PTZ, time, network mode, reboot and upgrade jobs. Each test starts from new
 * DeviceManager and DevDataCenter singletons with local passwords set for three devices. Results
 * reach the shared `Rec` listener only after the main looper is idled. Successes are written as
 * "ok devId msgId value" and failures as "failed devId msgId jsonName errCode", so assertions can
 * compare exact strings.
 */
package com.manager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Looper;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.PtzCtrlInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.config.DevConfigInfo;
import com.manager.device.config.DevConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * DeviceManager's jobs against the FunSDK stand-in's cameras (stubs/funsdk-data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    static final String DOOR = "1f2e3d4c5b6a7001";   // admin / door2026, firmware to upgrade
    static final String GARAGE = "1f2e3d4c5b6a7002"; // admin / garage2026, PTZ
    static final String NVR = "1f2e3d4c5b6a7004";    // admin / nvr2026, 4 channels
    static final String NEW_CAMERA = "1f2e3d4c5b6a7006"; // waiting for Wi-Fi setup

    private DeviceManager dm;
    private final Rec rec = new Rec();

    /** Records every listener call as text. */
    static class Rec implements DeviceManager.OnDevManagerListener<Object> {
        final List<String> calls = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        @Override
        public void onSuccess(String devId, int msgId, Object o) {
            calls.add("ok " + devId + " " + msgId + " " + o);
            values.add(o);
        }

        @Override
        public void onFailed(String devId, int msgId, String jsonName, int errCode) {
            calls.add("failed " + devId + " " + msgId + " " + jsonName + " " + errCode);
            values.add(null);
        }

        /**
         * Returns null when nothing has been recorded yet.
         */
        String last() {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh manager and device cache, as after a start of the app.
        for (Class<?> c : new Class<?>[]{DeviceManager.class, DevDataCenter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        dm = DeviceManager.getInstance();
        // A device refuses a wrong local password with -11301, so these three must match the
        // devices for the success cases.
        dm.setLocalDevPwd(DOOR, "door2026");
        dm.setLocalDevPwd(GARAGE, "garage2026");
        dm.setLocalDevPwd(NVR, "nvr2026");
    }

    @Test
    public void loginChecksThePasswordAndLogoutDropsThePendingLogin() {
        dm.loginDev(DOOR, rec);
        idle();
        // A successful login reports msgId 1, and its value is a SystemInfoBean whose serial
        // number equals the device id.
        assertEquals(DOOR, ((SystemInfoBean) rec.values.get(0)).getSerialNo());
        assertTrue(rec.last().startsWith("ok " + DOOR + " 1 "));

        dm.setLocalDevPwd(DOOR, "wrong");
        dm.loginDev(DOOR, rec);
        idle();
        // A wrong password fails with msgId 5128, JSON name SystemInfo and error -11301.
        assertEquals("failed " + DOOR + " 5128 SystemInfo -11301", rec.last());

        // The password given with the login is kept only for a device the phone knows.
        dm.loginDev(DOOR, "admin", "door2026", rec);
        idle();
        // The device is not yet in DevDataCenter, so the password passed in is not kept and the
        // wrong local one still fails the login.
        assertEquals("failed " + DOOR + " 5128 SystemInfo -11301", rec.last());
        XMDevInfo known = new XMDevInfo();
        known.setDevId(DOOR);
        DevDataCenter.getInstance().addDev(known);
        dm.loginDev(DOOR, "admin", "door2026", rec);
        idle();
        assertTrue(rec.last().startsWith("ok " + DOOR + " 1 "));

        // `logoutDev` comes before the looper is drained, so the queued login is dropped and the
        // call count stays unchanged.
        int before = rec.calls.size();
        dm.loginDev(DOOR, rec);
        dm.logoutDev(DOOR);
        idle();
        assertEquals(before, rec.calls.size());
    }

    @Test
    public void modifyPasswordChangesTheDeviceAndTheLocalPassword() {
        dm.modifyDevPwd(DOOR, "admin", "door2026", "n3w-pass", rec);
        idle();
        // A password change reports msgId 2 with value 0 and replaces the local password, which is
        // why the plain `loginDev` that follows succeeds.
        assertEquals("ok " + DOOR + " 2 0", rec.last());
        assertEquals("n3w-pass", FunSDK.DevGetLocalPwd(DOOR));
        dm.loginDev(DOOR, rec);
        idle();
        assertTrue(rec.last().startsWith("ok " + DOOR + " 1 "));

        // A wrong old password is refused, and the local password stays the device's.
        dm.modifyDevPwd(DOOR, "admin", "door2026", "other", rec);
        idle();
        // The old password is no longer valid, so this change fails with msgId 5129, JSON name
        // ModifyPassword and error -11301.
        assertEquals("failed " + DOOR + " 5129 ModifyPassword -11301", rec.last());
        assertEquals("n3w-pass", FunSDK.DevGetLocalPwd(DOOR));
    }

    @Test
    public void channelNamesAndConfigsReadThroughDevConfigManager() {
        dm.getChannelInfo(NVR, rec);
        idle();
        // The channel names arrive as an SDK_ChannelNameConfigAll. Its title bytes are turned into
        // text with `G.ToString`.
        SDK_ChannelNameConfigAll names = (SDK_ChannelNameConfigAll) rec.values.get(0);
        assertEquals(4, names.nChnCount);
        assertEquals("Till", G.ToString(names.st_0_channelTitle[1]));
        // The channel count is answered without idling, so it comes from data stored by the
        // channel read.
        assertEquals(4, dm.getChannelCount(NVR));

        DevConfigManager configs = dm.getDevConfigManager(NVR);
        // The configuration read reports through `rec`. Its raw JSON string lands in `values[1]`
        // and is parsed into a SystemFunctionBean.
        DevConfigInfo read = DevConfigInfo.create(rec);
        read.setJsonName("SystemFunction");
        read.setChnId(-1);
        configs.getDevConfig(read);
        idle();
        HandleConfigData<SystemFunctionBean> data = new HandleConfigData<>();
        assertTrue(data.getDataObj((String) rec.values.get(1), SystemFunctionBean.class));
        assertTrue(data.getObj().AlarmFunction.MotionDetect);

        // The presenters offer the password dialog on -11301.
        dm.setLocalDevPwd(NVR, "wrong");
        // The same DevConfigInfo is reused, so the failure names its JSON name, SystemFunction.
        configs.getDevConfig(read);
        idle();
        assertEquals("failed " + NVR + " 5128 SystemFunction -11301", rec.last());
    }

    @Test
    public void renameSetsTheChannelTitle() {
        dm.modifyDevName(GARAGE, "Workshop", rec);
        idle();
        // A rename reports msgId 2 with the new name, which then reads back as the title of
        // channel 0.
        assertEquals("ok " + GARAGE + " 2 Workshop", rec.last());
        dm.getChannelInfo(GARAGE, rec);
        idle();
        assertEquals("Workshop", G.ToString(((SDK_ChannelNameConfigAll) rec.values.get(1)).st_0_channelTitle[0]));
    }

    @Test
    public void cachedInfoAndAbilitiesAreReadFromTheDeviceOnlyWhenNotCached() {
        assertNull(dm.getBuildTime(NVR, rec));
        idle();
        assertEquals("ok " + NVR + " 0 2024-03-18 15:02:44", rec.last());
        // The second call and the channel count come from the cache, so the single callback from
        // the first read is the only one.
        assertEquals("2024-03-18 15:02:44", dm.getBuildTime(NVR, rec));
        assertEquals(4, dm.getVideoInChannel(NVR, rec));
        assertEquals(1, rec.calls.size());
        // Once the cached info is dropped, the device is asked again.
        DevDataCenter.getInstance().removeDev(NVR);
        // Once the entry is removed, the model is unknown again and takes a new device read,
        // reported with msgId 0.
        assertNull(dm.getDeviceModel(NVR, rec));
        idle();
        assertEquals("ok " + NVR + " 0 NVR-4CH", rec.last());
        rec.calls.clear();

        // The ability is false until the system function is fetched. After that, MotionDetect
        // reads true and VideoAnalyze false from the cache, with no second callback.
        assertFalse(dm.getDevAbility(NVR, rec, "AlarmFunction", "MotionDetect"));
        idle();
        assertEquals("ok " + NVR + " 0 true", rec.last());
        assertTrue(dm.getDevAbility(NVR, rec, "AlarmFunction", "MotionDetect"));
        assertFalse(dm.getDevAbility(NVR, rec, "AlarmFunction", "VideoAnalyze"));
        assertEquals(1, rec.calls.size());
    }

    @Test
    public void lanSearchAndWiFiSetupReportTheDevicesFound() {
        final List<List<XMDevInfo>> found = new ArrayList<>();
        dm.searchLanDevice(found::add);
        idle();
        List<String> ids = new ArrayList<>();
        // Every device found by the LAN search has also been added to DevDataCenter.
        for (XMDevInfo info : found.get(0)) {
            ids.add(info.getDevId());
            assertTrue(DevDataCenter.getInstance().isDevExist(info.getDevId()));
        }
        assertTrue(ids.contains(DOOR) && ids.contains(NVR));

        // The SSID is set in quotes, the form Android reports. The scan result carries WPA2
        // capabilities, and the listener records the error code with the id of the device that
        // joined.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"home\"");
        shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
        ScanResult scan = new ScanResult();
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        final List<String> results = new ArrayList<>();
        dm.startQuickSetWiFi(wifi, scan, new DhcpInfo(), "abc123",
                (info, error) -> results.add(error + " " + (info == null ? null : info.getDevId())));
        idle();
        assertEquals("0 " + NEW_CAMERA, results.get(0));

        DeviceManager.OnDevWiFiSetListener apLogin = new DeviceManager.OnDevWiFiSetListener() {
            @Override
            public void onDevWiFiSetState(int errId) {
                results.add("state " + errId);
            }

            @Override
            public void onDevWiFiSetResult(XMDevInfo info) {
                results.add("joined " + info.getDevId());
            }
        };
        // The right device password ends in `onDevWiFiSetResult`; a wrong one ends in
        // `onDevWiFiSetState` with -11301. Index 0 still holds the quick-setup result, so these
        // sit at 1 and 2.
        dm.startQuickSetWiFiByDevLogin(GARAGE, "admin", "garage2026", apLogin);
        idle();
        dm.startQuickSetWiFiByDevLogin(GARAGE, "admin", "nope", apLogin);
        idle();
        assertEquals("joined " + GARAGE, results.get(1));
        assertEquals("state -11301", results.get(2));
    }

    @Test
    public void ptzTimeZoneTimeResetNetworkModeAndReboot() {
        PtzCtrlInfoBean ptz = new PtzCtrlInfoBean();
        ptz.setDevId(GARAGE);
        ptz.setPtzCommandId(1);
        ptz.setSpeed(4);
        // PTZ control answers synchronously: true for the PTZ camera, false for a device without
        // PTZ.
        assertTrue(dm.devPTZControl(ptz, rec));
        ptz.setDevId(DOOR); // no PTZ
        assertFalse(dm.devPTZControl(ptz, rec));

        dm.syncDevTimeZone(DOOR, 480, rec);
        idle();
        assertEquals("ok " + DOOR + " 2 0", rec.last());
        dm.syncDevTime(DOOR, "2026-12-16 09:00:00", rec);
        idle();
        assertEquals("ok " + DOOR + " 2 0", rec.last());
        dm.syncDevTime(DOOR, "nine o'clock", rec);
        idle();
        // A time string that does not parse fails with msgId 5129, JSON name OPTimeSetting and
        // error -10002, while the time zone, valid time and reset report msgId 2.
        assertEquals("failed " + DOOR + " 5129 OPTimeSetting -10002", rec.last());
        dm.resetDevConfig(DOOR, rec);
        idle();
        assertEquals("ok " + DOOR + " 2 0", rec.last());
        dm.switchDevNetworkMode(DOOR, "0", rec);
        idle();
        // A network-mode switch reports msgId 3 rather than 2.
        assertEquals("ok " + DOOR + " 3 0", rec.last());

        // Reboot reports nothing to its listener.
        int before = rec.calls.size();
        dm.rebootDev(DOOR, rec);
        idle();
        assertEquals(before, rec.calls.size());
    }

    @Test
    public void upgradeIsCheckedAndReportsItsProgress() {
        final List<String> steps = new ArrayList<>();
        DeviceManager.OnDevUpgradeListener listener = new DeviceManager.OnDevUpgradeListener() {
            @Override
            public void onCheckUpgradeResult(int errId, int version) {
                steps.add("check " + errId);
            }

            @Override
            public void onUpgradeProgress(int total, int pos, int state) {
                steps.add(total + "/" + pos + "/" + state);
            }
        };
        dm.checkDevUpgrade(DOOR, listener);
        idle();
        // The first check reports 1 for a device with firmware to upgrade. After the cloud
        // upgrade, the progress includes "1/100/1" and ends with "0/0/0", and a second check
        // reports 0.
        assertEquals("check 1", steps.get(0));
        dm.startDevUpgrade(DOOR, DeviceManager.UPGRADE_TYPE_CLOUD, listener);
        idle();
        assertTrue(steps.contains("1/100/1"));
        assertEquals("0/0/0", steps.get(steps.size() - 1));
        dm.checkDevUpgrade(DOOR, listener);
        idle();
        assertEquals("check 0", steps.get(steps.size() - 1));
    }
}

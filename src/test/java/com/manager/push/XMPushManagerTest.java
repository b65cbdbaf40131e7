/*
 * Checks XMPushManager's push jobs through its XMPushLinkResult callbacks: service init, linking
 * and unlinking one device or a batch, unlinking everything before logout, alarm delivery, WeChat
 * push state and alarm-type labels. The recorder turns each callback into a text line in events.
 * Tests clear events after setup, so only the job under test is compared. Every callback arrives
 * through the main looper, so each job is followed by idle().
 */
package com.manager.push;

import static com.manager.push.XMPushManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.basic.G;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.manager.account.AccountManager;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * The push jobs against the FunSDK / MpsClient stand-ins and the cameras of their data.
 */
@RunWith(RobolectricTestRunner.class)
public class XMPushManagerTest {
    private static final String DOOR = "1f2e3d4c5b6a7001";
    private static final String GARAGE = "1f2e3d4c5b6a7002";
    private static final String UNKNOWN = "0000000000000000";

    private final List<String> events = new ArrayList<>();
    private final XMPushLinkResult recorder = new XMPushLinkResult() {
        @Override
        public void onPushInit(int pushType, int result) {
            events.add("init " + pushType + " " + result);
        }

        @Override
        public void onPushLink(int pushType, String devId, int seq, int result) {
            events.add("link " + devId + " " + result);
        }

        @Override
        public void onPushUnLink(int pushType, String devId, int seq, int result) {
            events.add("unlink " + devId + " " + result);
        }

        @Override
        public void onAllUnLinkResult() {
            events.add("all unlinked");
        }

        @Override
        public void onAlarmInfo(int pushType, String devId, Message message, MsgContent msgContent) {
            // what and arg1 are recorded as plain numbers so the alarm test can compare them
            // exactly.
            events.add("alarm " + devId + " " + message.what + " " + message.arg1);
        }

        @Override
        public void onWeChatState(String devId, int isOpen) {
            events.add("wechat " + devId + " " + isOpen);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A manager whose push service is set up with the given token(s); the stand-in keeps links between tests. */
    private XMPushManager started(String token) {
        XMPushManager manager = new XMPushManager(recorder);
        SMCInitInfo info = new SMCInitInfo();
        // Appending System.nanoTime gives each manager a token no earlier test used, since links
        // persist between tests. With "t1&&t2" only the last part gets the suffix.
        G.SetValue(info.st_2_token, token + System.nanoTime());
        // onPushInit then reports type 2 and result 0 after the idle, which shows PUSH_TYPE_GOOGLE
        // is 2.
        manager.initFunSDKPush(info, PUSH_TYPE_GOOGLE);
        idle();
        return manager;
    }

    @Test
    public void initPush() {
        started("tok");
        assertEquals(Arrays.asList("init 2 0"), events);
        // A new manager with no listener and no init already reports PUSH_TYPE_GOOGLE.
        assertEquals(PUSH_TYPE_GOOGLE, new XMPushManager().getPushType());
    }

    /** Link one device; a device the service does not know fails and stays unlinked. */
    @Test
    public void linkAlarm_oneDevice() {
        XMPushManager manager = started("tok");
        events.clear();
        manager.linkAlarm(DOOR, 0);
        // The overload with a second string also takes a device name.
        manager.linkAlarm(UNKNOWN, "Nobody", 0);
        idle();
        assertEquals("link " + DOOR + " 0", events.get(0));
        // For an unknown device, the failure code is only required to be negative.
        assertTrue(events.get(1).matches("link " + UNKNOWN + " -\\d+"));
        assertTrue(manager.isAlarmLinked(DOOR));
        assertFalse(manager.isAlarmLinked(UNKNOWN));
    }

    @Test
    public void linkAllAlarm_batch() {
        XMPushManager manager = started("tok");
        events.clear();
        // Each device in the batch gets its own link callback, in array order.
        manager.linkAllAlarm(new String[]{DOOR, GARAGE});
        idle();
        assertEquals(Arrays.asList("link " + DOOR + " 0", "link " + GARAGE + " 0"), events);
        assertTrue(manager.isAlarmLinked(DOOR) && manager.isAlarmLinked(GARAGE));
    }

    @Test
    public void unLinkAlarm_oneDevice() {
        XMPushManager manager = started("tok");
        manager.linkAlarm(DOOR, 0);
        idle();
        events.clear();
        manager.unLinkAlarm(DOOR, 0);
        idle();
        assertEquals(Arrays.asList("unlink " + DOOR + " 0"), events);
        assertFalse(manager.isAlarmLinked(DOOR));
    }

    /** Before logout: the account's online devices are unlinked once per token, then one final callback. */
    @Test
    public void unLinkAllAlarm_beforeLogout() {
        // The login and state refresh supply the device list and online states that unLinkAllAlarm
        // works from.
        XMAccountManager.getInstance().login("demo", "demo123", 6, null);
        idle();
        List<String> devices = AccountManager.getInstance().getDevList();
        // The listener does nothing; waiting happens through the idle that follows.
        XMAccountManager.getInstance().updateAllDevStateFromServer(devices, new BaseAccountManager.OnDevStateListener() {
            @Override
            public void onUpdateDevState(String devId) {
            }

            @Override
            public void onUpdateCompleted() {
            }
        });
        idle();
        // The token has two parts joined by &&, so each device is unlinked twice.
        XMPushManager manager = started("t1&&t2");
        manager.linkAllAlarm(devices.toArray(new String[0]));
        idle();
        events.clear();

        manager.unLinkAllAlarm(RuntimeEnvironment.getApplication());
        idle();
        // Expected order: every device for the first token, then every device for the second, then
        // a single onAllUnLinkResult.
        assertEquals(Arrays.asList("unlink " + DOOR + " 0", "unlink " + GARAGE + " 0",
                "unlink " + DOOR + " 0", "unlink " + GARAGE + " 0", "all unlinked"), events);
        assertFalse(manager.isAlarmLinked(DOOR));
    }

    @Test
    public void alarmReceived() {
        XMPushManager manager = started("tok");
        manager.linkAlarm(DOOR, 0);
        idle();
        events.clear();
        // The alarm names the linked device, the event VideoMotion and channel 0, and is passed to
        // onAlarmInfo as message 6007 with arg1 0.
        manager.recvAlarmJsonData("{\"AlarmInfo\":{\"SerialNumber\":\"" + DOOR
                + "\",\"Event\":\"VideoMotion\",\"Channel\":0}}", 0);
        idle();
        assertEquals(Arrays.asList("alarm " + DOOR + " 6007 0"), events);
    }

    /** WeChat push: closed at first, open after opening; closing reports nothing, and the state is closed again. */
    @Test
    public void weChatPush_openAndClose() {
        XMPushManager manager = started("tok");
        events.clear();
        // The query before opening reports 0 and opening reports 1. After the idle, closing adds
        // no event of its own, and the next query reports 0 again.
        manager.getWeChatAlarmState(DOOR, 0);
        manager.openWeChatPush(DOOR, 0);
        idle();
        manager.closeWeChatPush(DOOR, 0);
        manager.getWeChatAlarmState(DOOR, 0);
        idle();
        assertEquals(Arrays.asList("wechat " + DOOR + " 0", "wechat " + DOOR + " 1", "wechat " + DOOR + " 0"), events);
    }

    @Test
    public void alarmNames() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row pairs an alarm type with the label it must get. Several types share a label,
        // for example both motion types and both human types.
        Object[][] names = {
                {TYPE_LOCAL_ALARM, R.string.alarm_type_call}, {TYPE_PIR_ALARM, R.string.alarm_type_pir},
                {TYPE_INTERVAL_WAKE, R.string.alarm_type_interval_wake},
                {TYPE_RESERVER_WAKE, R.string.alarm_type_reserver_wake},
                {TYPE_FORCE_DISMANTLE, R.string.alarm_type_force_dismantle},
                {TYPE_LOW_BATTERY, R.string.alarm_type_low_battery}, {TYPE_DOOR_BELL, R.string.alarm_type_door_bell},
                {TYPE_DOOR_LOCK_ALARM, R.string.alarm_type_door_lock_alarm},
                {TYPE_DOOR_LOCK_NOTIFY, R.string.alarm_type_door_lock_notify},
                {TYPE_EXCEPTION_MSG, R.string.alarm_type_exception_msg},
                {TYPE_NOTICE_MSG, R.string.alarm_type_notice_msg},
                {TYPE_MOTION_DETECT, R.string.alarm_type_motion_detect},
                {TYPE_VIDEO_MOTION, R.string.alarm_type_motion_detect},
                {TYPE_VIDEO_ANALYZE, R.string.alarm_type_analyze}, {TYPE_HUMANE, R.string.alarm_type_human_detect},
                {TYPE_HUMAN_DETECT, R.string.alarm_type_human_detect},
                {TYPE_REMOTE_CALL_ALARM, R.string.alarm_type_remote_call},
                {TYPE_LOSS_DETECT, R.string.alarm_type_video_loss}, {TYPE_VIDEO_LOSS, R.string.alarm_type_video_loss},
                {TYPE_BLIND_DETECT, R.string.alarm_type_video_blind},
                {TYPE_VIDEO_BLIND, R.string.alarm_type_video_blind},
                {TYPE_REMOTE_SNAP, R.string.alarm_type_remote_snap},
                {TYPE_FACE_DETECT, R.string.alarm_type_face_detect},
                {TYPE_FACE_DETECTION, R.string.alarm_type_face_detect},
                {TYPE_FACE_RECOGNITION, R.string.alarm_type_face_recognition},
                {TYPE_STORAGE_WRITE_ERROR, R.string.alarm_type_storage_write_error},
                {TYPE_STORAGE_READ_ERROR, R.string.alarm_type_sotrage_read_error},
        };
        for (Object[] name : names) {
            // The label is looked up from the type string and compared with the resource text for
            // the same locale.
            assertEquals(context.getString((Integer) name[1]), getAlarmName(context, (String) name[0]));
        }
        // a type without a label keeps its own name
        assertEquals(TYPE_SPEED_ALARM, getAlarmName(context, TYPE_SPEED_ALARM));
    }
}

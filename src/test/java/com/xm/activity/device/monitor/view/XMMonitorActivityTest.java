/*
 * Starts XMMonitorActivity for the device id passed in the "devId" extra, after the demo account
 * has logged in. It checks live view, capture into a dialog and gallery entry, and the device
 * password prompt. The live view starts 500 ms after the screen shows, so tests advance the main
 * looper's clock by 600 ms. Tests show the wait dialog reached through LoadingDialog.getInstance
 * and expect a play state to close it.
 */
package com.xm.activity.device.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ImageView;

import com.manager.account.AccountLogin;
import com.xm.ui.widget.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XMMonitorActivityTest {

    @Before
    public void login() {
        // Runs before each test so the account is logged in when the activity starts.
        AccountLogin.loginDemo();
    }

    private static XMMonitorActivity start(String devId) {
        Intent intent = new Intent().putExtra("devId", devId);
        XMMonitorActivity activity = Robolectric.buildActivity(XMMonitorActivity.class, intent).setup().get();
        // the live view starts 500 ms after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    @Test
    public void playsAndCapturesIntoADialog() {
        Intent intent = new Intent().putExtra("devId", "1f2e3d4c5b6a7001");
        XMMonitorActivity activity = Robolectric.buildActivity(XMMonitorActivity.class, intent).setup().get();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // not playing yet: no snapshot, and its gallery entry goes again
        activity.findViewById(R.id.btn_monitor_capture).performClick();
        Uri first = resolver.getDeletedUris().get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the next capture's entry: the same table, the next id
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The trailing digits are stripped and the id plus one put back: an entry ending in 5
        // gives the same path ending in 6.
        String next = first.toString().replaceAll("\\d+$", "") + (Long.parseLong(first.getLastPathSegment()) + 1);
        // Bytes written to that URI land in picture, so the test can see that the snapshot was
        // saved.
        resolver.registerOutputStream(Uri.parse(next), picture);

        // a play state closes the wait dialog
        activity.showWaitDialog();
        activity.findViewById(R.id.btn_monitor_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoadingDialog.getInstance(activity).isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The captured picture is shown in iv_test.
        ImageView snapshot = dialog.findViewById(R.id.iv_test);
        assertNotNull(snapshot.getDrawable());
        // the snapshot is written into its gallery entry
        assertTrue(picture.size() > 0);
    }

    @Test
    public void leavingWithinHalfASecondStartsNoPlaybackUntilResumed() {
        Intent intent = new Intent().putExtra("devId", "1f2e3d4c5b6a7001");
        ActivityController<XMMonitorActivity> controller = Robolectric.buildActivity(XMMonitorActivity.class, intent).setup();
        // Pausing before the 500 ms have passed keeps the live view from starting.
        controller.pause();
        controller.get().showWaitDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // no play state has come to close it
        assertTrue(LoadingDialog.getInstance(controller.get()).isShowing());
        // After resuming, another 600 ms let playback start and its play state close the dialog.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(LoadingDialog.getInstance(controller.get()).isShowing());
    }

    @Test
    public void wrongDevicePasswordAsksForItThenPlays() {
        // the account keeps an old password for the Garage camera
        XMMonitorActivity activity = start("1f2e3d4c5b6a7002");
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd.isShowing());
        // The prompt names the device that asked for a password.
        assertEquals("1f2e3d4c5b6a7002", ((TextView) pwd.findViewById(R.id.devId)).getText().toString());
        ((EditText) pwd.findViewById(R.id.editInputPass)).setText("garage2026");
        // The wait dialog is shown so its closing proves playback started with the entered
        // password.
        activity.showWaitDialog();
        pwd.findViewById(R.id.btnDigOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pwd.isShowing());
        assertFalse(LoadingDialog.getInstance(activity).isShowing());
    }

    @Test
    public void passwordErrorOfADeviceWithoutRecordIsNoCrash() {
        // the guest account's Shop NVR: the demo account keeps no record of it
        XMMonitorActivity activity = start("1f2e3d4c5b6a7004");
        // The activity stays open after the password error instead of finishing.
        assertFalse(activity.isFinishing());
    }
}

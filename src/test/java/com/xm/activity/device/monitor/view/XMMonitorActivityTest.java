package com.xm.activity.device.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XMMonitorActivityTest {

    @Before
    public void login() {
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
        XMMonitorActivity activity = start("1f2e3d4c5b6a7001");
        // a play state closes the wait dialog
        activity.showWaitDialog();
        activity.findViewById(R.id.btn_monitor_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoadingDialog.getInstance(activity).isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView snapshot = dialog.findViewById(R.id.iv_test);
        assertNotNull(snapshot.getDrawable());
    }

    @Test
    public void wrongDevicePasswordAsksForItThenPlays() {
        // the account keeps an old password for the Garage camera
        XMMonitorActivity activity = start("1f2e3d4c5b6a7002");
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd.isShowing());
        assertEquals("1f2e3d4c5b6a7002", ((TextView) pwd.findViewById(R.id.devId)).getText().toString());
        ((EditText) pwd.findViewById(R.id.editInputPass)).setText("garage2026");
        activity.showWaitDialog();
        pwd.findViewById(R.id.btnDigOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pwd.isShowing());
        assertFalse(LoadingDialog.getInstance(activity).isShowing());
    }
}

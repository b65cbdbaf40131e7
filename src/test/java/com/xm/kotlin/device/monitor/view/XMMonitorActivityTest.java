/*
 * Tests the live view screen. start passes "devId" and idles the main looper, so play or password
 * events have arrived. A device that plays closes the wait dialog. A device whose stored password
 * is wrong shows the password dialog, and confirming a typed password closes both dialogs. A
 * password error for a device missing from the account's records must leave the screen open.
 */
package com.xm.kotlin.device.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.manager.account.AccountLogin;
import com.xm.ui.widget.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playStateClosesTheWaitDialog() {
        XMMonitorActivity activity = start("1f2e3d4c5b6a7001");
        Dialog wait = null;
        // The wait dialog is picked out of all shown dialogs by its tv_loading_prompt view, since
        // other dialogs may follow it; the last match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_loading_prompt) != null) {
                wait = dialog;
            }
        }
        assertNotNull(wait);
        assertFalse(wait.isShowing());
        // this screen has no capture: the shared layout's capture button is not shown
        assertEquals(View.GONE, activity.findViewById(R.id.btn_monitor_capture).getVisibility());
    }

    @Test
    public void wrongDevicePasswordAsksForItThenPlays() {
        XMMonitorActivity activity = start("1f2e3d4c5b6a7002");
        // The password prompt is the latest dialog and shows the id of the device it asks for.
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd.isShowing());
        assertEquals("1f2e3d4c5b6a7002", ((TextView) pwd.findViewById(R.id.devId)).getText().toString());
        ((EditText) pwd.findViewById(R.id.editInputPass)).setText("garage2026");
        // The wait dialog is shown by hand, so the last assertion proves that confirming the
        // password leads to it being closed.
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
        // The screen is still open after the idle in start, so the password error was handled
        // without finishing it.
        assertFalse(activity.isFinishing());
    }
}

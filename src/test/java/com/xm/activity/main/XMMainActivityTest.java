/*
 * Checks the main screen: its first tab holds the device list fragment, switching tabs moves the
 * checked button and hides the list, and the title's right text opens QR pairing. It also checks
 * that device rows show the demo account's devices and open the live view, and that recreating the
 * screen leaves a single fragment. start builds the activity and idles the main looper, so posted
 * work such as the device state refresh has run before any assertion.
 */
package com.xm.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.manager.account.AccountLogin;
import com.xm.activity.device.monitor.view.XMMonitorActivity;
import com.xm.activity.device.router.view.SetDevToRouterByQrCodeActivity;
import com.xm.activity.main.devlist.view.XMDeviceListFragment;
import com.xm.ui.widget.ButtonCheck;
import com.xm.ui.widget.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XMMainActivityTest {

    private XMMainActivity start() {
        XMMainActivity activity = Robolectric.buildActivity(XMMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getBtnValue reads 1 for the checked tab button and 0 for the others.
     */
    private static int btnValue(XMMainActivity activity, int id) {
        return ((ButtonCheck) activity.findViewById(id)).getBtnValue();
    }

    @Test
    public void showsTheDeviceListTabAndOpensQrPairingFromTheTitle() throws Exception {
        XMMainActivity activity = start();
        // R.id.content is the container that holds the tab fragments.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(list instanceof XMDeviceListFragment);
        assertTrue(list.isVisible());
        assertEquals(1, btnValue(activity, R.id.devicelist));
        assertEquals(0, btnValue(activity, R.id.media));

        // another tab: its button is checked and the list is hidden
        Method setSelection = XMMainActivity.class.getDeclaredMethod("setSelection", int.class);
        // setSelection is private, so it is reached by reflection; index 2 is the tab whose button
        // is cloudserver.
        setSelection.setAccessible(true);
        setSelection.invoke(activity, 2);
        // Fragment transactions run on the main looper, so it is idled before the hidden state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, btnValue(activity, R.id.cloudserver));
        assertEquals(0, btnValue(activity, R.id.devicelist));
        assertTrue(list.isHidden());

        View add = activity.findViewById(R.id.xb_main_title).findViewById(R.id.right_tv);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Under Robolectric the click only records the intent, which getNextStartedActivity
        // returns.
        add.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetDevToRouterByQrCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deviceListShowsTheAccountsDevicesAndOpensTheLiveView() {
        // Logging in before start makes the list load the demo account's devices.
        AccountLogin.loginDemo();
        XMMainActivity activity = start();
        // the state refresh has come back: its wait dialog is closed
        assertTrue(!LoadingDialog.getInstance(activity).isShowing());
        RecyclerView rv = activity.findViewById(R.id.rv_dev_list);
        // Rows follow the account's order: child 0 is Front Door and child 1 is Garage.
        assertRow(rv.getChildAt(0), "Front Door", "1f2e3d4c5b6a7001", "在线状态:1");
        assertRow(rv.getChildAt(1), "Garage", "1f2e3d4c5b6a7002", "在线状态:1");

        // Clicking the second row's info area starts the live view with that row's id as the
        // "devId" extra.
        rv.getChildAt(1).findViewById(R.id.lsi_dev_info).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMMonitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1f2e3d4c5b6a7002", next.getStringExtra("devId"));
    }

    @Test
    public void recreatedScreenKeepsOneDeviceList() {
        // as on rotation: the screen saves its state, stops and is made again from that state
        XMMainActivity activity = Robolectric.buildActivity(XMMainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment means the restored list was reused rather than a second one being
        // added.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Name goes in tv, device id in tv_tip, and the state text in tv_right, which must also be
     * visible.
     */
    static void assertRow(View row, String name, String devId, String state) {
        assertEquals(name, ((TextView) row.findViewById(R.id.tv)).getText().toString());
        assertEquals(devId, ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(state, ((TextView) row.findViewById(R.id.tv_right)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_right).getVisibility());
    }
}

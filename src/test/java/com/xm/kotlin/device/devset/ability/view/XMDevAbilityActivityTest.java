/*
 * Tests the device abilities screen. start passes the id as the "devId" extra, builds the activity
 * and idles the main looper, so the ability query's answer has been shown. A known camera lists 33
 * abilities sorted by name, and a second load replaces the list rather than adding to it. An id
 * with no abilities leaves the list empty and shows an error prompt.
 */
package com.xm.kotlin.device.devset.ability.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.manager.account.AccountLogin;
import com.xm.kotlin.device.devset.ability.presenter.XMDevAbilityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XMDevAbilityActivityTest {

    @Before
    public void login() {
        // Every test runs with the demo account logged in before the screen is built.
        AccountLogin.loginDemo();
    }

    private static XMDevAbilityActivity start(String devId) {
        Intent intent = new Intent().putExtra("devId", devId);
        XMDevAbilityActivity activity = Robolectric.buildActivity(XMDevAbilityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDeviceAbilitiesSortedByName() {
        RecyclerView rv = start("1f2e3d4c5b6a7001").findViewById(R.id.rv_dev_ability);
        // the 33 switches of the camera's SystemFunction
        assertEquals(33, rv.getAdapter().getItemCount());
        View first = rv.getChildAt(0);
        // The first row shows the name in tv, its group "AlarmFunction" in tv_tip and the value
        // "On" in tv_right.
        assertEquals("AlarmConfig", text(first, R.id.tv));
        assertEquals("AlarmFunction", text(first, R.id.tv_tip));
        assertEquals("On", text(first, R.id.tv_right));
        // An empty string sorts before any name, so the first comparison always passes. compareTo
        // is case-sensitive, so order is by char code. Only laid-out children are checked, not all
        // 33.
        String previous = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            String name = text(rv.getChildAt(i), R.id.tv);
            assertTrue(previous.compareTo(name) <= 0);
            previous = name;
        }
    }

    @Test
    public void aReloadReplacesTheAbilities() {
        // A presenter built over the started activity lets the test load twice and read the count
        // directly.
        XMDevAbilityPresenter presenter = new XMDevAbilityPresenter(start("1f2e3d4c5b6a7001"));
        presenter.setDevId("1f2e3d4c5b6a7001");
        presenter.updateDevAbility();
        shadowOf(Looper.getMainLooper()).idle();
        presenter.updateDevAbility();
        shadowOf(Looper.getMainLooper()).idle();
        // Two full loads still give 33, so each load replaces the previous list.
        assertEquals(33, presenter.getAbilityCount());
    }

    @Test
    public void failureShowsTheErrorPrompt() {
        // This id yields no abilities: the adapter is empty and the latest dialog carries error
        // code -10003.
        RecyclerView rv = start("0000000000000000").findViewById(R.id.rv_dev_ability);
        assertEquals(0, rv.getAdapter().getItemCount());
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip);
        assertEquals("Operation failed:-10003", tip.getText().toString());
    }
}

/*
 * A test helper that drives XMAccountManager's login with the fixed credentials and fails the
 * calling test unless the success callback ran.
 */
package com.manager.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.lib.MsgContent;

/**
 * Test helper: logs in to the stand-in's demo account (its devices 1f2e3d4c5b6a7001 "Front Door"
 * and 1f2e3d4c5b6a7002 "Garage") as the login screens do.
 */
public final class AccountLogin {
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private AccountLogin() {
    }

    public static void loginDemo() {
        // A one-element array lets the anonymous listener set a flag that this method then reads.
        final boolean[] ok = {false};
        XMAccountManager.getInstance().login(USER, PASSWORD, 6, new BaseAccountManager.OnAccountManagerListener() {
            @Override
            public void onSuccess(int msgId) {
                ok[0] = true;
            }

            @Override
            public void onFailed(int msgId, int errorId) {
            }

            @Override
            public void onFunSDKResult(Message msg, MsgContent ex) {
            }
        });
        // The result is delivered through the main looper; idle runs it so ok[0] is settled before
        // the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("demo login", ok[0]);
    }
}

/*
 * Drives XMLoginActivity through its layout. It fills the account and password inputs inside their
 * field views, clicks the login button and idles the main looper so the login result is handled.
 * Success is judged by the next started activity and failure by the latest toast.
 */
package com.xm.activity.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.xm.activity.main.XMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XMLoginActivityTest {

    private XMLoginActivity login(String user, String pwd) {
        // setup runs create, start and resume, so the views exist before they are filled.
        XMLoginActivity activity = Robolectric.buildActivity(XMLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account_username).findViewById(R.id.et_input)).setText(user);
        ((EditText) activity.findViewById(R.id.et_account_pwd).findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.login_page_btn_login).performClick();
        // Idling runs the posted login result before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rightPasswordOpensTheMainScreen() {
        XMLoginActivity activity = login("demo", "demo123");
        // the button's white text stands on the theme colour
        GradientDrawable background = (GradientDrawable) activity.findViewById(R.id.login_page_btn_login).getBackground();
        // The button background's colour must equal the theme_color resource.
        assertEquals(activity.getColor(R.color.theme_color), background.getColor().getDefaultColor());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedLoginToastsTheErrorAndStays() {
        XMLoginActivity activity = login("demo", "wrong");
        // The error code follows the text "Login failed:", and no activity is started.
        assertEquals("Login failed:-11301", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an empty field reaches the account service, which refuses it the same way
        login("", "demo123");
        assertEquals("Login failed:-11302", ShadowToast.getTextOfLatestToast());
    }
}

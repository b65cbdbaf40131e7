/*
 * Checks that each start-screen button launches its own XMLoginActivity, one from the Java package
 * and one from the Kotlin package. It reads the intents Robolectric records instead of starting
 * the screens.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void bothButtonsOpenTheirLoginScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.findViewById(R.id.btn_start_login_java).performClick();
        // getNextStartedActivity also removes the intent it returns, so the second read sees only
        // the second click.
        Intent java = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.xm.activity.account.login.view.XMLoginActivity.class.getName(), java.getComponent().getClassName());

        activity.findViewById(R.id.btn_start_login_kotlin).performClick();
        Intent kotlin = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.xm.kotlin.account.login.view.XMLoginActivity.class.getName(), kotlin.getComponent().getClassName());
    }
}

/*
 * Robolectric tests that log in to the demo account, drive DevAbilityPresenter through a view that
 * counts its callbacks, and run queued main-looper work before checking. One test checks a
 * successful load and that a second load replaces the list rather than adding to it. The other
 * checks that a failed update never reaches the view callback and shows an error dialog carrying
 * the code instead.
 */
package app.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.manager.account.AccountLogin;
import com.xm.activity.device.devset.ability.contract.XMDevAbilityContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class DevAbilityPresenterTest {
    private Activity activity;
    /**
     * Counts onUpdateDevAbilityResult calls. Each callback also asserts success, so a failure
     * callback fails the test.
     */
    private int results;

    private final XMDevAbilityContract.IXMDevAbilityView view = new XMDevAbilityContract.IXMDevAbilityView() {
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void onUpdateDevAbilityResult(boolean success) {
            assertTrue(success);
            results++;
        }
    };

    @Before
    public void setUp() {
        AccountLogin.loginDemo();
        // setup() takes the activity through create, start and resume, so it can host the error
        // dialog in the failure test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadsTheSortedAbilitiesAndAReloadReplacesThem() {
        DevAbilityPresenter presenter = new DevAbilityPresenter(view);
        presenter.setDevId("1f2e3d4c5b6a7001");
        presenter.updateDevAbility();
        // The reply is posted to the main looper; idle() runs it so that results and the list are
        // set before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results);
        assertEquals(33, presenter.getAbilityCount());
        assertEquals("AlarmConfig", presenter.getAbilityEnable(0).getName());
        assertEquals("AlarmFunction", presenter.getAbilityEnable(0).getGroup());
        assertTrue(presenter.getAbilityEnable(0).isEnable());
        // Entries 1 and 2 must be in ascending name order, as in a sorted list.
        assertFalse(presenter.getAbilityEnable(1).getName().compareTo(presenter.getAbilityEnable(2).getName()) > 0);

        // Loading again must leave the count at 33, which shows the list is replaced rather than
        // appended to.
        presenter.updateDevAbility();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results);
        assertEquals(33, presenter.getAbilityCount());
    }

    @Test
    public void failureShowsTheErrorPrompt() {
        DevAbilityPresenter presenter = new DevAbilityPresenter(view);
        presenter.setDevId("0000000000000000");
        presenter.updateDevAbility();
        shadowOf(Looper.getMainLooper()).idle();
        // On failure the view is never called back; the latest dialog shows the message with the
        // error code appended.
        assertEquals(0, results);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip);
        assertEquals("Operation failed:-10003", tip.getText().toString());
    }
}

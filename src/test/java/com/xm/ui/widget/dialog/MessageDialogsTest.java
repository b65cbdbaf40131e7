/*
 * Robolectric tests that show three dialogs of the widget package on a live activity, read their
 * views by resource id, click their buttons and record callbacks in the shared events list so the
 * order of callbacks can be asserted. XDlg is driven through static calls once shown. The
 * update-tip test idles the main looper before reading its list, so anything show() posted there
 * has run by then.
 */
package com.xm.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogsTest {
    /**
     * setup() creates, starts and resumes the activity so it can host dialogs. JUnit builds a new
     * test instance for each test method, so each test gets a fresh activity and an empty events
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void xDlgShowsMessagesProgressAndItsButton() {
        XDlg dlg = XDlg.showNoProgressBar(activity, "Upgrade", "Downloading", "OK", v -> events.add("ok"));
        assertTrue(dlg.isShowing());
        assertEquals(R.style.CustomDialog, ((ContextThemeWrapper) dlg.getContext()).getThemeResId());
        assertEquals(dlg, ShadowDialog.getLatestDialog());
        assertEquals("Upgrade", ((TextView) dlg.findViewById(R.id.dlg_title)).getText().toString());
        // This factory leaves the progress bar GONE when the dialog first appears.
        assertEquals(View.GONE, dlg.findViewById(R.id.progressBar1).getVisibility());
        // These setters are static, yet the asserts below find their effect in dlg's views. They
        // act on the dialog XDlg is showing, so they must run before Dismiss.
        XDlg.setProgressState("Writing");
        XDlg.setProgressTotal(200);
        XDlg.setSecondaryProgress(50);
        XDlg.setProgress(true);
        assertEquals("Writing", ((TextView) dlg.findViewById(R.id.dlg_msg1)).getText().toString());
        // The expected value is 75, not the raw 50 passed in. XDlg converts the secondary progress
        // against the total of 200 before putting it on the bar.
        assertEquals(75, ((ProgressBar) dlg.findViewById(R.id.progressBar1)).getSecondaryProgress());
        dlg.findViewById(R.id.dlg_btn).performClick();
        assertEquals(List.of("ok"), events);
        // Dismiss is static as well and closes the dialog shown above.
        XDlg.Dismiss();
        assertFalse(dlg.isShowing());
    }

    @Test
    public void spotsDialogShowsTheTitleGivenToItsFirstShow() {
        SpotsDialog spots = new SpotsDialog(activity);
        spots.show("Saving");
        // The text passed to show(String) becomes the title view's text.
        assertEquals("Saving", ((TextView) spots.findViewById(R.id.title)).getText().toString());
        spots.dismiss();
    }

    @Test
    public void updateTipDialogListsChangesAndReportsTheChoice() {
        UpdateTipDialog tip = new UpdateTipDialog(activity);
        tip.setTitle("v2.0");
        tip.addContent("faster");
        tip.addContent("smaller");
        tip.setOnUpdateDialogClickListener(new UpdateTipDialog.OnUpdateDialogClickListener() {
            public void OnCommit() {
                events.add("commit");
            }

            public void OnCanel() {
                events.add("cancel");
            }
        });
        tip.show();
        // The asserts use the latest dialog Robolectric saw shown rather than tip, so they hold
        // for whatever Dialog object show() put on screen.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Runs the work queued on the main looper before the content list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shown.findViewById(R.id.dlg_content_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second string added, so rows follow the order of addContent calls.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("smaller", ((TextView) row.findViewById(R.id.dlg_content_item_text)).getText().toString());
        assertEquals("v2.0", ((TextView) shown.findViewById(R.id.dlg_top_title)).getText().toString());
        shown.findViewById(R.id.positive_button).performClick();
        // The positive button both dismisses the dialog and calls OnCommit only; OnCanel is not
        // reached, so events holds just "commit".
        assertFalse(shown.isShowing());
        assertEquals(List.of("commit"), events);
    }
}

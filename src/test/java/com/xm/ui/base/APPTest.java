/*
 * Tests APP's static helpers after SetCurActive has made a fresh activity the current one. It
 * covers screen size, ListenAllBtns wiring only the buttons in a nested layout, and ShowToast
 * cancelling the toast still showing. It also covers the progress and wait dialogs being shown and
 * closed through APP. Each test builds its own activity and makes it current before calling any
 * helper.
 */
package com.xm.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.ui.widget.dialog.ProgressLayout;
import com.xm.ui.widget.dialog.SpotsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.xm.com.libxmfunsdk.R;

/**
 * APP's global helpers, with an activity set as the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class APPTest {

    @Test
    public void currentActivityScreenSizeButtonsAndToasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.SetCurActive(activity);
        assertSame(activity, APP.CurActive());
        assertTrue(APP.GetScreenWidth() > 0 && APP.GetScreenHeight() > 0);

        LinearLayout root = new LinearLayout(activity);
        // The button sits one level down, inside row, under a root that carries the id layoutRoot.
        root.setId(R.id.layoutRoot);
        LinearLayout row = new LinearLayout(activity);
        Button button = new Button(activity);
        SeekBar seekBar = new SeekBar(activity);
        row.addView(button);
        row.addView(seekBar);
        root.addView(row);
        activity.setContentView(root);
        // A one-element array lets the lambda count clicks.
        int[] clicks = new int[1];
        APP.ListenAllBtns(activity, v -> clicks[0]++);
        button.performClick();
        assertEquals(1, clicks[0]);
        // Only the Button gets the listener; the SeekBar and the plain layout are left without
        // one.
        assertFalse(seekBar.hasOnClickListeners());
        assertFalse(row.hasOnClickListeners());

        APP.ShowToast("first");
        // The first toast is kept so the test can check it is cancelled once the second is shown.
        Toast first = ShadowToast.getLatestToast();
        APP.ShowToast("second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // a new long toast replaces the one still showing
        assertTrue(shadowOf(first).isCancelled());
    }

    @Test
    public void progressDialogShowsTheGivenTextWithItsSpots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.SetCurActive(activity);
        APP.ShowProgess("Adding the device");
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof SpotsDialog);
        assertTrue(dlg.isShowing());
        assertEquals("Adding the device", ((TextView) dlg.findViewById(R.id.title)).getText().toString());
        ProgressLayout progress = dlg.findViewById(R.id.progress);
        // One child view is expected for each spot.
        assertEquals(progress.getSpotsCount(), progress.getChildCount());
        // stopped before the looper runs: the spots loop until the dialog stops
        APP.HideProgess();
        assertFalse(dlg.isShowing());
        // This idle returns only because the spots stopped with the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitDialogShowsItsPromptUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.SetCurActive(activity);
        APP.ShowWait("Loading devices");
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        TextView prompt = dlg.findViewById(R.id.tv_loading_prompt);
        // The prompt view is visible and holds the text given to ShowWait.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("Loading devices", prompt.getText().toString());
        APP.DismissWait();
        assertFalse(dlg.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

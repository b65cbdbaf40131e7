/*
 * Checks that RollerRadioGroup, once placed in a laid-out activity, applies the selection given to
 * setData only after the main looper runs. It then reports every change to its listener as
 * "selected<-old".
 */
package com.xm.ui.widget.rollerradiogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RollerRadioGroupTest {

    @Test
    public void selectionIsAppliedAfterAttachAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RollerRadioGroup roller = new RollerRadioGroup(activity);
        root.addView(roller, new FrameLayout.LayoutParams(300, 60));
        List<String> events = new ArrayList<>();
        roller.setOnRollerListener((group, selected, old) -> events.add(selected + "<-" + old));
        roller.setData(Arrays.asList("a", "bb", "ccc"), 1);
        // Right after setData nothing is selected yet (−1); the requested index 1 waits for work
        // queued on the main looper.
        assertEquals(-1, roller.getSelectedId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, roller.getSelectedId());
        // The first report names the old selection −1, since nothing was selected before.
        assertEquals("1<--1", events.get(0));
        events.clear();
        // Selecting by the text "ccc" picks its index, 2, and the listener hears 2 replacing 1.
        roller.setSelectedId("ccc");
        assertEquals(2, roller.getSelectedId());
        assertEquals("2<-1", events.get(0));
        // Index 5 is past the three items, so the call returns false and the selection stays at 2.
        assertFalse(roller.setSelectedId(5));
        assertEquals(2, roller.getSelectedId());
    }
}

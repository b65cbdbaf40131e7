/*
 * Builds the monitor activity's window grid in Robolectric, switches it from one window to four,
 * and then drives it with a tap and a remote key. One MultiWinLayout instance carries state
 * through every step, so each step starts from the state the one before it left. The four windows
 * built here are the ones tapped, and the selection made by the tap is where the Left key starts
 * from. The listener writes its callbacks into a list, so the test can check the order in which
 * they arrive as well as their arguments.
 */
package com.xm.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * The live-view window grid of the monitor screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiWinLayoutTest {

    /**
     * Returns the resource id that a view's background was created from, or 0 when it has none, so
     * frame borders are compared by resource and not by drawable instance.
     */
    private static int bg(View v) {
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void buildsOneOrFourWindowsAndATapSelectsAWindow() {
        // setup() takes the activity through create, start and resume before the monitor layout is
        // inflated into it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.xm_activity_monitor);
        MultiWinLayout layout = activity.findViewById(R.id.fl_monitor_surface);

        // With one window, getWnd returns null for the next index instead of throwing.
        layout.setViewCount(1);
        assertTrue(layout.isSingleWnd());
        assertNotNull(layout.getWnd(0));
        assertNull(layout.getWnd(1));

        // Two direct children hold the four windows. Each window's id equals its index, and that
        // id is what getSelectedId reports later.
        ViewGroup[] wnds = layout.setViewCount(4);
        assertFalse(layout.isSingleWnd());
        assertEquals(2, layout.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertSame(wnds[i], layout.getWnd(i));
            assertTrue(wnds[i] instanceof MultiWinView);
            assertEquals(i, wnds[i].getId());
        }
        assertNull(layout.getWnd(4));
        // Selection is shown on the frame that wraps each window, and window 0 starts selected.
        ViewGroup frame0 = (ViewGroup) wnds[0].getParent();
        assertEquals(R.drawable.wnd_margin_selected, bg(frame0));
        // each frame's cover text sits in the middle, at the small text size
        TextView cover = (TextView) frame0.getChildAt(0);
        // A zero delta is enough because both sizes come from the same dimension resource.
        assertEquals(activity.getResources().getDimension(R.dimen.small_text_size), cover.getTextSize(), 0f);
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) cover.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));

        List<String> events = new ArrayList<>();
        layout.setOnMultiWndListener(new MultiWinLayout.OnMultiWndListener() {
            public boolean isDisableToChangeWndSize(int id) { return false; }
            public boolean onTouchEvent(int id, MotionEvent e) { return false; }
            public boolean onSingleWnd(int id, boolean isSingle) { return false; }
            public boolean onSelectedWnd(int id, boolean isSelected) {
                events.add("selected " + id + " " + isSelected);
                return false;
            }
            public boolean onSingleTapUp(int id, boolean isSingleWnd) {
                events.add("tap " + id);
                return false;
            }
            public boolean onSingleTapConfirmed(int id, boolean isSingleWnd) { return false; }
            public boolean onDoubleTap(View v, MotionEvent e) { return false; }
            public void onLongPress(View v, MotionEvent e) { }
        });
        // Both events share one down time, and the up event comes 50 ms later, well under the
        // platform long-press timeout.
        long now = SystemClock.uptimeMillis();
        wnds[2].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wnds[2].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals(2, layout.getSelectedId());
        // The tap is reported first, then the new window's selection, then the old window's
        // deselection.
        assertEquals(Arrays.asList("tap 2", "selected 2 true", "selected 0 false"), events);
        // the border moves from frame 0 to frame 2; the window itself gets none
        assertEquals(R.drawable.wnd_margin_selected, bg((View) wnds[2].getParent()));
        assertEquals(R.drawable.wnd_margin_normal, bg((View) wnds[0].getParent()));
        assertNull(wnds[2].getBackground());

        // a remote's Left key in the first column wraps to the end of the row above
        wnds[2].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // With two windows in each row, index 2 is column 0 of the second row, so wrapping goes to
        // the last window of row 0, which is index 1.
        assertEquals(1, layout.getSelectedId());
    }
}

/*
 * Drives the two loading views inside a LinearLayout root and inspects what they draw. The logo is
 * checked through ShadowCanvas's record of circles on a 200 by 200 bitmap, and the bars through
 * their scale fractions. Time is advanced with idle, which runs the main looper for a given span.
 * The logo's orbit also moves from one draw to the next with no idling in between. Each logo test
 * starts the animation only after layout and window focus, and stops it and idles at the end so no
 * frames stay queued.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.xm.ui.widget.icseelogoview.ICSeeLogoView;
import com.xm.ui.widget.rectloadingview.RectLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * The two loading indicators: the logo with its orbiting dot and the bars.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewsTest {
    /**
     * Set fresh in setUp, together with a root LinearLayout that becomes the activity's content
     * view.
     */
    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    /**
     * idleFor moves the looper clock forward and runs whatever falls due, such as layout passes
     * and posted animation work.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * ShadowCanvas records each draw call, so tests compare circle radii and centres instead of
     * pixels.
     */
    private static ShadowCanvas draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void logoDrawsItsRingsAndItsDotOrbitsUntilStopped() {
        ICSeeLogoView logo = new ICSeeLogoView(activity);
        root.addView(logo, new LinearLayout.LayoutParams(200, 200));
        // Idling lets the 200 by 200 layout happen; window focus is then delivered by hand before
        // drawing.
        idle(20);
        logo.onWindowFocusChanged(true);
        logo.setBackgroundStep(1f);
        ShadowCanvas still = draw(logo);
        // four rings, the centre and the small dot, outermost first
        assertEquals(6, still.getCirclePaintHistoryCount());
        // The outermost ring's radius of 100 is half the 200 px width.
        assertEquals(100f, still.getDrawnCircle(0).radius, 0f);
        assertEquals(68f, still.getDrawnCircle(1).radius, 0f);

        logo.startAnimation();
        // Index 6 is the seventh circle, drawn only while animating: the orbiting dot.
        float first = draw(logo).getDrawnCircle(6).centerX;
        for (int i = 0; i < 30; i++) {
            draw(logo);
        }
        ShadowCanvas moving = draw(logo);
        // While animating, one more circle is drawn than in the still frame.
        assertEquals(7, moving.getCirclePaintHistoryCount());
        // the orbit starts at the top and runs clockwise
        assertEquals(100f, first, 1f);
        assertTrue(moving.getDrawnCircle(6).centerX > first + 10);

        logo.stopAnimation();
        // Stopping removes the orbiting dot, which brings the count back to six circles.
        assertEquals(6, draw(logo).getCirclePaintHistoryCount());
        idle(100);
    }

    @Test
    public void logoWithWrapContentTakesTheRoomItIsGiven() {
        ICSeeLogoView logo = new ICSeeLogoView(activity);
        root.addView(logo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The root is measured at exactly 200 by 200, and the wrap_content logo takes all of it in
        // both directions.
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(200, logo.getMeasuredWidth());
        assertEquals(200, logo.getMeasuredHeight());
    }

    @Test
    public void logoDotBouncesOnTheRaisedFloorAsOnTheBottom() {
        ICSeeLogoView logo = new ICSeeLogoView(activity);
        root.addView(logo, new LinearLayout.LayoutParams(200, 200));
        idle(20);
        logo.onWindowFocusChanged(true);
        logo.startAnimation();
        // a bounce keeps the dot's x until it orbits again; every other bounce lands on a floor
        // at 85% of the height
        List<Integer> bounces = new ArrayList<>();
        // lastX is the previous frame's dot position, and run counts how many frames in a row it
        // stayed there.
        float lastX = -1;
        int run = 0;
        // A change of x after more than five still frames records that run as one bounce; the loop
        // ends after two bounces or 2000 frames.
        for (int i = 0; i < 2000 && bounces.size() < 2; i++) {
            ShadowCanvas c = draw(logo);
            float x = c.getDrawnCircle(c.getCirclePaintHistoryCount() - 1).centerX;
            if (x != lastX && run > 5) {
                bounces.add(run);
            }
            run = x == lastX ? run + 1 : 0;
            lastX = x;
        }
        logo.stopAnimation();
        idle(100);
        assertEquals(2, bounces.size());
        // The second bounce, on the floor, must last more than half as many frames as the first.
        assertTrue(bounces.toString(), bounces.get(1) > bounces.get(0) / 2);
    }

    @Test
    public void barsShrinkWhenStartedAndComeBackWhenStopped() {
        // count 4 gives four bars; the attribute name duartion is used as it is declared.
        RectLoadingView bars = new RectLoadingView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.count, "4").addAttribute(R.attr.duartion, "800").build());
        root.addView(bars, new LinearLayout.LayoutParams(200, 100));
        idle(20);
        // Before any animation every bar is at full size.
        assertArrayEquals(new float[]{1f, 1f, 1f, 1f}, bars.getFractions(), 0f);
        bars.startAnim();
        bars.stopAnim(false);
        // stopAnim(false) right after starting leaves every bar below half size once the posted
        // work has run.
        idle(0);
        for (float f : bars.getFractions()) {
            assertTrue(f < 0.5f);
        }
        // stopAnim(true) returns every bar to full size.
        bars.stopAnim(true);
        idle(0);
        assertArrayEquals(new float[]{1f, 1f, 1f, 1f}, bars.getFractions(), 0f);
    }
}

/*
 * Tests widgets that animate on their own, with Robolectric's main looper held still. After
 * building each view, the test moves the clock forward with idle, so animators and delayed posts
 * run for a known length of time. setUp gives every test a fresh activity whose content is a
 * LinearLayout root, so attaching and laying out work the same way in every test. Drawing goes
 * into a bitmap canvas whose shadow keeps a history of circles, arcs, rects and text, read back in
 * call order. Some tests sleep the real thread before a short idle, so that work timed outside the
 * looper has already happened before its posted results run.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import demo.xm.com.libxmfunsdk.R;

/**
 * Widgets that move by themselves: slide-ins, spinners, tickers and timers.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedWidgetsTest {
    /**
     * setUp recreates both fields before every test, so no view or animation carries over between
     * tests.
     */
    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
        // the first frame of the window moves the clock on; let it pass before anything animates
        idle(10);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span; this is
     * the only thing that advances animations here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Draws the view once into a fresh 400x400 bitmap and returns that canvas's shadow, whose
     * drawn-shape lists are indexed in the order the view issued its calls.
     */
    private static ShadowCanvas draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void animationsViewsSlideInFromTheirEdgeOnFirstFocus() {
        // Three views use null attributes, and the radio button is given a direction of "right",
        // so both the default edge and an explicit edge are covered.
        View[] views = {new AnimationsImageView(activity, null), new AnimationsTextView(activity, null),
                new AnimationsImageButton(activity, null), new AnimationsRadioButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.direction, "right").build())};
        for (View v : views) {
            root.addView(v, new LinearLayout.LayoutParams(100, 80));
        }
        // Lets the first layout pass run, so the views have places before focus starts the slide.
        idle(20);
        for (View v : views) {
            // Hiding each view first lets the test check that the slide-in makes it visible again.
            v.setVisibility(View.INVISIBLE);
            // The first gain of window focus is what starts each view's slide-in.
            v.onWindowFocusChanged(true);
        }
        // 1000 ms is long enough for every slide to end, which the zero-translation check below
        // needs.
        idle(1000);
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            // Each view now sits in its own wrapper at its old place, shown, and has slid home.
            assertSame(root.getChildAt(i), v.getParent());
            assertNotSame(root, v.getParent());
            assertEquals(View.VISIBLE, v.getVisibility());
            assertEquals(0f, v.getTranslationX() + v.getTranslationY(), 0f);
        }
    }

    @Test
    public void animationsMoveViewFliesInFromParentCentreAfterStart() {
        // The 400x400 parent gives the 100x100 view room to fly in from the centre.
        FrameLayout parent = new FrameLayout(activity);
        root.addView(parent, new LinearLayout.LayoutParams(400, 400));
        AnimationsMoveView v = new AnimationsMoveView(activity);
        parent.addView(v, new FrameLayout.LayoutParams(100, 100));
        v.resetAnimation();
        v.startAnimation();
        // startAnimation hides the view at once, and it shows again only after the clock moves on.
        assertEquals(View.INVISIBLE, v.getVisibility());
        // 2600 ms covers the start delay and the flight; by then the view is home, with no
        // translation and full alpha.
        idle(2600);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(0f, v.getTranslationX(), 0f);
        assertEquals(1f, v.getAlpha(), 0f);
    }

    @Test
    public void animationsViewsKeepTheirMarginsOnceAndStayInTheirRadioGroup() {
        // These views use the one-argument constructor, unlike the slide-in test.
        View[] views = {new AnimationsImageView(activity), new AnimationsTextView(activity),
                new AnimationsImageButton(activity), new AnimationsRadioButton(activity)};
        // Two radio buttons are placed in a RadioGroup to check that wrapping on focus leaves the
        // group's one-choice rule working.
        RadioGroup group = new RadioGroup(activity);
        AnimationsRadioButton a = new AnimationsRadioButton(activity);
        AnimationsRadioButton b = new AnimationsRadioButton(activity);
        group.addView(a);
        group.addView(b);
        for (View v : views) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 80);
            // The wrapper should take over this 10 px margin; if the view kept it, its left inside
            // the wrapper would be 10 and not 0.
            lp.leftMargin = 10;
            root.addView(v, lp);
        }
        root.addView(group);
        idle(20);
        for (View v : new View[]{views[0], views[1], views[2], views[3], a, b}) {
            v.onWindowFocusChanged(true);
        }
        idle(1000);
        for (View v : views) {
            // the wrapper takes the margin and the view fills the wrapper
            assertEquals(0, v.getLeft());
            assertEquals(100, v.getWidth());
        }
        // Clicking b after a must uncheck a. RadioGroup does this only for radio buttons that are
        // its direct children, so the buttons must not have been moved into wrappers.
        a.performClick();
        b.performClick();
        assertFalse(a.isChecked());
        assertEquals(b.getId(), group.getCheckedRadioButtonId());
    }

    @Test
    public void animationsMoveViewStaysInPlaceWhenLaidOutAgain() {
        FrameLayout parent = new FrameLayout(activity);
        root.addView(parent, new LinearLayout.LayoutParams(400, 400));
        AnimationsMoveView v = new AnimationsMoveView(activity);
        parent.addView(v, new FrameLayout.LayoutParams(100, 100));
        v.startAnimation();
        idle(2600);
        // the parent lays it out again, one row lower
        v.layout(0, 10, 100, 110);
        assertEquals(1f, v.getAlpha(), 0f);
        assertEquals(0f, v.getTranslationX(), 0f);
    }

    @Test
    public void batteryViewMadeInCodeCentresDotsAndTextOnItsBitmap() {
        BatteryView v = new BatteryView(activity);
        root.addView(v, new LinearLayout.LayoutParams(100, 60));
        idle(20);
        // Centring the 40x20 bitmap in the 100x60 slot gives offsets of (100 - 40) / 2 = 30 and
        // (60 - 20) / 2 = 20.
        ShadowCanvas c = draw(v);
        // the 40x20 bitmap is drawn at (30, 20): the middle dot and the text centre on (50, 30)
        assertEquals(50f, c.getDrawnCircle(1).centerX, 0f);
        assertEquals(30f, c.getDrawnCircle(1).centerY, 0f);
        ShadowCanvas.TextHistoryEvent text = c.getDrawnTextEvent(0);
        // text.x is the left edge of the text, so adding half the measured width gives its centre.
        // Ascent is negative and descent positive, so adding their mean to y gives the vertical
        // centre.
        assertEquals(50f, text.x + text.paint.measureText(text.text) / 2, 0.01f);
        assertEquals(30f, text.y + (text.paint.ascent() + text.paint.descent()) / 2, 0.01f);
        root.removeView(v);
    }

    @Test
    public void batteryViewShowsLevelProgressAndChargingState() {
        // fill_color is set so that the normal fill can be told apart from the red shown at low
        // progress.
        BatteryView v = new BatteryView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fill_color, "#ff00ff00").build());
        // addView without params gives LinearLayout's default of wrap_content in both directions.
        root.addView(v);
        idle(20);
        // wrap_content is the size of the battery bitmap
        assertEquals(40, v.getWidth());
        assertEquals(20, v.getHeight());
        // Level 6 reports FULL_POWER at once. After each setProgress, the test idles 700 ms before
        // it reads the state or draws.
        v.setLevel(6);
        assertEquals(BatteryView.FULL_POWER, v.getBatteryState());
        v.setProgress(50);
        idle(700);
        assertEquals(BatteryView.UNCHARGED, v.getBatteryState());
        assertEquals(0xff00ff00, draw(v).getDrawnRect(0).paint.getColor());
        // At progress 5 the fill is red, while at 50 it kept the attribute colour.
        v.setProgress(5);
        idle(700);
        assertEquals(0xffff0000, draw(v).getDrawnRect(0).paint.getColor());
        // The charging state is read without any idle, so setCharging takes effect right away.
        v.setCharging(true);
        assertEquals(BatteryView.CHARGING, v.getBatteryState());
        root.removeView(v);
    }

    @Test
    public void circleViewEnlargesEachDotInTurn() {
        CircleView v = new CircleView(activity);
        root.addView(v, new LinearLayout.LayoutParams(200, 40));
        idle(20);
        ShadowCanvas first = draw(v);
        // At first, dot 0 is drawn at x 70 with radius 7, which is its normal size.
        assertEquals(7f, first.getDrawnCircle(0).radius, 0f);
        assertEquals(70f, first.getDrawnCircle(0).centerX, 0f);
        // Each 300 ms step passes the enlarged radius of 9 along: dot 0 first, then dot 1, with
        // dot 0 back at 7.
        idle(300);
        assertEquals(9f, draw(v).getDrawnCircle(0).radius, 0f);
        idle(300);
        ShadowCanvas third = draw(v);
        assertEquals(7f, third.getDrawnCircle(0).radius, 0f);
        assertEquals(9f, third.getDrawnCircle(1).radius, 0f);
        root.removeView(v);
    }

    @Test
    public void rotateLoadingProgressDrawsArcsUntilStopped() {
        RotateLoadingProgress v = new RotateLoadingProgress(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loading_color, "#ff0000ff").build());
        // Measuring and laying out by hand at 100x100 gives the arcs a size without attaching the
        // view.
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 100);
        v.start();
        assertTrue(v.isStart());
        ShadowCanvas c = draw(v);
        // A running spinner draws four arcs per frame, and the last of them is painted in the
        // loading_color attribute.
        assertEquals(4, c.getArcPaintHistoryCount());
        assertEquals(0xff0000ff, c.getDrawnArc(3).paint.getColor());
        v.stop();
        // The test idles 400 ms after stop before checking, so the exit has run through the looper
        // before the view reports stopped and draws no arcs.
        idle(400);
        assertFalse(v.isStart());
        assertEquals(0, draw(v).getArcPaintHistoryCount());
    }

    @Test
    public void rotateLoadingProgressStartedDuringItsExitKeepsRunning() {
        RotateLoadingProgress v = new RotateLoadingProgress(activity);
        // start, stop and start again with no idle between them: the second start must survive the
        // pending exit.
        v.start();
        v.stop();
        v.start();
        idle(400);
        assertTrue(v.isStart());
    }

    @Test
    public void rotateViewSpinsWhileVisibleOnly() throws Exception {
        RotateView v = new RotateView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/trash_close").build());
        // The view is built in code, so onFinishInflate is called by hand before measuring.
        v.onFinishInflate();
        // Measure specs of 0 are UNSPECIFIED on both axes, so the 48 px width comes from the
        // view's content.
        v.measure(0, 0);
        assertEquals(48, v.getMeasuredWidth());
        root.addView(v);
        v.setVisibility(View.VISIBLE);
        idle(20);
        // After clearing the flag, a real 250 ms sleep and a short idle must produce at least one
        // invalidation while the view is visible.
        shadowOf(v).clearWasInvalidated();
        Thread.sleep(250);
        idle(10);
        assertTrue(shadowOf(v).wasInvalidated());
        v.setVisibility(View.GONE);
        // After hiding, this sleep and idle let any tick already in flight finish before the flag
        // is cleared again, so the last check sees only ticks that came after hiding.
        Thread.sleep(150);
        idle(10);
        shadowOf(v).clearWasInvalidated();
        Thread.sleep(250);
        idle(10);
        assertFalse(shadowOf(v).wasInvalidated());
    }

    @Test
    public void rotateViewDrawsItsBitmapAroundItsCentre() {
        RotateView v = new RotateView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/trash_close").build());
        v.onFinishInflate();
        // With 10 px of padding on each side, the bitmap's top-left corner must land at (10, 10).
        v.setPadding(10, 10, 10, 10);
        v.measure(0, 0);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        final float[] at = new float[2];
        // The anonymous canvas catches the drawBitmap position directly, rather than reading it
        // from a shadow's history.
        v.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                at[0] = left;
                at[1] = top;
            }
        });
        assertEquals(10f, at[0], 0f);
        assertEquals(10f, at[1], 0f);
    }

    @Test
    public void getVerifyCodeViewCountsDownAndFinishes() {
        GetVerifyCodeView v = new GetVerifyCodeView(activity);
        // A one-element array lets the anonymous listener set the flag.
        final boolean[] finished = {false};
        v.setOnGetCodeCountDownListener(new GetVerifyCodeView.OnGetCodeCountDownListener() {
            @Override
            public String onTick(long seconds) {
                return seconds + "s";
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        v.start();
        idle(1500);
        // The text is whatever onTick returns. After 1.5 s it is 59s or 58s, depending on how the
        // remaining time rounds, and the view stays disabled while it counts.
        assertTrue(v.getText().toString().matches("(59|58)s"));
        assertFalse(v.isEnabled());
        // Another 60 s of clock takes the countdown past zero, so onFinish has run.
        idle(60000);
        assertTrue(finished[0]);
    }

    @Test
    public void timeTextViewTicksDateAndTimer() throws Exception {
        TimeTextView v = new TimeTextView(activity);
        root.addView(v);
        // A fixed epoch time is used; one tick adds 1000 ms, and the expected text is formatted in
        // the default time zone.
        long t = 1600000000000L;
        v.setDevSysTime(t);
        v.startTimer();
        Thread.sleep(1300);
        idle(10);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t + 1000)), v.getText().toString());
        v.setShowTimeFormat(TimeTextView.SHOW_TIMES);
        // In SHOW_TIMES mode with a device time of 0, one tick shows formatTimes(1).
        v.setDevSysTime(0);
        v.startTimer();
        Thread.sleep(1300);
        idle(10);
        v.stopTimer();
        assertEquals(TimeUtils.formatTimes(1), v.getText().toString());
    }

    @Test
    public void timeTextViewTimerCountsFromZeroAfterBeingHidden() throws Exception {
        TimeTextView v = new TimeTextView(activity);
        root.addView(v);
        v.setShowTimeFormat(TimeTextView.SHOW_TIMES);
        // 65 is set before hiding; after shown again, the timer must restart from zero and not
        // from 65.
        v.setDevSysTime(65);
        v.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        v.startTimer();
        Thread.sleep(1300);
        idle(10);
        v.stopTimer();
        // one tick, or two on a slow machine
        assertTrue(v.getText().toString().matches("00:0[12]"));
    }

    @Test
    public void scrollForeverTextViewAlwaysScrolls() {
        ScrollForeverTextView v = new ScrollForeverTextView(activity);
        // The view reports itself focused even though it was never attached and focus was never
        // requested.
        assertTrue(v.isFocused());
    }
}

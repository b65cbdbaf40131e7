/*
 * Exercises the touch-driven widgets by dispatching synthetic MotionEvents straight to them. It
 * then checks the strings their listeners append to events, along with drawables, colours and
 * recorded canvas calls. Most widgets sit under a LinearLayout root and get their layout by idling
 * the main looper; a few are sized by hand with size so they need no parent. Helpers build events
 * in local or screen coordinates, draw onto a 400 by 400 recording canvas and read the resource id
 * a drawable was made from. A BitmapFactory shadow makes missing files decode to null for one
 * panorama test.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm.ui.widget.listener.OnCurrPosListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * Widgets that react to touches and clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchWidgetsTest {
    private Activity activity;
    private LinearLayout root;
    /**
     * Every listener in a test appends here, so one assertion checks both the order of the reports
     * and their content.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
        // Idling after setContentView lets the first layout pass run before any widget is added.
        idle(10);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The event has down time 0 and no meta state, and its raw position equals its local one; the
     * returned flag says whether the view handled it.
     */
    private static boolean touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        return v.dispatchTouchEvent(e);
    }

    /** A touch at (x, y) in v, with the screen coordinates a real event carries. */
    private static void touchOnScreen(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The event is created at screen coordinates so getRawX and getRawY carry the screen
        // position, then shifted back so getX and getY stay local to v.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
    }

    /**
     * Measures and lays out v at the origin with exact sizes, for views that are never attached to
     * a parent.
     */
    private static void size(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static ShadowCanvas draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * Tests tell which image is showing by the resource id its current drawable was created from.
     */
    private static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonTouchReportsQuickTapsWithItsPosition() throws Exception {
        ButtonTouch b = new ButtonTouch(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.BtText, "Home")
                .addAttribute(R.attr.BtImageNormalBg, "@drawable/ic_video_slowplay")
                .addAttribute(R.attr.BtImageSelectedBg, "@drawable/ic_video_fastplay")
                .addAttribute(R.attr.BtTextNormalColor, "#ff000000")
                .addAttribute(R.attr.BtTextSelectedColor, "#ffff0000")
                .addAttribute(R.attr.BtPaddingEnd, "3px")
                .addAttribute(R.attr.BtPaddingTop, "5px").build());
        // The view is built in code, so onFinishInflate is called by hand before btn_tv, btn_iv
        // and rl_button_touch are looked up.
        b.onFinishInflate();
        TextView text = b.findViewById(R.id.btn_tv);
        ImageView icon = b.findViewById(R.id.btn_iv);
        View rootLayout = b.findViewById(R.id.rl_button_touch);
        assertEquals("Home", text.getText().toString());
        // BtPaddingEnd becomes the inner layout's right padding and BtPaddingTop its top padding.
        assertEquals(3, rootLayout.getPaddingRight());
        assertEquals(5, rootLayout.getPaddingTop());
        b.setPosition(2);
        b.setOnClick((v, position) -> events.add("tab " + position));
        // The touch-down swaps in the selected image and the selected text colour.
        touch(b, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.ic_video_fastplay, resId(icon));
        assertEquals(0xffff0000, text.getCurrentTextColor());
        // idle moves only the looper clock, so by the wall clock this press is still short and its
        // release counts as a tap.
        idle(200);
        touch(b, MotionEvent.ACTION_UP, 5, 5);
        // Release restores the normal image.
        assertEquals(R.drawable.ic_video_slowplay, resId(icon));
        touch(b, MotionEvent.ACTION_DOWN, 5, 5);
        Thread.sleep(1050); // the press time is read from the wall clock
        touch(b, MotionEvent.ACTION_UP, 5, 5);
        // Only the quick tap is reported, with the position 2 set earlier; the press held for over
        // a second is not.
        assertEquals(List.of("tab 2"), events);
        b.setShowRightTopRedTip(true);
        // setShowRightTopRedTip makes the red_tip view visible.
        assertEquals(View.VISIBLE, b.findViewById(R.id.red_tip).getVisibility());
    }

    @Test
    public void changeColorButtonShadesWhilePressedAndToggles() {
        ChangeColorButton b = new ChangeColorButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorBtnTopText, "Top")
                .addAttribute(R.attr.colorBtnTextSize, "20px")
                .addAttribute(R.attr.colorBtnCheckEnable, "true")
                .addAttribute(R.attr.colorBtnNormalImg, "@drawable/ic_video_slowplay")
                .addAttribute(R.attr.colorBtnSelectedImg, "@drawable/ic_video_fastplay").build());
        b.onFinishInflate();
        b.setOnColorBtnClickListener(v -> events.add("click"));
        b.setOnColorBtnLongClickListener(v -> events.add("long"));
        // Attaching the button and idling gives it a layout, so the touches land inside it.
        root.addView(b);
        idle(20);
        // The button's first child is a column: the top text, then a row whose second child is the
        // image, then a third child that stays hidden here.
        LinearLayout column = (LinearLayout) b.getChildAt(0);
        TextView top = (TextView) column.getChildAt(0);
        ImageView image = (ImageView) ((LinearLayout) column.getChildAt(1)).getChildAt(1);
        assertEquals("Top", top.getText().toString());
        assertEquals(20f, top.getTextSize(), 0f);
        assertEquals(View.GONE, column.getChildAt(2).getVisibility());
        touch(b, MotionEvent.ACTION_DOWN, 1, 1);
        // While pressed, the background is a translucent shade.
        assertEquals(0x32000000, ((ColorDrawable) b.getBackground()).getColor());
        touch(b, MotionEvent.ACTION_UP, 1, 1);
        idle(10);
        // After release the shade clears to colour 0, and because checking is enabled the tap also
        // checks the button and shows the selected image.
        assertEquals(0, ((ColorDrawable) b.getBackground()).getColor());
        assertTrue(b.getChecked());
        assertEquals(R.drawable.ic_video_fastplay, resId(image));
        b.performLongClick();
        // The click listener fired on the tap and the long-click listener on performLongClick, in
        // that order.
        assertEquals(List.of("click", "long"), events);
    }

    @Test
    public void deleteToTrashViewAbsorbsOnlyNearTheIcon() {
        DeleteToTrashView v = new DeleteToTrashView(activity, Robolectric.buildAttributeSet().build());
        v.onFinishInflate();
        root.addView(v, new LinearLayout.LayoutParams(300, 300));
        idle(20);
        // Window focus is delivered by hand before the touches.
        v.onWindowFocusChanged(true);
        v.setOnDeleteTrashListener(absorbed -> events.add("delete " + absorbed));
        // A tap at the centre of the 300 by 300 view reports absorbed true, and a tap near the
        // corner reports false.
        touch(v, MotionEvent.ACTION_DOWN, 150, 150);
        touch(v, MotionEvent.ACTION_UP, 150, 150);
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(List.of("delete true", "delete false"), events);
        root.removeView(v);
    }

    @Test
    public void buttonTouchKeepsTheSelectedBackgroundAfterATouch() {
        ButtonTouch b = new ButtonTouch(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.BtValue, "1")
                .addAttribute(R.attr.BtBackgroundNor, "@drawable/ic_video_slowplay")
                .addAttribute(R.attr.BtBackgroundSel, "@drawable/ic_video_fastplay").build());
        b.onFinishInflate();
        View rootLayout = b.findViewById(R.id.rl_button_touch);
        // Both a normal release and a cancel must leave the BtBackgroundSel drawable on the root
        // layout.
        for (int end : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            touch(b, MotionEvent.ACTION_DOWN, 5, 5);
            touch(b, end, 5, 5);
            assertEquals(R.drawable.ic_video_fastplay, shadowOf(rootLayout.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void changeColorButtonScalesItsTextSizeOnce() {
        ChangeColorButton sized = new ChangeColorButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorBtnTopText, "Top").addAttribute(R.attr.colorBtnTextSize, "10sp").build());
        ChangeColorButton plain = new ChangeColorButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorBtnTopText, "Top").build());
        float[] sizes = new float[2];
        ChangeColorButton[] buttons = {sized, plain};
        for (int i = 0; i < 2; i++) {
            buttons[i].onFinishInflate();
            sizes[i] = ((TextView) ((LinearLayout) buttons[i].getChildAt(0)).getChildAt(0)).getTextSize();
        }
        // density 2: 10sp is 20 px, and the 12sp default 24 px
        assertEquals(20f, sizes[0], 0f);
        assertEquals(24f, sizes[1], 0f);
    }

    @Test
    public void deleteToTrashViewMadeInCodeKeepsAndRecyclesTheGivenBitmap() {
        DeleteToTrashView v = new DeleteToTrashView(activity);
        Bitmap drag = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The bitmap is handed over before attaching; the view keeps it as the image it drags.
        v.setMoveBitmap(drag);
        root.addView(v, new LinearLayout.LayoutParams(300, 300));
        idle(20);
        v.onWindowFocusChanged(true);
        // A touch-down at the centre must be consumed.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 150, 150));
        root.removeView(v);
        // the view kept the bitmap it was given, and recycles it on detach
        assertTrue(drag.isRecycled());
    }

    @Test
    public void moreSelectSwitchPicksTheTappedSegment() {
        MoreSelectSwitch s = new MoreSelectSwitch(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.OpenColor, "#ff00ff00").build());
        s.setOnMoreSelSwitchClickListener((sender, count, oldState, newState) ->
                events.add(count + ":" + oldState + "->" + newState));
        // With the width unspecified and the height exactly 60, the switch sizes itself to 180 px,
        // three times its height.
        s.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(180, s.getMeasuredWidth());
        s.layout(0, 0, 180, 60);
        // With three 60 px segments, x 130 falls in the segment from 120 to 180, so the state goes
        // from 0 to 2 and the listener gets count 3.
        touch(s, MotionEvent.ACTION_DOWN, 130, 30);
        assertEquals(List.of("3:0->2"), events);
        assertEquals(2, s.getSwitchState());
        // idle(600) lets the knob finish sliding before the draw.
        idle(600);
        final List<Integer> arcColours = new ArrayList<>();
        // An anonymous Canvas captures each drawArc paint colour in drawing order.
        s.draw(new Canvas(Bitmap.createBitmap(180, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                arcColours.add(paint.getColor());
            }
        });
        // With state 2 selected, the third arc is drawn in OpenColor.
        assertEquals(0xff00ff00, (int) arcColours.get(2));
        // a state past the last one wraps, and the knob slides to the wrapped place
        s.setSwitchState(4);
        idle(600);
        // With three states, 4 wraps to 1, and the knob centre at 90 is the middle of segment 1,
        // which spans 60 to 120.
        assertEquals(1, s.getSwitchState());
        assertEquals(90f, draw(s).getDrawnCircle(0).centerX, 0f);
    }

    @Test
    public void ptzViewReportsTheDirectionOfTheDrag() {
        PtzView p = new PtzView(activity);
        p.setOnPtzViewListener((direction, isEnd) -> events.add(direction + " " + isEnd));
        // size lays the view out at 400 by 300 without a parent.
        size(p, 400, 300);
        // The drag starts at the top edge and passes the centre, then goes to the right, bottom
        // and left edges. Each leg reports a new direction code with isEnd false, and the release
        // repeats the last code with isEnd true.
        touch(p, MotionEvent.ACTION_DOWN, 200, 10);
        touch(p, MotionEvent.ACTION_MOVE, 200, 150);
        touch(p, MotionEvent.ACTION_MOVE, 390, 150);
        touch(p, MotionEvent.ACTION_MOVE, 200, 290);
        touch(p, MotionEvent.ACTION_MOVE, 10, 150);
        touch(p, MotionEvent.ACTION_UP, 10, 150);
        assertEquals(List.of("0 false", "2 false", "1 false", "3 false", "3 true"), events);
    }

    @Test
    public void ptzViewSizesItsDotFromASquareView() {
        PtzView p = new PtzView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.NormalBgSrc, "@drawable/trash_close").build());
        // A square 400 by 400 layout, so the drawable is shown at the full width.
        size(p, 400, 400);
        // the image is shown 400 px wide, and the dot is an eighth of it
        assertEquals(50f, draw(p).getDrawnCircle(0).radius, 0f);
    }

    @Test
    public void revealLayoutClicksTheTouchedChildAfterTheRipple() {
        RevealLayout layout = new RevealLayout(activity);
        Button button = new Button(activity);
        button.setOnClickListener(v -> events.add("button"));
        // The button gets a fixed 200 by 100 size inside the reveal layout.
        layout.addView(button, new LinearLayout.LayoutParams(200, 100));
        root.addView(layout);
        idle(20);
        // The touch point is 50 px inside the button, offset by the button's on-screen position.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        touch(layout, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50);
        // The release is consumed, but the click is not delivered yet.
        assertTrue(touch(layout, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 50));
        assertTrue(events.isEmpty());
        idle(50);
        // After 50 ms of looper time the ripple is over and the button's click runs exactly once.
        assertEquals(List.of("button"), events);
    }

    @Test
    public void rippleButtonShowsRipplesWhileHeld() {
        RippleButton b = new RippleButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.Text, "Talk")
                .addAttribute(R.attr.TextNormalColor, "#ff000000")
                .addAttribute(R.attr.TextSelectedColor, "#ffff0000")
                .addAttribute(R.attr.RippleRes, "@drawable/playback_play_sel").build());
        b.onFinishInflate();
        // The listener logs each action and then returns false, so the button's own touch handling
        // still runs.
        b.setOnTouchListener((v, e) -> events.add("touch " + e.getAction()) && false);
        View bg = b.findViewById(R.id.iv_ripple_bg);
        View ring = b.findViewById(R.id.iv_ripple_action_3);
        TextView text = b.findViewById(R.id.tab_tv);
        // Touches go to iv_ripple_bg, the view that drives the ripple.
        touch(bg, MotionEvent.ACTION_DOWN, 1, 1);
        // While held, the outer ring iv_ripple_action_3 shows and the text takes the selected
        // colour.
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(0xffff0000, text.getCurrentTextColor());
        touch(bg, MotionEvent.ACTION_UP, 1, 1);
        // Release hides the ring and restores the normal colour.
        assertEquals(View.INVISIBLE, ring.getVisibility());
        assertEquals(0xff000000, text.getCurrentTextColor());
        // With the up gesture disabled, the release leaves the ring showing.
        b.setUpGestureEnable(false);
        touch(bg, MotionEvent.ACTION_DOWN, 1, 1);
        touch(bg, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // clearState follows; the listener saw a down (0) and an up (1) for each of the two
        // presses.
        b.clearState();
        assertEquals(List.of("touch 0", "touch 1", "touch 0", "touch 1"), events);
    }

    @Test
    public void imgBtnColorBKFillsByState() {
        ImgBtnColorBK b = new ImgBtnColorBK(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pressed_solid, "#ffff0000").build());
        // The normal fill is line_color, read from the resources.
        int normal = activity.getResources().getColor(R.color.line_color);
        // The background is a GradientDrawable whose solid fill colour follows the view's state.
        assertEquals(normal, ((GradientDrawable) b.getBackground()).getColor().getDefaultColor());
        touch(b, MotionEvent.ACTION_DOWN, 1, 1);
        // Pressing and selecting both use the pressed_solid colour.
        assertEquals(0xffff0000, ((GradientDrawable) b.getBackground()).getColor().getDefaultColor());
        touch(b, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(normal, ((GradientDrawable) b.getBackground()).getColor().getDefaultColor());
        b.setSelected(true);
        assertEquals(0xffff0000, ((GradientDrawable) b.getBackground()).getColor().getDefaultColor());
        b.setEnabled(false);
        // Disabling replaces the shape with a flat light-grey ColorDrawable.
        assertEquals(Color.LTGRAY, ((ColorDrawable) b.getBackground()).getColor());
    }

    @Test
    public void imgBtnColorBKMadeInCodeTakesItsColours() {
        ImgBtnColorBK b = new ImgBtnColorBK(activity);
        // Built in code, the view takes the pressed colour from setPressColor instead of from
        // pressed_solid.
        b.setPressColor(0xffff0000);
        b.setSelected(true);
        assertEquals(0xffff0000, ((GradientDrawable) b.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void xImageBtnSwapsImagesWhenPressed() {
        XImageBtn b = new XImageBtn(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.NormalImage, "@drawable/ic_video_slowplay")
                .addAttribute(R.attr.SelectedImage, "@drawable/ic_video_fastplay").build());
        // refreshDrawableState applies the state-based background before it is first read.
        b.refreshDrawableState();
        assertEquals(R.drawable.ic_video_slowplay, shadowOf(b.getBackground()).getCreatedFromResId());
        b.setPressed(true);
        assertEquals(R.drawable.ic_video_fastplay, shadowOf(b.getBackground()).getCreatedFromResId());
    }

    @Test
    public void xmImageViewReportsItsListPosition() {
        XMImageView v = new XMImageView(activity, null);
        // Sets the item position 3 and the child position 7.
        v.setPosition(3, 7);
        v.setOnMyClickListener((view, position) -> events.add("item " + position));
        v.setOnMyChildClickListener((view, position, child) -> events.add("child " + position + "/" + child));
        // One click notifies the item listener first, then the child listener with both positions.
        v.performClick();
        assertEquals(List.of("item 3", "child 3/7"), events);
    }

    @Test
    public void horizontalListViewLaysOutScrollsAndReportsTaps() {
        HorizontalListView list = new HorizontalListView(activity, null);
        // Ten items, each a 200 px wide TextView showing its own index.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 10;
            }

            public Object getItem(int i) {
                return i;
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View convert, ViewGroup parent) {
                TextView t = new TextView(activity);
                t.setWidth(200);
                t.setText(String.valueOf(i));
                return t;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> events.add("item " + position));
        list.setOnCurrPosListener(new OnCurrPosListener() {
            public void onDown(int x) {
                events.add("down " + x);
            }

            public void onPos(int x) {
            }

            public void onUp(int downX, int upX) {
                events.add("up " + downX + " " + upX);
            }
        });
        // In a 500 px wide list, the 200 px items fill 0 to 200, 200 to 400 and 400 to 500, so
        // three children are laid out.
        root.addView(list, new LinearLayout.LayoutParams(500, 100));
        idle(20);
        assertEquals(3, list.getChildCount());
        assertEquals("0", ((TextView) list.getChildAt(0)).getText().toString());
        // A tap at x 250 falls on item 1; touchOnScreen gives the event real raw coordinates.
        touchOnScreen(list, MotionEvent.ACTION_DOWN, 250, 5);
        touchOnScreen(list, MotionEvent.ACTION_UP, 250, 5);
        // Idling lets the posted item click run after the tap.
        idle(400);
        // The position listener reported 0 for both the down and the up before the click on item
        // 1.
        assertEquals(List.of("down 0", "up 0 0", "item 1"), events);
        // Scrolling to 300 moves item 1, which spans 200 to 400, to -100 to 100, so it becomes the
        // first child with left -100.
        list.scrollTo(300);
        idle(1000);
        assertEquals(300, list.getCurrX());
        assertEquals("1", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(-100, list.getChildAt(0).getLeft());
    }

    @Test
    public void bubbleSeekBarFloatsTheProgressOverTheThumb() {
        BubbleSeekBar bar = new BubbleSeekBar(activity);
        root.addView(bar, new LinearLayout.LayoutParams(300, 60));
        idle(20);
        // showIndicator opens the PopupWindow that the application reports as its latest, with the
        // text as its first child.
        bar.showIndicator(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView text = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        bar.setProgress(40);
        // Without an argument moveIndicator shows the progress, 40; given a string it shows that
        // string instead.
        bar.moveIndicator();
        assertEquals("40", text.getText().toString());
        bar.moveIndicator("4.0s");
        assertEquals("4.0s", text.getText().toString());
        bar.hideIndicator();
        // hideIndicator dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void panoramaViewComposesImagesAndMapsTouchesToSteps() throws Exception {
        // Four temporary PNG files copied from trash_close give the panorama real files to read.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File f = File.createTempFile("pano", ".png");
            try (InputStream in = activity.getResources().openRawResource(R.drawable.trash_close)) {
                Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            paths.add(f.getPath());
        }
        PanoramaView v = new PanoramaView(activity);
        root.addView(v, new LinearLayout.LayoutParams(192, 48));
        idle(20);
        final Bitmap[] made = new Bitmap[1];
        v.setOnPanormaViewListener(new PanoramaView.OnPanoramaViewListener() {
            public void onStartTrackingTouch() {
                events.add("start");
            }

            public void onSeleted(int value) {
                events.add("step " + value);
            }

            public void onStopTrackingTouch() {
                events.add("stop");
            }

            public void onCreatePanorama(Bitmap bitmap) {
                made[0] = bitmap;
            }
        });
        v.setImagePath(paths);
        // compose(true, 192) builds a bitmap 192 px wide; at 48 px tall it gives each of the four
        // images a 48 px slot.
        v.compose(true, 192);
        assertEquals(192, made[0].getWidth());
        assertEquals(48, made[0].getHeight());
        assertTrue(v.isEffective());
        // A touch at 48 of 192 px, a quarter of the width, reports step 25 of 100. After
        // compose(false) the same touch reports 75, counted from the other end.
        v.initPanoramaView(4, 100, 30);
        touch(v, MotionEvent.ACTION_DOWN, 48, 10);
        touch(v, MotionEvent.ACTION_UP, 48, 10);
        v.compose(false, 192);
        touch(v, MotionEvent.ACTION_DOWN, 48, 10);
        assertEquals(List.of("start", "step 25", "stop", "start", "step 75"), events);
    }

    /** BitmapFactory as on a device for a path that is not there: null, with the bounds left unread. */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            // Files that exist go to the default shadow, so the temporary PNGs still decode.
            return new File(path).exists() ? ShadowBitmapFactory.decodeFile(path, options) : null;
        }
    }

    @Test
    @Config(shadows = DeviceBitmapFactory.class)
    public void panoramaViewScalesEachImageIntoItsSlotAndSkipsAMissingOne() throws Exception {
        File f = File.createTempFile("pano", ".png");
        try (InputStream in = activity.getResources().openRawResource(R.drawable.trash_close)) {
            Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // as on a device, a file that is there but is no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File blank = File.createTempFile("pano", ".png");
        PanoramaView v = new PanoramaView(activity);
        // The first path is missing and the third file is empty; 200 px across four paths gives 50
        // px slots.
        v.setImagePath(new ArrayList<>(List.of(f.getPath() + ".missing", f.getPath(), blank.getPath(), f.getPath())));
        v.compose(true, 200);
        Bitmap made = ((BitmapDrawable) v.getDrawable()).getBitmap();
        assertEquals(50, made.getHeight());
        String drawn = shadowOf(made).getDescription();
        // The two valid files land at 50 and 150 as 50 by 50 images, and nothing is drawn at 100,
        // where the empty file sits.
        assertTrue(drawn, drawn.contains("at (50,0) with height=50 and width=50")
                && drawn.contains("at (150,0) with height=50 and width=50") && !drawn.contains("at (100,0)"));
    }

    @Test
    public void panoramaViewOutlinesTheReverseSliceAndLeavesTheCallersBitmapWhole() {
        PanoramaView v = new PanoramaView(activity);
        root.addView(v, new LinearLayout.LayoutParams(200, 50));
        idle(20);
        Bitmap mine = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        // A bitmap supplied by the caller; compose(false, 0) then uses it in reverse.
        v.setBitmap(mine);
        v.compose(false, 0);
        // setShowTouchFlag makes the view outline the slice for the current step.
        v.setShowTouchFlag(true);
        v.initPanoramaView(4, 100, 30);
        // reversed, step 30 is where a touch at 140 px lands: the third slice
        assertEquals(100f, draw(v).getLastDrawnRect().left, 0f);
        root.removeView(v);
        // Detaching leaves the caller's bitmap unrecycled, unlike the drag bitmap handed to
        // DeleteToTrashView.
        assertFalse(mine.isRecycled());
    }

    @Test
    public void colorSeekBarReportsTheColourUnderTheThumb() {
        ColorSeekBar bar = new ColorSeekBar(activity);
        final List<Integer> colours = new ArrayList<>();
        bar.setOnColorSeekBarChangeListener((seekBar, color, fromUser) -> {
            colours.add(color);
            events.add("user " + fromUser);
        });
        // Before any layout, the colour under the thumb is white.
        assertEquals(Color.WHITE, bar.getColorVal());
        size(bar, 300, 40);
        // The background is set after sizing, from the theme_color resource.
        bar.setBackgroundResource(R.color.theme_color);
        // Moving to the maximum notifies the listener with a colour other than white, and fromUser
        // is false because code made the change.
        bar.setProgress(bar.getMax());
        assertNotEquals(Color.WHITE, (int) colours.get(colours.size() - 1));
        assertEquals("user false", events.get(events.size() - 1));
    }
}

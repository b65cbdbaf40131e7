/*
 * Robolectric tests that drive the custom widgets and check what a user would see. setUp gives
 * each test a freshly resumed activity. Each test then either inflates one of the app's layouts
 * into that activity or builds the widget in code from a synthetic AttributeSet. It then acts
 * through clicks, touch events and setters, and asserts on visibility, colours, text and listener
 * calls. Widgets built in code get onFinishInflate called by the test itself. Where a widget's
 * reaction is posted to the main thread, the test idles the main looper before asserting.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * The widgets the app's screens are built from, inflated from those screens' layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {
    /**
     * Replaced in every test by setUp, so a layout set with setContentView in one test never leaks
     * into the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views placed in it are
        // attached and accept clicks and touch events.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void textFieldsReturnWhatWasTypedAndThePasswordShowsAndHides() {
        // The login layout holds the username field, and the field holds its own clear button and
        // input, so those two are looked up inside it rather than in the whole activity.
        activity.setContentView(R.layout.xm_activity_login);
        XMEditText name = activity.findViewById(R.id.et_account_username);
        View clear = name.findViewById(R.id.btn_clear);
        ((EditText) name.findViewById(R.id.et_input)).setText("  user1 ");
        assertEquals("user1", name.getEditText());
        assertEquals(View.VISIBLE, clear.getVisibility());
        // One click on the clear button both empties the field and hides the button again.
        clear.performClick();
        assertEquals("", name.getEditText());
        assertEquals(View.GONE, clear.getVisibility());

        XMPwdEditText pwd = activity.findViewById(R.id.et_account_pwd);
        EditText pwdInput = pwd.findViewById(R.id.et_pwd);
        ButtonCheck eye = pwd.findViewById(R.id.btn_show_pwd);
        pwdInput.setText("secret");
        assertEquals("secret", pwd.getEditText());
        // The password starts masked. The first click on the eye removes the transformation and
        // sets the eye's value to 1. The second click restores the mask and sets it back to 0, so
        // the value always mirrors whether the password is shown.
        assertTrue(pwdInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertNull(pwdInput.getTransformationMethod());
        assertEquals(1, eye.getBtnValue());
        eye.performClick();
        assertTrue(pwdInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(0, eye.getBtnValue());
    }

    @Test
    public void textFieldsMadeInCodeTakeTheirText() {
        XMEditText name = new XMEditText(activity);
        // A field made in code trims text passed to setEditText the same way as typed text, and
        // showPwd(true) unmasks just as the eye click does.
        name.setEditText(" user1 ");
        assertEquals("user1", name.getEditText());
        XMPwdEditText pwd = new XMPwdEditText(activity);
        pwd.setEditText("secret");
        pwd.showPwd(true);
        assertNull(((EditText) pwd.findViewById(R.id.et_pwd)).getTransformationMethod());
    }

    /**
     * Assumes the background is a GradientDrawable and reads the default colour of its colour
     * list, which is the solid colour the widget last set for its current state.
     */
    private static int colour(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Builds one event at (5, 5) with down time and event time both "now". Sending it through
     * dispatchTouchEvent makes it run through the view's own touch handling.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void btnColorBKShowsItsPressedAndDisabledColours() {
        // Normal, pressed and disabled colours are all different, so each assertion below shows
        // exactly which state the button is drawing.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.no_press_solid, "#ff0000ff")
                .addAttribute(R.attr.pressed_solid, "#ff00ff00")
                .addAttribute(R.attr.disable_solid, "#ff888888").build();
        BtnColorBK button = new BtnColorBK(activity, attrs);
        activity.setContentView(button);
        int[] clicks = new int[1];
        button.setOnClickListener(v -> clicks[0]++);
        assertEquals(0xff0000ff, colour(button));
        // DOWN switches to the pressed colour and UP switches back. Idling the looper lets the
        // click that UP posts to the main thread run, which is what makes the click count reach 1.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(0xff00ff00, colour(button));
        touch(button, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff0000ff, colour(button));
        assertEquals(1, clicks[0]);
        // Disabling alone switches to the disabled colour, with no touch needed.
        button.setEnabled(false);
        assertEquals(0xff888888, colour(button));
    }

    @Test
    public void btnColorBKMadeInCodeOrDisabledInLayoutShowsItsColours() {
        BtnColorBK plain = new BtnColorBK(activity);
        plain.setPressColor(0xff00ff00);
        // Built without attributes, the button shows the press colour while it is selected.
        plain.setSelected(true);
        assertEquals(0xff00ff00, colour(plain));
        // enabled="false" in the attributes is applied by the constructor, and the disabled colour
        // is already shown before any call.
        BtnColorBK off = new BtnColorBK(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.enabled, "false")
                .addAttribute(R.attr.disable_solid, "#ff888888").build());
        assertFalse(off.isEnabled());
        assertEquals(0xff888888, colour(off));
    }

    @Test
    public void buttonCheckFlipsOnlyWhenItsListenerAgrees() {
        activity.setContentView(R.layout.xm_activity_main);
        ButtonCheck tab = activity.findViewById(R.id.devicelist);
        assertEquals(0, tab.getBtnValue());
        boolean[] allow = {false};
        List<Boolean> seen = new ArrayList<>();
        // The listener records the state before the flip: clicks at states 0, 0 and 1 record
        // false, false, true. Returning false keeps the value at 0. The third click unchecks the
        // tab, and setBtnValue(1) then checks it again without adding to seen.
        tab.setOnButtonClick((button, isChecked) -> {
            seen.add(isChecked);
            return allow[0];
        });
        tab.performClick();
        assertEquals(0, tab.getBtnValue());
        allow[0] = true;
        tab.performClick();
        assertTrue(tab.IsChecked());
        // Once checked, the tab's second child is drawn in theme_color.
        assertEquals(activity.getResources().getColor(R.color.theme_color),
                ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        tab.performClick();
        tab.setBtnValue(1);
        assertEquals(1, tab.getBtnValue());
        // setBtnValue does not call the listener
        assertEquals(Arrays.asList(false, false, true), seen);
    }

    @Test
    public void titleBarShowsItsTitleAndPassesLeftAndRightClicks() {
        activity.setContentView(R.layout.xm_activity_main);
        XTitleBar<?> bar = activity.findViewById(R.id.xb_main_title);
        // The title and the right-hand text come from the strings the main layout sets on the bar.
        assertEquals(activity.getString(R.string.main_title), bar.getTitleText());
        assertEquals(activity.getString(R.string.main_add_dev), bar.getRightTitleText());
        int[] clicks = new int[2];
        // Each callback counts into its own slot, so {1, 1} shows each click reached its own
        // callback and not the other.
        bar.setLeftClick(() -> clicks[0]++);
        bar.setRightTvClick(() -> clicks[1]++);
        bar.findViewById(R.id.left_ib).performClick();
        bar.findViewById(R.id.right_tv).performClick();
        assertArrayEquals(new int[]{1, 1}, clicks);
    }

    @Test
    public void titleBarWithoutColourOrSelectedImageKeepsTitleAndIconShown() {
        // The bar is built with only a title and a left icon, with no title colour and no selected
        // image. The title must fall back to default_normal_text_color, and clicking the left
        // button must leave the icon as xm_title_back.
        XTitleBar<?> bar = new XTitleBar<>(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.TitleText, "Devices")
                .addAttribute(R.attr.LeftBtn_Nor, "@drawable/xm_title_back").build());
        bar.onFinishInflate();
        assertEquals(activity.getResources().getColor(R.color.default_normal_text_color),
                ((TextView) bar.findViewById(R.id.title)).getCurrentTextColor());
        bar.getLeftBtn().performClick();
        assertEquals(R.drawable.xm_title_back, shadowOf(bar.getLeftBtn().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listSelectItemShowsItsTexts() {
        // Inflated without a parent, the layout's root is the row itself, and the cast requires
        // that root to be a ListSelectItem.
        ListSelectItem<?, ?> row = (ListSelectItem<?, ?>) LayoutInflater.from(activity)
                .inflate(R.layout.xm_adapter_dev_list, null);
        row.setTitle("Camera");
        // Setting a tip makes the tip line visible, and setting right text makes the right view
        // visible.
        row.setTip("dev1");
        row.setRightText("online");
        assertEquals("Camera", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        TextView tip = row.findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("dev1", tip.getText().toString());
        assertEquals("online", row.getRightText());
        assertEquals(View.VISIBLE, row.getRightView().getVisibility());
    }

    @Test
    public void listSelectItemSwitchesAndPicksFromItsExtraSpinner() {
        // Spinner mode with the switch shown. IconValue 1 is what getRightValue reports once
        // inflation finishes.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.Title, "Quality").addAttribute(R.attr.ItemTitleColor, "#ff000000")
                .addAttribute(R.attr.Cap, "-").addAttribute(R.attr.CapColor, "#ff000000")
                .addAttribute(R.attr.ExtraMode, "spinner").addAttribute(R.attr.ShowSwitch, "true")
                .addAttribute(R.attr.IconValue, "1").build();
        ListSelectItem<View, Integer> item = new ListSelectItem<>(activity, attrs);
        // what LayoutInflater does once the row's XML is read
        item.onFinishInflate();
        assertEquals(1, item.getRightValue());
        // A sibling TextView sits above the item in a vertical layout, so the test can see it
        // hidden while the extra spinner is open and shown again after a pick.
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView other = new TextView(activity);
        screen.addView(other);
        screen.addView(item);
        activity.setContentView(screen);

        item.setSwitchState(1);
        assertEquals(1, item.getSwitchState());

        List<Object> picked = new ArrayList<>();
        // The listener gets position, key and value. initData pairs keys and values by index, so
        // "High" goes with 2.
        item.setOnExtraSpinnerItemListener((position, key, value) -> picked.addAll(Arrays.asList(position, key, value)));
        item.getExtraSpinner().initData(new String[]{"Low", "High"}, new Integer[]{1, 2});
        // Called while the spinner is closed, this opens it and hides the sibling.
        item.toggleExtraView(false);
        assertTrue(item.isExtraViewShow());
        assertEquals(View.GONE, other.getVisibility());

        RecyclerView list = item.findViewById(R.id.rv_extraspinner);
        // An explicit measure and layout at 480 px wide make the RecyclerView create its rows, so
        // that child 1 exists and is the "High" row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Picking index 1 reports (1, "High", 2), puts "High" in the right text and 2 in the extra
        // value, closes the spinner and shows the sibling again.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1, "High", 2), picked);
        assertEquals("High", item.getRightText());
        assertEquals(Integer.valueOf(2), item.getExtraRightValue());
        assertFalse(item.isExtraViewShow());
        assertEquals(View.VISIBLE, other.getVisibility());
    }

    @Test
    public void listSelectItemTitleAndSwitchKeepTheirColoursWhenNotGiven() {
        // No ItemTitleColor and no CloseColor are given, only OpenColor, so the title and the
        // closed switch must use their own default colours.
        ListSelectItem<View, Object> row = new ListSelectItem<>(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.Title, "Name").addAttribute(R.attr.ShowSwitch, "true")
                .addAttribute(R.attr.OpenColor, "@color/hint_color").build());
        row.onFinishInflate();
        assertEquals(activity.getResources().getColor(R.color.default_normal_text_color),
                ((TextView) row.findViewById(R.id.tv)).getCurrentTextColor());
        MoreSelectSwitch s = row.findViewById(R.id.btn_switch);
        // A fixed height of 24 and an unspecified width give the switch a real size before it is
        // drawn.
        s.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        s.layout(0, 0, s.getMeasuredWidth(), 24);
        List<Integer> arcColours = new ArrayList<>();
        // The Canvas subclass records the paint colour of every arc and draws nothing, so the
        // first recorded colour is the track's.
        s.draw(new Canvas(Bitmap.createBitmap(100, 24, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                arcColours.add(paint.getColor());
            }
        });
        // the track is drawn in the close colour
        assertEquals(activity.getResources().getColor(R.color.btn_unselected), (int) arcColours.get(0));
    }

    @Test
    public void singleClickRowDropsARepeatedTap() {
        // With singleClick, a second click right after the first is dropped. After 600 ms of
        // looper time a click counts again, so the blocking window ends somewhere within that
        // time.
        ListSelectItem<View, Object> row = new ListSelectItem<>(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.singleClick, "true").build());
        row.onFinishInflate();
        int[] clicks = new int[1];
        row.setOnClickListener(v -> clicks[0]++);
        row.performClick();
        row.performClick();
        assertEquals(1, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row.performClick();
        assertEquals(2, clicks[0]);
    }
}

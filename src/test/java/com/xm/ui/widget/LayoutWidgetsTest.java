/*
 * Builds each composite widget against a Robolectric activity, feeding attributes through
 * Robolectric.buildAttributeSet, then reads back its child views, drawables, text colours and
 * listener reports. Widgets made in code get onFinishInflate called by hand before their inflated
 * children are looked up. Listener callbacks append strings to the shared events list. Main-looper
 * idling flushes posted callbacks, such as spinner selections, before the assertions read that
 * list.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * Composite widgets: what they show from their attributes and what they report back.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {
    /**
     * JUnit creates a new instance for every test, so each test gets a freshly set-up activity and
     * an empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void imageTextViewCentresItsTextOverTheImage() {
        // A size given in px is not scaled by density, so the TextView reports exactly 20.
        ImageTextView v = new ImageTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.it_text, "12")
                .addAttribute(R.attr.it_text_size, "20px")
                .addAttribute(R.attr.it_src, "@drawable/ic_video_slowplay").build());
        // Child 0 is expected to be the image and child 1 the text laid over it.
        ImageView image = (ImageView) v.getChildAt(0);
        TextView text = (TextView) v.getChildAt(1);
        assertEquals("12", text.getText().toString());
        assertEquals(20f, text.getTextSize(), 0f);
        assertEquals(R.drawable.ic_video_slowplay, shadowOf(image.getDrawable()).getCreatedFromResId());
        v.setText("13");
        assertEquals("13", text.getText().toString());
    }

    @Test
    public void imageCheckObjectPairsValuesWithImages() {
        ImageView image = new ImageView(activity);
        ImageCheckObject check = new ImageCheckObject(R.drawable.ic_video_slowplay, 0, R.drawable.ic_video_fastplay, 1);
        // The constructor pairs slowplay with value 0 and fastplay with value 1, so setting 1
        // shows fastplay and returns 1.
        assertEquals(1, check.SetValue(image, 1));
        assertEquals(R.drawable.ic_video_fastplay, shadowOf(image.getDrawable()).getCreatedFromResId());
        // An unpaired value such as 7 still returns 1, the value already shown.
        assertEquals(1, check.SetValue(image, 7));
        // SetValue2 switches to the other pair, here from 1 back to 0 with the slowplay image, and
        // GetValue then reports 0.
        assertEquals(0, check.SetValue2(image));
        assertEquals(R.drawable.ic_video_slowplay, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(0, check.GetValue());
    }

    @Test
    public void itemSetLayoutShowsTitleAndHostsTheCallersLayout() {
        ItemSetLayout v = new ItemSetLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.left_title_text, "Video")
                .addAttribute(R.attr.main_layout, "@layout/dlg_content_item").build());
        // The view is built in code, so onFinishInflate is called by hand to create the title and
        // host the main_layout resource.
        v.onFinishInflate();
        assertEquals("Video", ((TextView) v.findViewById(R.id.left_title_tv)).getText().toString());
        // The container holds exactly one child, the root of dlg_content_item, and that layout's
        // text view is reachable through the host.
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.main_layout)).getChildCount());
        assertTrue(v.findViewById(R.id.dlg_content_item_text) != null);
    }

    @Test
    public void spinnerSelectItemReportsSelectionsAndWhetherTheyWereTouched() {
        SpinnerSelectItem item = new SpinnerSelectItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Mode")
                .addAttribute(R.attr.tip, "night")
                .addAttribute(R.attr.tip_style, "1").build());
        item.onFinishInflate();
        activity.setContentView(item);
        assertEquals("Mode", item.getTitle().getText().toString());
        // tip_style 1 selects the tv_ssi_tip_1 variant as the visible tip.
        assertEquals(R.id.tv_ssi_tip_1, item.getTip().getId());
        assertEquals(View.VISIBLE, item.getTip().getVisibility());
        item.getSpinner().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new String[]{"a", "b", "c"}));
        item.setOnItemSelectedListener((vg, parent, view, position, id, touched) ->
                events.add(position + " " + touched));
        // Setting an adapter posts an initial selection report; idling delivers it and the clear
        // drops it, so only later selections are counted.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        item.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A touch-down on the spinner before the next setSelection marks that selection as
        // touched.
        item.getSpinner().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // (the spinner may report one selection twice; the touch marks the first report only)
        assertEquals("2 false", events.get(0));
        // The search starts after the last "2 false", so a repeated report of selection 2 cannot
        // shift where "1 true" is expected.
        assertEquals("1 true", events.get(events.lastIndexOf("2 false") + 1));
        item.setEnabled(false);
        // Disabling repaints the title in line_color.
        assertEquals(activity.getResources().getColor(R.color.line_color), item.getTitle().getCurrentTextColor());
    }

    @Test
    public void spinnerSelectItemGetsItsColourBackAfterBeingDisabledTwice() {
        SpinnerSelectItem item = new SpinnerSelectItem(activity);
        int colour = item.getTitle().getCurrentTextColor();
        item.setEnabled(false);
        // A second disable must not overwrite the remembered colour, so a single enable restores
        // the original.
        item.setEnabled(false);
        item.setEnabled(true);
        assertEquals(colour, item.getTitle().getCurrentTextColor());
    }

    @Test
    public void userPassEditTextKeepsOnlySingleByteCharactersWithoutSpaces() {
        // With null attributes the defaults apply: the text class with the password variation.
        UserPassEditText v = new UserPassEditText(activity, null);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, v.getInputType());
        v.setText("a b");
        // The space is removed and the cursor is placed after the two remaining characters.
        assertEquals("ab", v.getText().toString());
        assertEquals(2, v.getSelectionStart());
        // The multi-byte character is dropped and "ab" is kept.
        v.setText("ab中");
        assertEquals("ab", v.getText().toString());
    }

    @Test
    public void squareProgressBarSwitchesSpeedsAndFadesWithProgress() {
        SquareProgressBar bar = new SquareProgressBar(activity);
        bar.setOnSpeedPlayBtnClickListener(type -> events.add("speed " + type));
        View normal = bar.findViewById(R.id.iv_file_list_normal_play);
        // Fast reports type 1 and shows the normal button; slow then reports 2; tapping normal
        // reports 0 and hides that button again.
        bar.findViewById(R.id.iv_file_list_fast_play).performClick();
        assertEquals(View.VISIBLE, normal.getVisibility());
        bar.findViewById(R.id.iv_file_list_slow_play).performClick();
        normal.performClick();
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(List.of("speed 1", "speed 2", "speed 0"), events);
        // With opacity on for both flags, progress 30 sets the image alpha to 178 instead of
        // leaving the image opaque.
        bar.setOpacity(true, true);
        bar.setProgress(30);
        assertEquals(178, bar.getImageView().getImageAlpha());
        bar.setTitleName("clip");
        assertEquals("clip", bar.getTitleName().toString());
    }
}

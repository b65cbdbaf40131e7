/*
 * Exercises the dialogs of com.xm.ui.dialog on a plain activity built fresh for each test. It
 * covers MyAlertDialog's buttons, not-again box and cancel countdown, and the ok flag EditDialog
 * and PasswordErrorDlg report when reused through getInstance. It also covers SingleSelectionDlg
 * and DatePickBottomDialog shown as fragments, ItemListAdapter row clicks, and XMPromptDlg's
 * message, view and password-retry prompts. idle() runs posted main-looper work, and the countdown
 * tests sleep real time before idling.
 */
package com.xm.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.xm.ui.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * The dialogs of com.xm.ui.dialog, built and shown as the screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Hosts every dialog; the fragment dialogs are shown through its framework getFragmentManager.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertDialogButtonsNotAgainBoxAndCountdown() throws Exception {
        int[] clicks = new int[2];
        // show is never called: the assertions below find the dialog showing as soon as the
        // builder calls return.
        MyAlertDialog alert = new MyAlertDialog(activity).setTitle("Delete?")
                .setPositiveButton("OK", v -> clicks[0]++)
                .setNegativeButton("No", v -> clicks[1]++);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Delete?", ((TextView) dlg.findViewById(R.id.tv_dialog_tip)).getText().toString());
        // With both a positive and a negative button set, the divider view is visible.
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.iv_dialog_divider).getVisibility());
        dlg.findViewById(R.id.rl_dialog_positive).performClick();
        // The positive click counts only in clicks[0].
        assertArrayEquals(new int[]{1, 0}, clicks);

        alert.setNotAgainVisibility(View.VISIBLE, "Do not ask again");
        assertFalse(alert.isNotAgainChecked());
        // Clicking the box flips the state that isNotAgainChecked reads.
        dlg.findViewById(R.id.cbNotAgain).performClick();
        assertTrue(alert.isNotAgainChecked());

        // the wrapper set by setOnDismissListener stops the countdown when the dialog goes
        alert.setOnDismissListener(null);
        alert.showCancelCountDown(1);
        TextView countdown = dlg.findViewById(R.id.tv_cancel_countdown);
        // The text is "(", the seconds left, FunSDK.TS("s"), then ")"; a 1-second countdown starts
        // at 1.
        assertEquals("(1" + FunSDK.TS("s") + ")", countdown.getText().toString());
        // 1300 ms lets the one-second countdown run out with some margin; idle then runs its UI
        // update.
        Thread.sleep(1300);
        idle();
        assertEquals("(0" + FunSDK.TS("s") + ")", countdown.getText().toString());
        // Reaching zero runs the negative action once, so clicks goes from {1, 0} to {1, 1}.
        assertArrayEquals(new int[]{1, 1}, clicks);
        alert.dismiss();
        assertFalse(alert.isShowing());
    }

    @Test
    public void countdownStopsWhenTheDialogGoesWithoutADismissListener() throws Exception {
        int[] cancels = new int[1];
        MyAlertDialog alert = new MyAlertDialog(activity).setNegativeButton("No", v -> cancels[0]++);
        // Started and then dismissed before it runs out; after waiting past one second the
        // negative action must still not have run.
        alert.showCancelCountDown(1);
        alert.dismiss();
        idle();
        Thread.sleep(1300);
        idle();
        assertEquals(0, cancels[0]);
    }

    @Test
    public void reusedEditDialogsReportACancelAsNotConfirmed() {
        List<Boolean> results = new ArrayList<>();
        // The listener is set only on this instance, yet the cancel of the later getInstance
        // result is recorded, so the same dialog comes back.
        EditDialog edit = EditDialog.getInstance(activity);
        edit.setOnDismissListener((dialog, ok) -> results.add(ok));
        edit.show();
        edit.dismiss(true);
        idle();
        EditDialog.getInstance(activity).show();
        // A cancel, as from back or an outside touch, reports ok as false.
        ShadowDialog.getLatestDialog().cancel();
        idle();

        PasswordErrorDlg pwd = PasswordErrorDlg.getInstance(activity);
        pwd.setOnDismissListener((dialog, ok) -> results.add(ok));
        pwd.dismiss(true);
        idle();
        PasswordErrorDlg.getInstance(activity).show();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Order: edit confirmed, edit cancelled, password confirmed, password cancelled.
        assertEquals(Arrays.asList(true, false, true, false), results);
    }

    @Test
    public void editAndPasswordDialogsGiveTheInputAndTheDismissResult() {
        List<Boolean> results = new ArrayList<>();
        EditDialog edit = EditDialog.getInstance(activity);
        edit.setTitle("Name");
        edit.setOnDismissListener((dialog, ok) -> results.add(ok));
        edit.show();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editInputPass)).setText("Cam 1");
        // getInputText returns what was typed into the editInputPass field.
        assertEquals("Cam 1", edit.getInputText());
        edit.dismiss(true);
        assertFalse(edit.isShowing());

        PasswordErrorDlg pwd = PasswordErrorDlg.getInstance(activity);
        // PasswordErrorDlg.getInstance returns a dialog that is already showing, with no show
        // call.
        assertTrue(pwd.isShowing());
        pwd.setDevId("dev1");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editInputPass)).setText("abc");
        assertEquals("abc", pwd.getInputText());
        assertEquals("dev1", pwd.getDevId());
        pwd.setOnDismissListener((dialog, ok) -> results.add(ok));
        pwd.dismiss(false);
        idle();
        // true comes from the edit dialog's dismiss(true) and false from the password dialog's
        // dismiss(false).
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void singleSelectionReportsTheChosenOption() {
        SingleSelectionDlg dlg = new SingleSelectionDlg();
        String[] picked = {null};
        dlg.setOnSingleSelectionListener(opt -> picked[0] = opt);
        dlg.show(activity.getFragmentManager(), "selection");
        idle();
        ListView options = dlg.getDialog().findViewById(R.id.option_lv);
        // Two options are offered. Position 1 is clicked, then tv_sure confirms and reports the
        // text FunSDK.TS("Only") gives.
        assertEquals(2, options.getAdapter().getCount());
        // A null view is passed, so the item is chosen by position alone.
        options.performItemClick(null, 1, 0);
        dlg.getDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(FunSDK.TS("Only"), picked[0]);
    }

    @Test
    public void datePickerReportsThePickedDateWithTheDaysOfThatMonth() {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        DatePickBottomDialog dlg = new DatePickBottomDialog();
        // Months are 1-based here, so 2 is February, and day 28 exists in every year.
        dlg.setTimes(year, 2, 28);
        dlg.setSeq(7);
        List<Object> picked = new ArrayList<>();
        dlg.setOnDatePickerListener((y, m, d, h, min, seq) -> picked.addAll(Arrays.asList(y, m, d, h, min, seq)));
        dlg.show(activity.getFragmentManager(), "date");
        idle();
        NumberPicker days = dlg.getDialog().findViewById(R.id.numpicker_d);
        int february = new GregorianCalendar().isLeapYear(year) ? 29 : 28;
        // Picker values start at zero, so the top value is the day count minus one: 27 in a common
        // year, 28 in a leap year.
        assertEquals(february - 1, days.getMaxValue());
        dlg.getDialog().findViewById(R.id.tv_sure).performClick();
        // The year comes back as a string, month and day as zero-padded two-digit strings, hour
        // and minute as null, and seq unchanged as 7.
        assertEquals(Arrays.asList(String.valueOf(year), "02", "28", null, null, 7), picked);
    }

    @Test
    public void datePickerOpenedOnThe31stCountsTheDaysOfFebruary() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        DatePickBottomDialog dlg = new DatePickBottomDialog();
        // the picker's calendar starts on today; here today is a 31st
        Field today = DatePickBottomDialog.class.getDeclaredField("calendar");
        today.setAccessible(true);
        // Starting from January 31, setting only the month to February would not land in February
        // under lenient calendar rules. This is why the test checks that the day count is still
        // February's.
        today.set(dlg, new GregorianCalendar(year, Calendar.JANUARY, 31));
        dlg.setTimes(year, 2, 1);
        dlg.show(activity.getFragmentManager(), "date");
        idle();
        // setTimes asked for February 1, and the day wheel must match February's length.
        NumberPicker days = dlg.getDialog().findViewById(R.id.numpicker_d);
        int february = new GregorianCalendar().isLeapYear(year) ? 29 : 28;
        assertEquals(february - 1, days.getMaxValue());
    }

    @Test
    public void turningTheMonthPickerRebuildsTheDays() {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        DatePickBottomDialog dlg = new DatePickBottomDialog();
        dlg.setTimes(year, 1, 31);
        dlg.show(activity.getFragmentManager(), "date");
        idle();
        NumberPicker months = dlg.getDialog().findViewById(R.id.numpicker_Mo);
        NumberPicker days = dlg.getDialog().findViewById(R.id.numpicker_d);
        // January has 31 days, so the top zero-based value is 30.
        assertEquals(30, days.getMaxValue());
        // The wheel needs a measured size and a layout before scrollBy can move its rows.
        months.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 120, 360);
        // a drag on the wheel scrolls it; one row up is the next month
        for (int i = 0; i < 100 && months.getValue() == 0; i++) {
            // Scrolls up 5 px at a time, at most 500 px, and stops as soon as the value leaves 0.
            months.scrollBy(0, -5);
        }
        assertEquals(1, months.getValue());
        int february = new GregorianCalendar().isLeapYear(year) ? 29 : 28;
        // Moving to February rebuilds the day wheel to 27 or 28.
        assertEquals(february - 1, days.getMaxValue());
    }

    @Test
    public void itemListAdapterReportsTheClickedRow() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ItemListAdapter adapter = new ItemListAdapter();
        adapter.setData(Arrays.asList("a", "b", "c"));
        int[] clicked = {-1};
        adapter.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        list.setAdapter(adapter);
        // Sized so the three rows are laid out; otherwise getChildAt(2) could be null.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView row = list.getChildAt(2).findViewById(R.id.tv_content);
        assertEquals("c", row.getText().toString());
        // A click on the row's text view reaches the adapter's listener with position 2.
        row.performClick();
        assertEquals(2, clicked[0]);
    }

    @Test
    public void promptShowsTheMessageAndItsOkButtonCloses() {
        int[] clicks = new int[1];
        XMPromptDlg.onShow(activity, "Operation failed:-1", v -> clicks[0]++);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("Operation failed:-1", ((TextView) dlg.findViewById(R.id.tv_dialog_tip)).getText().toString());
        dlg.findViewById(R.id.rl_dialog_positive).performClick();
        assertEquals(1, clicks[0]);
        // The OK button both runs the callback and closes the dialog.
        assertFalse(dlg.isShowing());

        TextView content = new TextView(activity);
        XMPromptDlg.onShow(activity, content);
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        // The view overload uses the given view as the dialog's content, so its root is the
        // window's decor view.
        assertSame(picture.getWindow().getDecorView(), content.getRootView());
    }

    @Test
    public void passwordRetryStoresTheNewPasswordThenAsksForTheRequestAgain() {
        SDBDeviceInfo dev = new SDBDeviceInfo();
        // G.SetValue fills the byte field st_0_Devmac with the id. The dialog shows this id, and
        // the password is stored under it.
        G.SetValue(dev.st_0_Devmac, "retry-dev");
        List<Integer> resent = new ArrayList<>();
        // 5501 goes in and is handed back to the callback on confirm; resent::add records it.
        XMPromptDlg.onShowPasswordErrorDialog(activity, dev, 5501, resent::add);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("retry-dev", ((TextView) dlg.findViewById(R.id.devId)).getText().toString());
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.password_error_tip).getVisibility());

        // cancel only closes
        dlg.findViewById(R.id.btnDigCancel).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(resent.isEmpty());

        XMPromptDlg.onShowPasswordErrorDialog(activity, dev, 5501, resent::add);
        dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.editInputPass)).setText("n3wpass");
        dlg.findViewById(R.id.btnDigOk).performClick();
        assertFalse(dlg.isShowing());
        // Confirming stores the typed password for the device id, which DevGetLocalPwd reads back.
        assertEquals("n3wpass", FunSDK.DevGetLocalPwd("retry-dev"));
        // The callback ran once with 5501, only from the confirm and not from the earlier cancel.
        assertEquals(Arrays.asList(5501), resent);
    }
}

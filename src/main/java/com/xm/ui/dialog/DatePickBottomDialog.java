/*
 * Shows a bottom-anchored dialog with three scrolling columns for year, month and day. When the
 * confirm text is tapped, it reports the chosen strings to a listener. initData builds the string
 * lists, and setTimes turns a calendar date into zero-based picker positions. onCreateView loads
 * those lists and positions into the pickers. Moving the year or month column rebuilds the day
 * list through updateDayPicker, so the day column matches the month's length. The confirm handler
 * reads the picked strings back by index and passes the caller's sequence value unchanged into the
 * callback.
 */
package com.xm.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IntRange;

import com.xm.ui.widget.NumberPicker;

import demo.xm.com.libxmfunsdk.R;

import io.reactivex.annotations.Nullable;

import java.util.Calendar;
import java.util.Date;

public class DatePickBottomDialog extends DialogFragment implements View.OnClickListener {
    private TextView sureText;
    private TextView cancelText;
    private View root;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * Display strings for each column. A picker's value is an index into the matching array, so
     * each array and its picker range must stay the same length.
     */
    private String[] years;
    private String[] months;
    private String[] days;
    /**
     * Zero-based picker positions set by setTimes and applied in onCreateView. year is an offset
     * from the first listed year, not a calendar year.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;

    private OnDatePickerListener pickListener;
    /**
     * Caller-chosen number handed back unchanged as the last argument of onTimePicked.
     */
    private int seq;

    /**
     * Takes a calendar year and a 1-based month and resizes the day list to that month's length.
     * It touches the day picker only when the length differs. Moving from a 31-day month to a
     * 30-day one builds "01" to "30" and sets the day range to 0..29. Moving between two 31-day
     * months leaves the picker as it is.
     */
    private void updateDayPicker(int year, int month) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 1..12 maps to 0..11. The day is set to the 1st,
        // so that today's 29th to 31st cannot roll the calendar into the next month.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int dayLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayLength != days.length) {
            days = new String[dayLength];
            for (int i = 0; i < days.length; i++) {
                // Numbers below 10 get a leading zero, so index 0 gives "01" and index 9 gives
                // "10".
                days[i] = ((i < 9) ? "0" : "") + (i + 1);
            }
            dayPicker.setDisplayedValues(null);
            dayPicker.setMaxValue(days.length - 1);
            dayPicker.setMinValue(0);
            dayPicker.setDisplayedValues(days);
        }
    }

    /**
     * Shared by the year and month pickers. The new value argument is ignored and both columns are
     * read again, because the day count depends on both.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
            int year = Integer.parseInt(years[yearPicker.getValue()]);
            int month = Integer.parseInt(months[monthPicker.getValue()]);
            updateDayPicker(year, month);

        }
    };


    /**
     * Runs from onStart, once the dialog and its window exist. The window sits at the bottom,
     * spans the full width and wraps its content height. The back key still cancels the dialog,
     * but touches outside it do not.
     */
    private void applyWindowStyle() {
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
            window.setWindowAnimations(R.style.CornerPopwindowAnimStyle);
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void initData() {
        Date date = new Date();// 取时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int selYear = calendar.get(Calendar.YEAR);
        // Twenty years starting at the current one, so index 0 is this year and index 19 is
        // nineteen years ahead. setTimes and onCreateView rely on years[0] being the first year.
        years = new String[20];
        for (int i = 0; i < years.length; i++) {
            years[i] = (selYear++) + "";
        }
        months = new String[12];
        for (int i = 0; i < months.length; i++) {
            // Month strings "01" to "12". The index is the month minus one.
            months[i] = ((i < 9) ? "0" : "") + (i + 1);
        }
        // The day list is sized for the current month. onCreateView resizes it for the month set
        // by setTimes, and it changes again when the year or month picker moves.
        days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < days.length; i++) {
            days[i] = ((i < 9) ? "0" : "") + (i + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
        // Skipped when setTimes has already built the lists before the dialog was shown.
        if (years == null) {
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When state is restored, the lists are built again from today's date before the pickers
        // read them.
        if (savedInstanceState != null)
            initData();
        root = inflater.inflate(R.layout.date_number_pick, container, false);
        sureText = root.findViewById(R.id.tv_sure);
        cancelText = root.findViewById(R.id.tv_cancel);
        yearPicker = root.findViewById(R.id.numpicker_y);
        monthPicker = root.findViewById(R.id.numpicker_Mo);
        dayPicker = root.findViewById(R.id.numpicker_d);

        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setMaxValue(years.length - 1);
        yearPicker.setMinValue(0);
        yearPicker.setDisplayedValues(years);
        // Each picker's range is 0 to length minus 1, and it shows the strings by index. The value
        // set here is the position from setTimes, or 0 when setTimes was never called.
        yearPicker.setValue(year);

        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setMaxValue(months.length - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(months);
        monthPicker.setValue(month);

        // The day list is rebuilt for the year and month that setTimes chose.
        updateDayPicker(Integer.parseInt(years[0]) + year, month + 1);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range is set again after updateDayPicker, which only touches the picker when the
        // length changes. The day from setTimes is an index here, so day 15 becomes position 14.
        dayPicker.setMaxValue(days.length - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(days);
        dayPicker.setValue(day);

        sureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        yearPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowStyle();
    }

    @Override
    public void onClick(View v) {
        // The callback gets the shown strings, such as "03" for March, with null hour and minute.
        // The dialog closes whether or not a listener is set.
        if (v.getId() == R.id.tv_sure) {
            if (pickListener != null)
                pickListener.onTimePicked(years[yearPicker.getValue()], months[monthPicker.getValue()], days[dayPicker.getValue()], null, null, seq);
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Converts a calendar date into picker positions, building the lists first if needed so
     * years[0] is known. With years[0] as the current year, a date two years later with month 3
     * and day 15 gives positions 2, 2 and 14. Call this before the view is created, since
     * onCreateView reads these fields.
     */
    public void setTimes(int year, @IntRange(from = 1, to = 12) int month, @IntRange(from = 1, to = 31) int day) {
        if (years == null) {
            initData();
        }
        this.year = year - Integer.parseInt(years[0]);
        this.month = month - 1;
        this.day = day - 1;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setOnDatePickerListener(OnDatePickerListener listener) {
        this.pickListener = listener;
    }


    /**
     * Receives the picked values as zero-padded strings. This dialog always passes null for hour
     * and minute.
     */
    public interface OnDatePickerListener {
        /**
         * 选时间
         *
         * @param year     年
         * @param month    月
         * @param day      日
         * @param hour     时
         * @param minute   分
         * @param sequence 序号
         */
        void onTimePicked(String year, String month, String day, String hour, String minute, int sequence);
    }
}

/*
 * Builds a settings row from an inflated layout holding a title, a spinner, two tip text views
 * (tip_style picks one of them), a right-hand text and a content container. The constructor reads
 * the attributes and finds the views. onFinishInflate applies the texts and padding and records
 * the enabled text colours, so these take effect only for rows inflated from XML. A right_text
 * hides the spinner in favour of plain text. Touches on the spinner set a flag that the wrapped
 * selection listener reports and then clears, letting callers tell a user's pick from
 * setSelection.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class SpinnerSelectItem extends FrameLayout implements View.OnTouchListener {


    private TextView tvTitle;

    private Spinner spinner;
    private TextView tipView;
    private TextView rightView;
    private LinearLayout contentLayout;
    private String title;
    private String tip;
    private String right;
    private float leftPadding;
    private float rightPadding;
    private int titleColor;

    private int tipColor;
    private int rightColor;

    /**
     * Read on each callback by the adapter listener, so replacing it takes effect without
     * reinstalling anything.
     */
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Set on ACTION_DOWN on the spinner and cleared after the next reported selection.
     */
    private boolean touched;

    public SpinnerSelectItem(Context context) {
        this(context, null);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    public SpinnerSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSelectItem);
        // 0, the default, uses tv_ssi_tip_2; any other value uses tv_ssi_tip_1.
        int tipStyleFlag = ta.getInt(R.styleable.SpinnerSelectItem_tip_style, 0);
        title = ta.getString(R.styleable.SpinnerSelectItem_title);
        tip = ta.getString(R.styleable.SpinnerSelectItem_tip);
        right = ta.getString(R.styleable.SpinnerSelectItem_right_text);
        // Both paddings default to 15 dp, truncated to whole pixels.
        leftPadding = ta.getDimension(R.styleable.SpinnerSelectItem_left_padding, dpToPx(15));
        rightPadding = ta.getDimension(R.styleable.SpinnerSelectItem_right_padding, dpToPx(15));
        ta.recycle();
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.larhone_spinner_list_select_item, this, true);
        tvTitle = (TextView) findViewById(R.id.tv_ssi_title);
        spinner = (Spinner) findViewById(R.id.spinner_ssi);
        if (tipStyleFlag == 0) {
            tipView = (TextView) findViewById(R.id.tv_ssi_tip_2);
        } else {
            tipView = (TextView) findViewById(R.id.tv_ssi_tip_1);
        }

        rightView = (TextView) findViewById(R.id.tv_ssi_right);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // The row itself is the touch listener; see onTouch.
        spinner.setOnTouchListener(this);

    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (contentLayout != null) {
            // Only left and right padding come from attributes; top and bottom keep the layout's
            // values.
            contentLayout.setPadding((int) leftPadding, contentLayout.getPaddingTop(), (int) rightPadding, contentLayout.getPaddingBottom());
        }

        if (title != null) {
            tvTitle.setText(title);
        }

        // The tip view keeps its layout visibility unless a tip is given.
        if (tip != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        }

        if (right != null) {
            spinner.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(right);
        }

        // These are the colours setEnabled(true) restores.
        titleColor = tvTitle.getCurrentTextColor();
        tipColor = tipView.getCurrentTextColor();
        rightColor = rightView.getCurrentTextColor();
    }

    public TextView getTitle() {
        return tvTitle;
    }

    public TextView getTip() {
        return tipView;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public TextView getTvRight() {
        return rightView;
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // Only on the change from enabled to disabled, so a second setEnabled(false) does not
        // record the grey as the enabled colour.
        if (!enabled && tvTitle.isEnabled()) {

            // The enabled colours are captured before being replaced with line_color.
            titleColor = tvTitle.getCurrentTextColor();
            tipColor = tipView.getCurrentTextColor();
            rightColor = rightView.getCurrentTextColor();
        }
        tvTitle.setEnabled(enabled);
        tipView.setEnabled(enabled);
        rightView.setEnabled(enabled);
        spinner.setEnabled(enabled);

        // A disabled row shows all three texts in line_color, whatever their own colours.
        tvTitle.setTextColor(enabled ? titleColor : getResources().getColor(R.color.line_color));
        tipView.setTextColor(enabled ? tipColor : getResources().getColor(R.color.line_color));
        rightView.setTextColor(enabled ? rightColor : getResources().getColor(R.color.line_color));

    }


    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
        if (spinner != null) {
            // A new adapter listener is installed on every call; passing null leaves it in place,
            // but it then does nothing.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mOnItemSelectedListener) {

                        // touched is true only if a finger went down on the spinner since the last
                        // reported selection, so a selection from setSelection after a reported
                        // one arrives with false.
                        mOnItemSelectedListener.onItemSelected(SpinnerSelectItem.this, parent, view, position, id, touched);
                        // Cleared only when a listener is set, so without one a touch stays
                        // recorded until a listener is added.
                        touched = false;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        }
    }

    /**
     * Does not touch the flag, so the resulting callback reports false unless a touch is still
     * pending.
     */
    public void setSelection(int position) {
        if (null != spinner) {
            spinner.setSelection(position);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touched = true;
        }

        // Returning false leaves the touch to the spinner, so it still opens its list.
        return false;
    }

    public int getSelectedItemPosition() {
        if (null != spinner) {
            return spinner.getSelectedItemPosition();
        }

        // -1 is the same value as AdapterView.INVALID_POSITION.
        return -1;
    }

    public interface OnItemSelectedListener {
        /**
         * vg is always the reporting row, so one listener can serve several rows.
         */
        void onItemSelected(ViewGroup vg, AdapterView<?> parent, View view, int position, long id, boolean touched);
    }
}

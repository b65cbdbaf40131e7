/*
 * A tab-style button that inflates a layout holding an icon, a label and two red-dot indicators.
 * It swaps the icon, text colour and background between a normal state (index 0) and a selected
 * state (index 1). The constructor only reads XML attributes into fields. onFinishInflate finds
 * the child views, applies the stored state and installs a touch listener, so setters that touch
 * child views work only after inflation. A press shows the selected look, release or cancel
 * restores the current value's look, and a release within one second reports the stored position
 * to the listener.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

public class ButtonTouch extends LinearLayout {
    private ImageView buttonIcon = null;
    private TextView mText = null;
    private ImageView redTip = null;
    private ImageView redSecondTip = null;// 右侧二级提示
    /**
     * Each of these pairs is indexed by value: slot 0 holds the normal state and slot 1 the
     * selected state.
     */
    private int[] imageResIds = new int[2];//Normal,Select
    private int[] textColors = new int[2];//Normal,Select
    private int[] backgroundResIds = new int[2];//Normal,Select
    /**
     * Stored in the order start, end, top, bottom, which onFinishInflate reorders for setPadding.
     */
    private int[] paddings = new int[4];
    /**
     * Must be 0 or 1, because it indexes the two-element arrays directly.
     */
    private int value = 0;//0:normal;1:select
    private String text;
    private int maxLines;
    private int orientation;
    private float textSize;
    private float bottomTextTopPadding;
    private int mPosition;
    private ViewGroup rootLayout;
    private LinearLayout mLayout;
    private OnTabClickListener tabClickListener;
    private long pressTime;

    public ButtonTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bottom_touch_btn, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonTouch);
        value = typedArray.getInteger(R.styleable.ButtonTouch_BtValue, 0);
        imageResIds[0] = typedArray.getResourceId(R.styleable.ButtonTouch_BtImageNormalBg, 0);
        imageResIds[1] = typedArray.getResourceId(R.styleable.ButtonTouch_BtImageSelectedBg, 0);
        textColors[0] = typedArray.getColor(R.styleable.ButtonTouch_BtTextNormalColor, 0);
        textColors[1] = typedArray.getColor(R.styleable.ButtonTouch_BtTextSelectedColor, 0);
        backgroundResIds[0] = typedArray.getResourceId(R.styleable.ButtonTouch_BtBackgroundNor, 0);
        backgroundResIds[1] = typedArray.getResourceId(R.styleable.ButtonTouch_BtBackgroundSel, 0);
        paddings[0] = (int) typedArray.getDimension(R.styleable.ButtonTouch_BtPaddingStart, 0);
        paddings[1] = (int) typedArray.getDimension(R.styleable.ButtonTouch_BtPaddingEnd, 0);
        paddings[2] = (int) typedArray.getDimension(R.styleable.ButtonTouch_BtPaddingTop, 0);
        paddings[3] = (int) typedArray.getDimension(R.styleable.ButtonTouch_BtPaddingBottom, 0);
        // The default of 12sp is turned into pixels here, and the size is later applied in
        // COMPLEX_UNIT_PX, so it is not scaled twice.
        textSize = typedArray.getDimension(R.styleable.ButtonTouch_BtTextSize, XUtils.sp2px(context, 12));
        text = typedArray.getString(R.styleable.ButtonTouch_BtText);
        // Integer.MAX_VALUE leaves the label without a line limit unless BtMaxLines is set.
        maxLines = typedArray.getInt(R.styleable.ButtonTouch_BtMaxLines, Integer.MAX_VALUE);
        // Passed unchanged to LinearLayout.setOrientation, where 0 is HORIZONTAL and 1 is
        // VERTICAL.
        orientation = typedArray.getInt(R.styleable.ButtonTouch_android_orientation, 0);//0 horizontal, 1 vertical
        bottomTextTopPadding = typedArray.getDimension(R.styleable.ButtonTouch_BtBottomTextTopPadding, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootLayout = (ViewGroup) findViewById(R.id.rl_button_touch);
        mLayout = (LinearLayout) findViewById(R.id.ll_layout);
        buttonIcon = (ImageView) findViewById(R.id.btn_iv);
        mText = (TextView) findViewById(R.id.btn_tv);
        redTip = (ImageView) findViewById(R.id.red_tip);
        redSecondTip = (ImageView) findViewById(R.id.red_second_tip);
        // A resource id of 0 means no background was given, so the layout's own background stays.
        if (backgroundResIds[value] != 0) {
            rootLayout.setBackgroundResource(backgroundResIds[value]);
        }
        // Label styling is applied only when BtText was set; the label's colour still changes on
        // touch either way.
        if (text != null) {
            mText.setText(text);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mText.setTextColor(textColors[value]);
            mText.setMaxLines(maxLines);
            mText.setEllipsize(TextUtils.TruncateAt.END);// 超过宽度后，在尾部显示省略号
            if (bottomTextTopPadding != 0) {
                mText.setPadding(0, (int) bottomTextTopPadding, 0, 0);
            }
        }
        buttonIcon.setImageResource(imageResIds[value]);
        // Returning true consumes every event, so the view's own onTouchEvent and any standard
        // click listener never run; clicks are reported only through tabClickListener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                System.out.println("event.getAction()--" + motionEvent.getAction());
                switch (motionEvent.getAction()) {
                    // The selected look is shown whatever the current value is, and the press time
                    // is kept for the duration check on release.
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        buttonIcon.setImageResource(imageResIds[1]);
                        mText.setTextColor(textColors[1]);
                        if (backgroundResIds[1] != 0) {
                            rootLayout.setBackgroundResource(backgroundResIds[1]);
                        }
                        break;
                    // Restores the look of the current value, which may be selected if setValue(1)
                    // was called.
                    case MotionEvent.ACTION_UP:
                        buttonIcon.setImageResource(imageResIds[value]);
                        mText.setTextColor(textColors[value]);
                        if (backgroundResIds[value] != 0) {
                            rootLayout.setBackgroundResource(backgroundResIds[value]);
                        }
                        // For example, down at 5000 ms and up at 6200 ms gives 1200 ms, which is
                        // not reported as a click.
                        long pressDuration = System.currentTimeMillis() - pressTime;
                        System.out.println("event.getAction()--" + pressDuration);
                        // 按下超过1秒不算点击
                        if (tabClickListener != null && pressDuration <= 1000) {
                            tabClickListener.onTabClick(view, mPosition);
                        }
                        break;
                    // Restores the look like ACTION_UP but reports no click.
                    case MotionEvent.ACTION_CANCEL:
                        buttonIcon.setImageResource(imageResIds[value]);
                        mText.setTextColor(textColors[value]);
                        if (backgroundResIds[value] != 0) {
                            rootLayout.setBackgroundResource(backgroundResIds[value]);
                        }
                        break;
                }
                return true;
            }
        });
        mLayout.setOrientation(orientation);
        // Start maps to left and end to right, giving setPadding its left, top, right, bottom
        // order.
        rootLayout.setPadding(paddings[0], paddings[2], paddings[1], paddings[3]);
    }

    /**
     * Updates the text colour and icon right away but not the background, which catches up on the
     * next touch or background setter.
     */
    public void setValue(int value) {
        this.value = value;
        mText.setTextColor(textColors[this.value]);
        buttonIcon.setImageResource(imageResIds[this.value]);
    }

    public int getValue() {
        return value;
    }

    /**
     * The value passed to onTabClick; it defaults to 0.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * 显示右上角红点
     */
    public void setShowRightTopRedTip(boolean show) {
        // The null check covers calls made before onFinishInflate has found the view.
        if (null != redTip) {
            redTip.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * 显示右侧二级红点
     */
    public void setShowRightRecondRedTip(boolean show) {
        if (null != redSecondTip) {
            redSecondTip.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /**
     * Only stored; it shows on the next release, cancel or setValue while value is 0.
     */
    public void setNormalResource(int normalResource) {
        imageResIds[0] = normalResource;
    }

    public void setSelectResource(int selectResource) {
        imageResIds[1] = selectResource;
    }

    public void setNormalBackground(int normalResource) {
        backgroundResIds[0] = normalResource;
        // Redraws with the current value's background even though only slot 0 changed; unlike the
        // touch handler, this does not skip a 0 id.
        rootLayout.setBackgroundResource(backgroundResIds[value]);
    }

    public void setSelectBackground(int selectResource) {
        backgroundResIds[1] = selectResource;
        rootLayout.setBackgroundResource(backgroundResIds[value]);
    }

    /**
     * Only stored; it takes effect on the next state change.
     */
    public void setNormalTextColor(int normalColor) {
        textColors[0] = normalColor;
    }

    public void setSelectTextColor(int selectColor) {
        textColors[1] = selectColor;
    }

    /**
     * Both slots get the same id, so the icon no longer changes on press.
     */
    public void setImageResource(int resId) {
        imageResIds[0] = resId;
        imageResIds[1] = resId;
        buttonIcon.setImageResource(resId);
    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public void setOnClick(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Receives the touched view and the position set through setPosition.
     */
    public interface OnTabClickListener {
        /**
         * tab页面项被点击时触发的方法
         *
         * @param position 项的编号
         */
        void onTabClick(View view, int position);
    }
}

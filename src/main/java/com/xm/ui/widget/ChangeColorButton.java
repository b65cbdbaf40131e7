/*
 * A row-and-column button built from an image flanked by up to four labels, configured from XML
 * attributes that the constructor reads into fields. Only after inflation does onFinishInflate
 * call initViews to create the child views, so the setters that touch mTexts or imageView need
 * inflation to have finished. onTouch gives press feedback: on down it tints the background and
 * labels, and on up or cancel it restores them and, when checking is enabled, flips the checked
 * state through setChecked, which swaps the image. Touch, click and long-click events are
 * forwarded to optional callbacks.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class ChangeColorButton extends LinearLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Each callback field stays null until its setter is called, and null means the event is not
     * forwarded.
     */
    private OnColorBtnTouchListener touchListener = null;

    private OnColorBtnClickListener clickListener = null;

    private OnColorBtnLongClickListener longClickListener = null;

    /**
     * 设置背景色
     */
    private int mColor;

    /**
     * 四个文字的位置索引
     */
    private static int LEFT = 0;
    /**
     * The four indices must follow the order the constructor fills texts in: 0 left, 1 right, 2
     * bottom, 3 top.
     */
    private static int RIGHT = 1;
    private static int BOTTOM = 2;
    private static int TOP = 3;

    /**
     * Opaque black in ARGB, used as the default label color.
     */
    private static int BLACK = 0xff000000;

    //两种状态的Button图片
    private int[] imageResIds = new int[2];

    //左右上下四个按钮或者TextView和中间的ImageView
    private String[] texts = new String[4];

    //文字大小
    private float textSize;

    //四个按钮状态
    private Boolean[] textVisibles = new Boolean[4];

    //图片是否可见
    private Boolean imgVisible;

    //设置的透明度
    private int alpha;

    //未选中
    private boolean checked = false;

    //未悬浮状态的颜色
    private int textColor;


    //悬浮状态的颜色
    private int textPressedColor;

    //按钮是否需要切换状态的
    private boolean checkEnable;

    //按钮是否有透明度变化
    private boolean alphaEnable;

    //中心图片
    private ImageView imageView = null;

    //textview对象
    private TextView[] mTexts = new TextView[4];

    /**
     * Stacks the top label, the horizontal row and the bottom label.
     */
    private LinearLayout verticalLayout;

    /**
     * Holds the left label, the image and the right label.
     */
    private LinearLayout horizontalLayout;


    /**
     * Only reads attributes; the child views are not created here. Text size defaults to 12sp
     * converted to pixels, so a scaled density of 2.0 gives 24px. Alpha defaults to 50 out of 255.
     */
    public ChangeColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorButton);
        imageResIds[0] = typedArray.getResourceId(R.styleable.ChangeColorButton_colorBtnNormalImg, 0);
        imageResIds[1] = typedArray.getResourceId(R.styleable.ChangeColorButton_colorBtnSelectedImg, 0);
        texts[0] = typedArray.getString(R.styleable.ChangeColorButton_colorBtnLeftText);
        texts[1] = typedArray.getString(R.styleable.ChangeColorButton_colorBtnRightText);
        texts[2] = typedArray.getString(R.styleable.ChangeColorButton_colorBtnBottomText);
        texts[3] = typedArray.getString(R.styleable.ChangeColorButton_colorBtnTopText);
        textSize = typedArray.getDimension(R.styleable.ChangeColorButton_colorBtnTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textColor = typedArray.getInt(R.styleable.ChangeColorButton_colorBtnTextColor, BLACK);
        // Defaults to textColor, which is read on the line above, so pressing leaves the label
        // color unchanged unless this attribute is set.
        textPressedColor = typedArray.getInt(R.styleable.ChangeColorButton_colorBtnTextPressedColor, textColor);
        alpha = typedArray.getInt(R.styleable.ChangeColorButton_colorBtnAlpha, 50);
        imgVisible = typedArray.getBoolean(R.styleable.ChangeColorButton_colorBtnImgVisibility, true);
        checkEnable = typedArray.getBoolean(R.styleable.ChangeColorButton_colorBtnCheckEnable, false);
        alphaEnable = typedArray.getBoolean(R.styleable.ChangeColorButton_colorBtnAlphaEnable, true);

        // Called after every attribute has been read, because the array cannot be used once
        // recycled.
        typedArray.recycle();
    }


    /**
     * Builds the view tree and registers the listeners. Runs once from onFinishInflate.
     */
    private void initViews() {

        // The button listens to its own events and then hands them to the optional callbacks.
        this.setOnTouchListener(this);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);

        // 图片
        imageView = new ImageView(getContext());
        // Always starts with the normal image, even if setChecked was called before this point.
        imageView.setImageResource(imageResIds[0]);
        imageView.setVisibility(imgVisible ? View.VISIBLE : View.GONE);
        //设置文字
        for (int i = 0; i < 4; i++) {
            mTexts[i] = new TextView(getContext());
            mTexts[i].setText(texts[i]);
            // Uses the pixel unit because getDimension already returned pixels; an SP unit here
            // would scale the size a second time.
            mTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTexts[i].setTextColor(textColor);
            // A label with no text attribute starts GONE.
            mTexts[i].setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
            mTexts[i].setGravity(Gravity.CENTER);
        }

        // One centered, wrap-content params object is shared by every child.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setOrientation(HORIZONTAL);
        // Row order: left label, image, right label.
        horizontalLayout.addView(mTexts[LEFT], params);
        horizontalLayout.addView(imageView, params);
        horizontalLayout.addView(mTexts[RIGHT], params);

        verticalLayout = new LinearLayout(getContext());
        verticalLayout.setOrientation(VERTICAL);
        // Column order: top label, row, bottom label.
        verticalLayout.addView(mTexts[TOP], params);
        verticalLayout.addView(horizontalLayout, params);
        verticalLayout.addView(mTexts[BOTTOM], params);

        verticalLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.addView(verticalLayout);
    }


    /**
     * Changes only the text. A label hidden at inflation because its text was null stays GONE
     * until its visibility setter is called.
     */
    public void setBtnLeftText(String text) {
        texts[LEFT] = text;
        mTexts[LEFT].setText(texts[LEFT]);
    }

    public void setBtnRightText(String text) {
        texts[RIGHT] = text;
        mTexts[RIGHT].setText(texts[RIGHT]);
    }

    public void setBtnBottomText(String text) {
        texts[BOTTOM] = text;
        mTexts[BOTTOM].setText(texts[BOTTOM]);
    }

    public void setBtnTopText(String text) {
        texts[TOP] = text;
        mTexts[TOP].setText(texts[TOP]);
    }

    //设置左按钮文字是否可见

    public void setBtnLeftTextVisiable(Boolean visible) {
        textVisibles[LEFT] = visible;
        mTexts[LEFT].setVisibility(textVisibles[LEFT] ? View.VISIBLE : View.GONE);
    }

    public void setBtnRightTextVisiable(Boolean visible) {
        textVisibles[RIGHT] = visible;
        mTexts[RIGHT].setVisibility(textVisibles[RIGHT] ? View.VISIBLE : View.GONE);
    }

    public void setBtnBottomTextVisiable(Boolean visible) {
        textVisibles[BOTTOM] = visible;
        mTexts[BOTTOM].setVisibility(textVisibles[BOTTOM] ? View.VISIBLE : View.GONE);
    }

    public void setBtnTopTextVisiable(Boolean visible) {
        // A null argument leaves the top label's visibility unchanged.
        if (visible != null) {
            textVisibles[TOP] = visible;
            mTexts[TOP].setVisibility(textVisibles[TOP] ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Only stores the id. The displayed image changes on the next setChecked call while
     * checkEnable is true.
     */
    public void setBtnNormalImg(int resId) {
        imageResIds[0] = resId;
    }

    public void setBtnSelectedImg(int resId) {
        imageResIds[1] = resId;
    }

    /**
     * imageView exists only after initViews has run.
     */
    public void setBtImgVisiable(Boolean visible) {
        imgVisible = visible;
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Caps the value at 255, the largest channel value for Color.argb, so 300 becomes 255. It
     * takes effect on the next press.
     */
    public void setBtnAlpha(int alphaValue) {
        if (alphaValue >= 255) {
            alphaValue = 255;
        }
        alpha = alphaValue;
    }

    //设置是否可以切换状态
    public void setCheckEnable(boolean checkEnable) {
        this.checkEnable = checkEnable;
    }

    public boolean getCheckEnable() {
        return checkEnable;
    }

    /**
     * The flag is always stored, but the image is swapped only when checking is enabled and the
     * views exist; index 1 is the selected image and 0 the normal one.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checkEnable && imageView != null) {
            imageView.setImageResource(imageResIds[this.checked ? 1 : 0]);
        }
    }

    public boolean getChecked() {
        return checked;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnColorBtnTouchListener(OnColorBtnTouchListener listener) {

        touchListener = listener;
    }

    public void setOnColorBtnClickListener(OnColorBtnClickListener listener) {
        clickListener = listener;
    }

    public void setOnColorBtnLongClickListener(OnColorBtnLongClickListener listener) {
        longClickListener = listener;
    }

    public interface OnColorBtnTouchListener {
        void colorBtnOnTouch(MotionEvent event);
    }

    public interface OnColorBtnClickListener {
        void colorBtnOnClick(View view);
    }

    public interface OnColorBtnLongClickListener {
        void colorBtnOnLongClick(View view);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (alphaEnable) {
                    // With the default alpha of 50 this gives 0x32000000, a faint black overlay.
                    mColor = Color.argb(alpha, 0, 0, 0);
                    this.setBackgroundColor(mColor);
                }

                for (int i = 0; i < 4; i++) {
                    mTexts[i].setTextColor(textPressedColor);
                }
                if (touchListener != null) {
                    touchListener.colorBtnOnTouch(motionEvent);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (alphaEnable) {
                    // Fully transparent, which removes the press tint.
                    mColor = Color.argb(0, 0, 0, 0);
                    this.setBackgroundColor(mColor);
                }

                for (int i = 0; i < 4; i++) {
                    mTexts[i].setTextColor(textColor);
                }
                if (touchListener != null) {
                    touchListener.colorBtnOnTouch(motionEvent);
                }
                // Toggles on both up and cancel, so a cancelled gesture also flips the checked
                // state.
                if (checkEnable) {
                    if (!checked) {
                        setChecked(true);
                    } else {
                        setChecked(false);
                    }
                }
                break;
        }


        // Returns false so the view's own touch handling still runs and onClick and onLongClick
        // can fire.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.colorBtnOnClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.colorBtnOnLongClick(view);
        }
        // Returning true consumes the long press, so no click follows when the finger is lifted.
        return true;
    }


}

package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

/**
 * 两态按钮：图片（值 0 显示 NormalBkg，值 1 显示 SelectedBkg）及右边可选的文字。
 * 点击时先询问 OnButtonClickListener，返回 true 才切换值。
 */
public class ButtonCheck extends LinearLayout implements View.OnClickListener {
    private ImageView imageView;
    private TextView rightTextView;
    /**
     * Index 0 is the image for value 0, index 1 for value 1; 0 means no image.
     */
    private int[] bgResIds = new int[2];
    private int[] textColors = new int[2];
    private int btnValue;
    private OnButtonClickListener onButtonClickListener;

    public ButtonCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
        bgResIds[0] = ta.getResourceId(R.styleable.ButtonCheck_NormalBkg, 0);
        bgResIds[1] = ta.getResourceId(R.styleable.ButtonCheck_SelectedBkg, 0);
        textColors[0] = ta.getColor(R.styleable.ButtonCheck_TextNormalColor, Color.BLACK);
        textColors[1] = ta.getColor(R.styleable.ButtonCheck_TextSelectedColor, textColors[0]);
        float textSize = ta.getDimension(R.styleable.ButtonCheck_TextSize, 0);
        String text = ta.getString(R.styleable.ButtonCheck_Text);
        ta.recycle();

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightTextView = new TextView(context);
        rightTextView.setPadding(8, 0, 0, 0);
        if (textSize > 0) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setRightText(text);
        updateViews();
        setOnClickListener(this);
    }

    private void updateViews() {
        if (bgResIds[btnValue] != 0) {
            imageView.setImageResource(bgResIds[btnValue]);
        } else {
            imageView.setImageDrawable(null);
        }
        rightTextView.setTextColor(textColors[btnValue]);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the value before the click; returning true lets the value flip.
        boolean isChecked = btnValue == 1;
        if (onButtonClickListener == null || onButtonClickListener.onButtonClick(this, isChecked)) {
            setBtnValue(isChecked ? 0 : 1);
        }
    }

    public void setOnButtonClick(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    /**
     * 值为 0 时的图片
     */
    public void setNormalBg(int resId) {
        bgResIds[0] = resId;
        updateViews();
    }

    /**
     * 值为 1 时的图片
     */
    public void setSelectedBg(int resId) {
        bgResIds[1] = resId;
        updateViews();
    }

    /**
     * 设置值（0 或 1）并更新图片，不回调监听
     */
    public void setBtnValue(int value) {
        btnValue = value == 0 ? 0 : 1;
        updateViews();
    }

    public int getBtnValue() {
        return btnValue;
    }

    public boolean IsChecked() {
        return btnValue == 1;
    }

    /**
     * 图片右边的文字，空时隐藏
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public interface OnButtonClickListener {
        /**
         * @param isChecked 点击前的状态
         * @return true 切换状态，false 保持
         */
        boolean onButtonClick(ButtonCheck button, boolean isChecked);
    }
}

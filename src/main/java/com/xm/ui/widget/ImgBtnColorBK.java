/*
 * An image button whose background is one of two rounded GradientDrawables built from the
 * BtnColorBK attributes: index 0 for the normal state, 1 for pressed or selected. A touch listener
 * switches to the pressed drawable on down. On up or cancel it goes back to the drawable that
 * matches the selected state. setSelected and setEnabled replace the background too, and the color
 * setters change the drawables in place.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import demo.xm.com.libxmfunsdk.R;

public class ImgBtnColorBK extends AppCompatImageButton {

    /**
     * Index 0 is the normal background and index 1 is the pressed or selected one.
     */
    private GradientDrawable[] mDrawables = new GradientDrawable[2];

    public ImgBtnColorBK(Context context) {
        this(context, null);
    }


    public ImgBtnColorBK(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typed_array = context.obtainStyledAttributes(attrs, R.styleable.BtnColorBK);
        // Default corner radius is 5 px; the colors fall back to the line and theme color
        // resources.
        float fRadius = typed_array.getDimension(R.styleable.BtnColorBK_corners, 5.0f);
        int[] nColorList = new int[2];
        nColorList[0] = typed_array.getInteger(R.styleable.BtnColorBK_no_press_solid, getResources().getColor(R.color.line_color));
        nColorList[1] = typed_array.getInteger(R.styleable.BtnColorBK_pressed_solid, getResources().getColor(R.color.theme_color));
        int nStrokeColor = typed_array.getInteger(R.styleable.BtnColorBK_stroke_color, Color.WHITE);

        for (int i = 0; i < nColorList.length; ++i) {
            mDrawables[i] = new GradientDrawable();
            mDrawables[i].setColor(nColorList[i]); //内部填充颜色
            mDrawables[i].setCornerRadius(fRadius); //设置圆角
            // Both drawables get a 1 px border in the stroke color, white by default.
            mDrawables[i].setStroke(1, nStrokeColor); //设置空心边框
        }


        this.setBackground(mDrawables[0]);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setBackground(mDrawables[1]);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setBackground(mDrawables[ImgBtnColorBK.this.isSelected() ? 1 : 0]);
                        break;
                    default:
                        break;

                }
                // Returning false leaves the event to the button's own handling, so clicks still
                // fire.
                return false;
            }
        });
        typed_array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    public void setEnabled(boolean enabled) {
        try {
            // Disabling replaces the drawable with plain light gray. Enabling always restores the
            // normal drawable, whatever the selected state.
            if (enabled) {
                setBackgroundDrawable(mDrawables[0]);
            } else {
                setBackgroundColor(Color.LTGRAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setBackgroundDrawable(mDrawables[1]);
        } else {
            setBackgroundDrawable(mDrawables[0]);
        }
        super.setSelected(selected);
    }

    public void setNoPressColor(int color) {
        // Changes the drawable itself, so the new color also shows on the background currently in
        // use.
        mDrawables[0].setColor(color);
    }

    public void setPressColor(int color) {
        mDrawables[1].setColor(color);
    }
}

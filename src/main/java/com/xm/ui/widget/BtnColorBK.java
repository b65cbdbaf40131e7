/*
 * Button whose background swaps among three rounded, outlined GradientDrawables: normal, pressed
 * and disabled. The constructor builds them from styled colors, then touch events, setEnabled and
 * setSelected pick which one is shown. Selection reuses the pressed look.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import demo.xm.com.libxmfunsdk.R;

public class BtnColorBK extends AppCompatButton {

    /**
     * Index 0 is normal, 1 is pressed or selected, 2 is disabled. The field initializer runs only
     * after the super constructor returns.
     */
    private GradientDrawable[] drawables = new GradientDrawable[3];

    public BtnColorBK(Context context) {
        this(context, null);
    }

    public BtnColorBK(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BtnColorBK);
        //corner radius
        float round = array.getDimension(R.styleable.BtnColorBK_corners, 5);
        //no press solid
        int normalColor = array.getInteger(R.styleable.BtnColorBK_no_press_solid, getResources().getColor(R.color.line_color));
        //press solid
        int pressedColor = array.getInteger(R.styleable.BtnColorBK_pressed_solid, getResources().getColor(R.color.theme_color));
        //disable
        int disabledColor = array.getInteger(R.styleable.BtnColorBK_disable_solid, getResources().getColor(R.color.hint_color));
        //stroke
        int strokeColor = array.getInteger(R.styleable.BtnColorBK_stroke_color, Color.WHITE);

        int colors[] = new int[3];
        colors[0] = normalColor;
        colors[1] = pressedColor;
        colors[2] = disabledColor;
        for (int i = 0; i < colors.length; i++) {
            drawables[i] = new GradientDrawable();
            drawables[i].setColor(colors[i]);
            drawables[i].setCornerRadius(round);
            // One-pixel outline in strokeColor on all three states.
            drawables[i].setStroke(1, strokeColor);
        }

        // A layout's android:enabled="false" reaches setEnabled before the drawables exist.
        setBackground(drawables[isEnabled() ? 0 : 2]);

        // Returns false, so the button still handles the touch and fires clicks. The listener only
        // swaps backgrounds.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        setBackground(drawables[1]);
                        break;
                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        // After release, a selected button keeps the pressed look.
                        setBackground(drawables[isSelected() ? 1 : 0]);
                        break;
                }
                return false;
            }
        });

        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The catch keeps an exception from the background swap from skipping super.setEnabled.
        try {
            if (enabled) {
                setBackgroundDrawable(drawables[0]);
            } else {
                setBackgroundDrawable(drawables[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setBackgroundDrawable(drawables[1]);
        } else {
            setBackgroundDrawable(drawables[0]);
        }
        super.setSelected(selected);
    }

    /**
     * Changes the drawable in place, so the new color shows wherever it is the current background.
     */
    public void setNoPressColor(int color) {
        drawables[0].setColor(color);
    }

    public void setPressColor(int color) {
        drawables[1].setColor(color);
    }

}

/*
 * Wraps the platform number picker so that its value-change callback also passes the picker's own
 * input field. The setter below registers a platform listener that, on each change, looks up the
 * first direct EditText child and forwards it with the old and new values.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * 数字选择器；值改变的回调还带出选择器的输入框
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the inherited setter, because the parameter is the
     * nested interface type.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal, findEditText(NumberPicker.this));
            }
        });
    }

    /**
     * The picker's own input field, the first EditText among its children.
     */
    private static EditText findEditText(ViewGroup group) {
        // Only direct children are scanned, and the result is null when none is an EditText.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText);
    }
}

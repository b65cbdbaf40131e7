/*
 * Reads the SpotsCount attribute from XML when inflated, falling back to 5 when it is absent, and
 * exposes the value through getSpotsCount.
 */
package com.xm.ui.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import demo.xm.com.libxmfunsdk.R;

/**
 * Track of SpotsDialog: the spots are added on top of each other and slide by their x.
 */
public class ProgressLayout extends FrameLayout {
    private static final int DEFAULT_COUNT = 5;
    /**
     * Fixed after construction; this class has no setter.
     */
    private int spotsCount;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        spotsCount = a.getInt(R.styleable.ProgressLayout_SpotsCount, DEFAULT_COUNT);
        // The TypedArray is recycled right after reading, because the platform pools these arrays.
        a.recycle();
    }

    public int getSpotsCount() {
        return spotsCount;
    }
}

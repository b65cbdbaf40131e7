/*
 * Holds the progress-text settings behind getters. Only the alignment, the text size and the
 * percent-sign flag are set, by the constructor. customText stays "%" and textColor stays black,
 * since nothing here changes them.
 */
package com.xm.ui.widget.data;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * SquareProgressView 中进度文字的样式：对齐方式、字号、是否带 % 号、自定义文字与颜色
 */
public class PercentStyle {
    private Paint.Align align;
    /**
     * 字号(px)，0 表示按控件高度自动取值
     */
    private float textSize;
    private boolean percentSign;
    private String customText = "%";
    private int textColor = Color.BLACK;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isPercentSign() {
        return percentSign;
    }

    public String getCustomText() {
        return customText;
    }

    public int getTextColor() {
        return textColor;
    }
}

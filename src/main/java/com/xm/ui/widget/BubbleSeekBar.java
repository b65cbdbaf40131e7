/*
 * SeekBar that shows a floating text bubble through a BubbleIndicator, positioned from the thumb's
 * bounds. setThumb keeps the thumb drawable, and the show and move methods pass its bounds, so a
 * thumb must be set before they are called.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.xm.ui.widget.data.BubbleIndicator;

public class BubbleSeekBar extends SeekBar {

    /**
     * Has no initializer, so a value stored by setThumb during the super constructor is kept.
     */
    private Drawable mThumbDrawable;

    private BubbleIndicator indicator;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicator = new BubbleIndicator(context);
        indicator.createTextViewFloater(context, attrs, defStyleAttr, "100");
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumbDrawable = thumb;
    }

    public void showIndicator(int showDirect) {
        indicator.setDirection(showDirect);
        indicator.showIndicator(BubbleSeekBar.this, mThumbDrawable.getBounds());
    }

    public void moveIndicator() {
        // Passes the current progress for the bubble to display.
        indicator.moveIndicator(mThumbDrawable.getBounds(), getProgress());
    }

    public void moveIndicator(String content) {
        indicator.moveIndicator(mThumbDrawable.getBounds(), content);
    }

    public void hideIndicator() {
        indicator.hideIndicator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The indicator hears of the size change before the superclass handles it.
        indicator.changeScreenSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}

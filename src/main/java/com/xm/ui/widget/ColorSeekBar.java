/*
 * Turns a seek bar into a color picker that reports the color under the thumb to one listener. The
 * color is read from a pixel array taken from the view by XUtils.getButtonPixels, indexed by the
 * thumb's horizontal center. The array is filled on the first layout and refilled on every
 * background resource change; until then every query yields white. The bar registers itself as its
 * own change listener, and setProgress also notifies the color listener itself with fromUser
 * false.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

/**
 * 彩带btn
 *
 */
public class ColorSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Receives the color under the thumb whenever progress changes; fromUser comes from the seek
     * bar and is false for calls made through setProgress.
     */
    public interface OnColorSeekBarChangeListener {

        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);
    }


    /**
     * Kept so getColorVal can read the thumb's current bounds; it is set only through setThumb.
     */
    private Drawable mThumbDrawable;
    /**
     * Pixel colors indexed by horizontal position in the view; null until the first layout or
     * background change.
     */
    private int[] colorPixels;

    public ColorSeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes;
        applyStyledAttributes(attrs, defStyle);
        // The bar listens to itself so progress changes can become colors; setting another
        // OnSeekBarChangeListener replaces this one and the color callback stops.
        setOnSeekBarChangeListener(this);
    }

    private void applyStyledAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ColorSeekBar, defStyle, 0);
        a.recycle();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // No color lookup happens when nobody listens.
        if (colorChangeListener != null) {
            int color = getColorVal();
            colorChangeListener.onColorChanged(seekBar, color, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // DO NOTHING
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // DO NOTHING
    }

    private OnColorSeekBarChangeListener colorChangeListener;

    public void setOnColorSeekBarChangeListener(OnColorSeekBarChangeListener onColorChangedListener) {
        this.colorChangeListener = onColorChangedListener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // The base class installs the drawable first; the reference is then kept because
        // getColorVal reads its bounds.
        mThumbDrawable = thumb;
    }


    /**
     * 获取当前结果下的颜色值
     */
    public int getColorVal() {
        if (colorPixels == null)
            return Color.WHITE;
        // The thumb's bounds center is its x position and is used directly as the index, e.g. a
        // thumb centered at x = 120 reports colorPixels[120].
        return colorPixels[mThumbDrawable.getBounds().centerX()];
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Pixels are extracted only once, after the first layout gives the view a size; later
        // layouts keep the array, so only setBackgroundResource refreshes it.
        super.onLayout(changed, left, top, right, bottom);
        // 提取颜色
        if (colorPixels == null)
            colorPixels = XUtils.getButtonPixels(this);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (colorChangeListener != null) {
            int color = getColorVal();
            colorChangeListener.onColorChanged(this, color, false);
        }

    }


    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);

        // 提取颜色
        colorPixels = XUtils.getButtonPixels(this);

    }
}

/*
 * A RelativeLayout that stacks one ImageView and one TextView, both centered, with image size,
 * source, text, color and size read from the ImageTextView styleable attributes. Each constructor
 * runs readAttributes first, because initViews needs the image size. updateViews then applies the
 * text and image settings to the new children. Later setters update both the stored field and the
 * child view.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class ImageTextView extends RelativeLayout {
    public static final int DIRECTION_CENTER = 0;
    public static final int DIRECTION_LEFT_UP = 1;
    public static final int DIRECTION_RIGHT_UP = 2;
    public static final int DIRECTION_LEFT_DOWN = 3;
    public static final int DIRECTION_RIGHT_DOWN = 4;

    private int mImgWidth;
    private int mImgHeight;
    private int mSrcResId;
    private String mText;
    private int mTextColor;
    private int mTextSize;
    private int mTextDirection;
    private ImageView mImageView;
    private TextView mTextView;

    public ImageTextView(Context context) {
        super(context);
        readAttributes(null, 0);
        initViews();
        updateViews();
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        initViews();
        updateViews();
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        initViews();
        updateViews();
    }


    private void initViews() {
        mImageView = new ImageView(getContext());
        mTextView = new TextView(getContext());

        LayoutParams ivLayoutParams;
        // A fixed image size is used only when both dimensions are nonzero; otherwise the image
        // wraps its content.
        if (mImgWidth != 0 && mImgHeight != 0) {
            ivLayoutParams = new LayoutParams(mImgWidth, mImgHeight);
        } else {
            ivLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ivLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mImageView, ivLayoutParams);

        LayoutParams tvLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The text is added after the image, so it is drawn on top of it.
        addView(mTextView, tvLayoutParams);


    }

    private void readAttributes(final AttributeSet attrs, final int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.ImageTextView, defStyle, 0);
        mImgWidth = (int) typedArray.getDimension(R.styleable.ImageTextView_it_img_width, 0);
        mImgHeight = (int) typedArray.getDimension(R.styleable.ImageTextView_it_img_height, 0);
        // With no it_src attribute, the background color resource is used as the image.
        mSrcResId = typedArray.getResourceId(R.styleable.ImageTextView_it_src, R.color.thumbnail_bg_color);
        mText = typedArray.getString(R.styleable.ImageTextView_it_text);
        mTextColor = typedArray.getColor(R.styleable.ImageTextView_it_text_color, Color.WHITE);
        // The default size of 20 is in pixels, and updateViews applies it with COMPLEX_UNIT_PX.
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_it_text_size, 20);
        mTextDirection = typedArray.getInteger(R.styleable.ImageTextView_it_text_direction, DIRECTION_CENTER);

        typedArray.recycle();
    }

    private void updateViews() {
        // Without it_text the TextView stays empty; a resource id of 0 leaves the image unset.
        if (mText != null) mTextView.setText(mText);
        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        if (mSrcResId != 0) mImageView.setImageResource(mSrcResId);
    }

    public void setText(CharSequence text) {
        mText = text.toString();
        mTextView.setText(text);
    }

    /**
     * This path goes through TextView's single-argument setTextSize, which reads the size as
     * scaled pixels.
     */
    public void setTextSize(int size) {
        mTextSize = size;
        mTextView.setTextSize(mTextSize);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mTextView.setTextColor(mTextColor);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setTextDirection(int textDirection) {
        mTextDirection = textDirection;
    }

    /**
     * Null or recycled bitmaps are ignored, since drawing a recycled bitmap raises an exception.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            mImageView.setImageBitmap(bitmap);
    }
}

/*
 * Draws a bar filled from the left edge in proportion to progress, with a text label centred over
 * it. Colours and text come from XML attributes in the constructor. The paints are built in
 * onFinishInflate, which the one-argument constructor calls itself because no inflation happens
 * for it.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

import io.reactivex.annotations.Nullable;

/**
 * 进度条
 */
public class SimpleProgressBar extends View {


    private int progressColor;

    private int textColor;
    private String text = "";
    private Paint progressPaint;    //绘制进度，即矩形
    private Paint textPaint;        //绘制文字

    /**
     * Fraction of the width to fill, e.g. 0.5 on a 200 px bar fills 100 px; 0 fills the whole bar.
     */
    private float progress;

    public SimpleProgressBar(Context context) {
        super(context);
        init(null, 0);
        // Made in code, so no inflation will call this.
        onFinishInflate();
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleProgressBar, defStyle, 0);
        // Red and black are used when the attributes are absent.
        progressColor = typedArray.getColor(R.styleable.SimpleProgressBar_PbColor, Color.RED);
        textColor = typedArray.getColor(R.styleable.SimpleProgressBar_android_textColor, Color.BLACK);
        text = typedArray.getString(R.styleable.SimpleProgressBar_android_text);
        // A missing android:text becomes empty so onDraw has a string to measure and draw.
        if (text == null) {
            text = "";
        }

        typedArray.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The paints exist only after inflation (or the one-argument constructor), and the colour
        // setters below use them.
        progressPaint = new Paint();
        textPaint = new Paint();

        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(0);
        textPaint.setTextSize(XUtils.dp2px(getContext(), 16));
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A progress of exactly 0 is drawn as a full bar, the same as 1. Values are not clamped,
        // so above 1 the rect runs past the right edge and a negative value gives a rect ending
        // left of 0.
        if (progress!=0){
            //代表width*progress的区域被填充
            canvas.drawRect(0, 0, progress*getWidth(), getHeight(), progressPaint);
        }else {
            canvas.drawRect(0,0,getWidth(),getHeight(),progressPaint);
        }

        float tempWidth = textPaint.measureText(text);
        float tempHeight = textPaint.descent() - textPaint.ascent();

        // Centres the text: the baseline sits at half of view height plus text height, minus the
        // descent. For a 40 px view with ascent -15 and descent 4, the baseline is at (40 + 19) /
        // 2 - 4 = 25.5.
        canvas.drawText(text,(getMeasuredWidth()-tempWidth)/2,(getMeasuredHeight() + tempHeight)/2 - textPaint.descent(),textPaint);

    }

    public int getTextColorId() {
        return textColor;
    }

    /**
     * Takes a colour value and applies it directly to the text paint.
     */
    public void setTextColorId(int textColorId) {
        textColor = textColorId;
        textPaint.setColor(textColor);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // No invalidate here, so the new text appears at the next redraw.
        this.text = text;
    }

    public int getPbColorId() {
        return progressColor;
    }

    public void setPbColorId(int pbColorId) {
        // Unlike setTextColorId, the argument is used as a colour resource id and resolved through
        // getResources(). The field keeps the id, so getPbColorId then returns that id rather than
        // a colour.
        progressColor = pbColorId;
        progressPaint.setColor(getResources().getColor(pbColorId));
        invalidate();
    }


}

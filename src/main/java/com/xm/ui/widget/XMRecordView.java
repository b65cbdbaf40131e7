/*
 * Draws one timeline row of recordings: each 4-bit value in the data array is a one-minute slot
 * filled with the color for its type, over an axis with tick marks and an optional time label.
 * Callers supply the data, the time span and the label through setters; onDraw reads them and
 * draws nothing until setShow(true).
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.xm.ui.widget.data.RecordInfo;

import demo.xm.com.libxmfunsdk.R;

/**
 * 录像绘制类
 */

public class XMRecordView extends View {

    /**
     * Each char holds two minute slots, low 4 bits first, then high 4 bits.
     */
    private char[][] data;
    private boolean show = false;

    private int axisColor;
    private int timeLineColor;
    private float timeTextSize;
    private float timeTextBaseline;
    private float timeLineSize;
    private int mAlpha;
    /**
     * Total span the view's width stands for, in the same seconds a minute maps to as 60; it must
     * be non-zero before a slot is drawn.
     */
    private int timeUnit;
    private Paint mPaint = new Paint();
    private Paint linePaint = new Paint();
    private String showTime;

    public XMRecordView(Context context) {
        super(context);
        initPaints();
    }

    public XMRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeAxis);
        timeLineColor = typedArray.getColor(R.styleable.TimeAxis_TimeLineColor, Color.GRAY);
        axisColor = typedArray.getColor(R.styleable.TimeAxis_TimeLineColor, Color.GRAY);
        timeTextSize = typedArray.getDimension(R.styleable.TimeAxis_TimeTextSize, 25);
        // Reads the same attribute as timeTextSize, so the two match when it is set; otherwise
        // they default to 25 and 5.
        timeTextBaseline = typedArray.getDimension(R.styleable.TimeAxis_TimeTextSize, 5);
        timeLineSize = typedArray.getDimension(R.styleable.TimeAxis_TimeLineSize, 1.5f);
        mAlpha = typedArray.getInteger(R.styleable.TimeAxis_TimeAxisAlpha, 204);
        typedArray.recycle();
        initPaints();
    }

    private void initPaints() {
        mPaint.setStrokeWidth(timeLineSize);
        mPaint.setAntiAlias(true);
        // This alpha is replaced whenever onDraw sets a full color on this paint.
        mPaint.setAlpha(mAlpha);
        linePaint.setStrokeWidth(timeLineSize);
        linePaint.setAntiAlias(true);
        linePaint.setColor(timeLineColor);
        linePaint.setTextSize(timeTextSize);
    }


    public void setData(char[][] data) {
        this.data = data;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    private boolean last = false;

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setLastTime(boolean last) {
        this.last = last;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        int minuteCounter = 0;
        if (data != null && data.length > 0) {
            for (char[] cs : data) {
                if (cs == null) {
                    continue;
                }
                for (char c : cs) {
                    // 每个字符的低4位和高4位各表示一段录像类型
                    int lowColor = c & 0x0f;
                    // Value 0 and values past the color table draw nothing, but the slot still
                    // takes up its minute.
                    if (lowColor < RecordInfo.color_type.length && lowColor > 0) {
                        mPaint.setColor(RecordInfo.color_type[lowColor]);
                        // Slot n spans n*60*width/timeUnit to (n+1)*60*width/timeUnit in integer
                        // math; e.g. width 600 and timeUnit 3600 give 10 px per minute, so slot 3
                        // covers 30 to 40.
                        canvas.drawRect(minuteCounter * 60 * getWidth() / timeUnit, 0.0f,
                                (minuteCounter + 1) * 60 * getWidth() / timeUnit, getHeight() - 40, mPaint);
                    }
                    minuteCounter++;
                    int highColor = (c >> 4) & 0x0f;
                    if (highColor < RecordInfo.color_type.length && highColor > 0) {
                        mPaint.setColor(RecordInfo.color_type[highColor]);
                        canvas.drawRect(minuteCounter * 60 * getWidth() / timeUnit, 0.0f,
                                (minuteCounter + 1) * 60 * getWidth() / timeUnit, getHeight() - 40, mPaint);
                    }
                    minuteCounter++;
                }
            }
        }

        // The bottom 40 px are kept for the axis; the top border line sits 1 px down.
        canvas.drawLine(0, 1, getWidth(), 1, linePaint);
        canvas.drawLine(0, getHeight() - 40, getWidth(), getHeight() - 40, linePaint);
        canvas.drawLine(1, getHeight() - 40, 1, getHeight(), linePaint);
        for (int i = 1; i < 6; ++i) {
            // Five ticks split the width into sixths, each 20 px tall, starting from the axis
            // line.
            canvas.drawLine(i * getWidth() / 6, getHeight() - 40, i * getWidth() / 6, getHeight() - 20, linePaint);
        }
        if (showTime != null && showTime.length() > 0) {
            // The label starts at the left edge with its baseline timeTextBaseline above the
            // bottom.
            canvas.drawText(showTime, 0, getHeight() - timeTextBaseline, linePaint);
        }
        super.onDraw(canvas);
    }
}

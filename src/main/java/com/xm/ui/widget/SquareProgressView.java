/*
 * Draws a progress stroke along the view's four edges, starting at the top middle and running
 * clockwise for progress 0 to 100. It can also draw a thin outline, a start tick and the progress
 * number as text. Each setter stores its value and calls invalidate, and onDraw rebuilds the path
 * from the current size every time.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.xm.ui.widget.data.PercentStyle;

/**
 * 方形进度框：沿控件四边画出进度线，从上边中点开始顺时针走一圈(0-100)；
 * 可选画出整圈轮廓、起始线和百分比文字
 */
public class SquareProgressView extends View {
    /**
     * Not clamped when set; drawing clamps it to 0..100, while the text shows the raw value.
     */
    private double progress;
    private final Paint progressPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint textPaint = new Paint();
    /**
     * Serves both as the stroke width and as twice the inset of the path from the edges.
     */
    private float widthInPx;
    private boolean outline = false;
    private boolean startline = false;
    private boolean showProgress = false;
    private boolean clearOnHundred = false;
    private PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER, 0, true);

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widthInPx = dp2px(10);
        progressPaint.setColor(Color.BLUE);
        progressPaint.setStrokeWidth(widthInPx);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The path runs half a stroke inside the bounds, so the full stroke width stays visible.
        float half = widthInPx / 2;
        if (outline) {
            canvas.drawRect(0, 0, w, h, outlinePaint);
        }
        if (startline) {
            canvas.drawLine(w / 2, 0, w / 2, widthInPx, outlinePaint);
        }
        if (showProgress) {
            drawPercent(canvas, w, h);
        }
        // When this returns early, the outline, tick and text drawn above still show at 100 or
        // more.
        if (clearOnHundred && progress >= 100) {
            return;
        }
        // 沿四边的总长度，按进度截取：上边右半 -> 右边 -> 下边 -> 左边 -> 上边左半
        float left = half, top = half, right = w - half, bottom = h - half;
        // Corners are visited clockwise, and the final point closes the loop back at the start.
        float[][] corners = {{right, top}, {right, bottom}, {left, bottom}, {left, top}, {w / 2, top}};
        float total = 2 * (right - left) + 2 * (bottom - top);
        // For example, with w=100, h=60 and a 10px stroke, the inset is 5, so total=2*90+2*50=280.
        // Progress 25 then gives remain=70: the first segment from (50,5) to (95,5) uses 45,
        // leaving 25 for the 50-long right edge, which ends at (95,30).
        float remain = (float) (total * Math.max(0, Math.min(100, progress)) / 100);
        Path path = new Path();
        float x = w / 2, y = top;
        path.moveTo(x, y);
        for (float[] c : corners) {
            float len = Math.abs(c[0] - x) + Math.abs(c[1] - y);
            if (remain >= len) {
                path.lineTo(c[0], c[1]);
                remain -= len;
                x = c[0];
                y = c[1];
            } else {
                // The zero-length check avoids dividing by zero for a degenerate segment.
                float f = len == 0 ? 0 : remain / len;
                path.lineTo(x + (c[0] - x) * f, y + (c[1] - y) * f);
                break;
            }
        }
        canvas.drawPath(path, progressPaint);
    }

    private void drawPercent(Canvas canvas, float w, float h) {
        textPaint.setTextAlign(percentStyle.getAlign());
        // A text size of 0 means 40% of the view height.
        textPaint.setTextSize(percentStyle.getTextSize() == 0 ? h / 10 * 4 : percentStyle.getTextSize());
        textPaint.setColor(percentStyle.getTextColor());
        // The progress is truncated toward zero, so 99.9 shows as "99".
        String text = String.valueOf((int) progress);
        if (percentStyle.isPercentSign()) {
            text = text + percentStyle.getCustomText();
        }
        // Ascent is negative, so subtracting half of (descent+ascent) centres the glyphs
        // vertically on h/2.
        canvas.drawText(text, w / 2, h / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * @param width 进度线宽(dp)
     */
    public void setWidthInDp(int width) {
        // This also moves the path's inset on the next draw.
        widthInPx = dp2px(width);
        progressPaint.setStrokeWidth(widthInPx);
        invalidate();
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
        invalidate();
    }

    public boolean isStartline() {
        return startline;
    }

    public void setStartline(boolean startline) {
        this.startline = startline;
        invalidate();
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public PercentStyle getPercentStyle() {
        return percentStyle;
    }

    public void setPercentStyle(PercentStyle percentStyle) {
        this.percentStyle = percentStyle;
        invalidate();
    }

    public boolean isClearOnHundred() {
        return clearOnHundred;
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        this.clearOnHundred = clearOnHundred;
        invalidate();
    }
}

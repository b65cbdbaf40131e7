/*
 * ImageView that paints its drawable clipped to a rounded rectangle of radius mRadius, with an
 * optional centred text label over it. onDraw renders the drawable into an offscreen bitmap and
 * masks it with a rounded-rect bitmap using DST_IN. It keeps the result through a WeakReference so
 * later draws reuse it until invalidate drops the cache and recycles the mask. Text, colour, size
 * and radius come from XML attributes, and setImageRadius changes the radius and forces that
 * rebuild.
 */
package com.xm.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

import java.lang.ref.WeakReference;

/**
 * 圆角矩形 IMAGEVIEW
 */
@SuppressLint("AppCompatCustomView")
public class XCRoundRectImageView extends ImageView {
    private Paint mPaint;
    /**
     * 表示圆角的半径
     */
    private float mRadius;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Bitmap roundMask;
    /**
     * Weakly held so the masked bitmap can be reclaimed under memory pressure; a cleared or
     * recycled reference makes onDraw rebuild it.
     */
    private WeakReference<Bitmap> cachedBitmapRef;
    private String mText = "";
    private int mTextColor = Color.WHITE;
    private float textSize = 10.f;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.XCRoundRectImageView);

            mText = array.getString(R.styleable.XCRoundRectImageView_xc_text);
            // Default -1 is 0xFFFFFFFF, opaque white; mText stays null if xc_text is absent, which
            // turns the label off.
            mTextColor = array.getColor(R.styleable.XCRoundRectImageView_xc_textColor, -1);
            textSize = array.getDimensionPixelSize(R.styleable.XCRoundRectImageView_xc_textSize, 0);
            mRadius = array.getDimension(R.styleable.XCRoundRectImageView_xc_radius, 0);
        } finally {
            if (array != null)
                array.recycle();
        }


    }


    private Bitmap getRoundBitmap() {
        // Opaque black where the rounded rectangle covers and transparent elsewhere, sized to the
        // current view bounds; only its alpha matters to DST_IN.
        Bitmap roundMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundMask);
        Paint paintTmp = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTmp.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, paintTmp);
        return roundMask;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Bitmap resultBitmap = null;
        boolean cachedBitmapValid = false;
        if (cachedBitmapRef != null) {
            resultBitmap = cachedBitmapRef.get();
        }
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            do {
                Drawable drawable = getDrawable();
                if (drawable == null)
                    return;
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();

                if (drawable != null) {
                    resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas tmpCanvas = new Canvas(resultBitmap);
                    // Scales to cover: the larger ratio makes the drawable fill both dimensions
                    // from the top-left, and any overflow falls outside the bitmap; e.g. a 50x50
                    // drawable in a 200x100 view gets scale 4 and bounds 200x200, and its lower
                    // half is dropped.
                    float scale = Math.max(getWidth() * 1.0f / width, getHeight() * 1.0f / height);
                    drawable.setBounds(0, 0, (int) (width * scale), (int) (height * scale));
                    drawable.draw(tmpCanvas);

                    if (roundMask == null || roundMask.isRecycled()) {
                        roundMask = getRoundBitmap();
                    }

                    mPaint.reset();
                    mPaint.setFilterBitmap(false);
                    // DST_IN keeps the drawn image only where the mask is opaque, multiplying its
                    // alpha by the mask's, so the corners outside the rounded rect become
                    // transparent.
                    mPaint.setXfermode(xfermode);
                    tmpCanvas.drawBitmap(roundMask, 0, 0, mPaint);
                    mPaint.setXfermode(null);

                    canvas.drawBitmap(resultBitmap, 0, 0, null);
                    cachedBitmapRef = new WeakReference<Bitmap>(resultBitmap);
                    cachedBitmapValid = true;
                } else {
                    super.onDraw(canvas);
                }
            } while (false);
        }
        // Reached when the cached bitmap was reused this frame; a freshly built bitmap was already
        // drawn above.
        if (!cachedBitmapValid) {
            mPaint.setXfermode(null);
            canvas.drawBitmap(resultBitmap, 0, 0, mPaint);
        }


        if (mText != null) {
            Rect textBound = new Rect(0, 0, getWidth(), getHeight());

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(3);
            float left = XUtils.dp2px((getContext()), 8);
            float top = XUtils.dp2px((getContext()), left);


            paint.setTextSize(textSize);

            //draw text
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(textBound, paint);

            paint.setColor(mTextColor);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Centres the text vertically: font-metric top is negative and bottom positive, so
            // e.g. a 100-px-high view with top -30 and bottom 8 gives baseline (100 - 8 + 30) / 2
            // = 61.
            int baseline = (textBound.bottom + textBound.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mText, textBound.centerX(), baseline, paint);
        }

    }

    @Override
    public void invalidate() {
        // Dropping the cache and the mask here makes the next onDraw re-render with the current
        // drawable, size and radius.
        cachedBitmapRef = null;
        if (roundMask != null) {
            roundMask.recycle();
            roundMask = null;
        }
        super.invalidate();
    }


    public void setText(String mText) {
        this.mText = mText;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setImageRadius(float radius){
        mRadius = radius;
        invalidate();
    }
}

/*
 * Volume-level indicator that draws levelCount horizontal bars stacked bottom to top, each wider
 * than the one below. Bars up to the current level are filled and the rest are outlined. Bar
 * colour and count come from XML attributes at construction, and setLevel stores the level and
 * schedules a redraw.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import demo.xm.com.libxmfunsdk.R;

public class VolumeView extends View {
    private Paint paint;
    /**
     * Zero-based index of the highest filled bar; values below 0 fill none and values at or above
     * levelCount - 1 fill all.
     */
    private int level;
    private int levelCount;
    private int levelColor;

    public VolumeView(Context context) {
        this(context,null);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    private void initAttrs(Context context,@Nullable AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.VolumeView);
        if(typedArray!= null){
            levelColor=typedArray.getColor(R.styleable.VolumeView_LevelColor,0xFFFFFFFF);
            // Defaults are white bars, four of them, when the attributes are absent.
            levelCount=typedArray.getInteger(R.styleable.VolumeView_LevelCount,4);
            typedArray.recycle();
        }
        paint=new Paint();
        paint.setColor(levelColor);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.transparent));
        //设置长方形宽度
        int rectangeWidth=(getWidth()-50)/levelCount;
        //设置长方形高度
        int rectangeHeight=getHeight()/(levelCount*2+1);
        // Width is divided so the widest bar spans levelCount widths within getWidth() - 50, and
        // height into 2 * levelCount + 1 slots so bars alternate with gaps; e.g. 250x90 with 4
        // bars gives width 50 and height 10, bar 0 spans y 70–80 at width 50, and bar 3 spans y
        // 10–20 from x 25 to 225.
        for(int i=0;i<levelCount;i++){
            if(i<= level){
                paint.setStyle(Paint.Style.FILL);
            }else{
                paint.setStyle(Paint.Style.STROKE);
            }
            RectF rectF=new RectF((getWidth()-rectangeWidth*(i+1))/2.0f,(levelCount-i)*2*rectangeHeight-rectangeHeight,
                    (getWidth()+rectangeWidth*(i+1))/2.0f,(levelCount-i)*2*rectangeHeight);
            canvas.drawRect(rectF,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLevel(int level) {
        this.level = level;
        // postInvalidate, unlike invalidate, can be called from a thread other than the UI thread.
        postInvalidate();
    }

    public int getLevelCount() {
        return levelCount;
    }
}

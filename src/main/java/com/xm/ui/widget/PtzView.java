/*
 * Draws a joystick pad: an image with a filled dot that follows the finger, and reports one of
 * four directions. Attributes supply a resting image and four direction images; measuring falls
 * back to the resting bitmap's size plus padding, and each layout pass squares that size to the
 * view's shorter side, then derives the dot radius, the dot's travel limit and the centre. Down
 * and move events clamp the dot inside that limit, map the clamped point to a direction, swap the
 * image and call the listener with isEnd false. Up or cancel recentres the dot, restores the
 * resting image and repeats the last direction with isEnd true. centerPoint and currentPoint are
 * first created in onLayout, so drawing and touch handling rely on a layout pass having run.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.xm.ui.widget.drawgeometry.model.GeometryInfo;
import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

import demo.xm.com.libxmfunsdk.R;

public class PtzView extends AppCompatImageView {

    private GeometryPoints currentPoint;        // 当前接触的点
    private Paint paint;                        // 画笔
    private int bitmapWidth;                    // 摇杆image的宽度
    private int bitmapHeight;                   // 摇杆image的高度
    private int dotRadius;                      // 点的半径大小（摇杆按键）
    /**
     * Set in onLayout as half the pad size minus dotRadius, so the dot's edge can reach but not
     * pass the pad's edge; a 200 px pad gives 100 - 25 = 75.
     */
    private int maxOffset;                      // 点的最大偏移量
    private int upSrcId;                        // 上箭头图片Src ID
    private int downSrcId;                      // 下箭头图片Src ID
    private int leftSrcId;                      // 左箭头图片Src ID
    private int rightSrcId;                     // 右箭头图片Src ID
    private int normalSrcId;                    // 常态摇杆图片Src ID
    private GeometryPoints centerPoint;         // 界面View 中心点坐标
    private int centerPointColor;               // 中心点颜色
    private int direction;                      // 摇杆焦点偏移的方向（0上 1下 2右 3左）
    private OnPtzViewListener listener;         // 监听事件
    /**
     * Kept so onLayout can re-run measureWidth and measureHeight after it changes the pad size.
     */
    private int lastWidthSpec;                  // 上次ON_MESURE宽度期望
    private int lastHeightSpec;                 // 上次ON_MESURE高度期望

    public PtzView(Context context) {
        this(context, null);
    }

    public PtzView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtzView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PtzView);
        if (typedArray == null)
            return;
        normalSrcId = typedArray.getResourceId(R.styleable.PtzView_NormalBgSrc,0);
        upSrcId = typedArray.getResourceId(R.styleable.PtzView_SelectedUpBgSrc,0);
        downSrcId = typedArray.getResourceId(R.styleable.PtzView_SelectedDownBgSrc,0);
        leftSrcId = typedArray.getResourceId(R.styleable.PtzView_SelectedLeftBgSrc,0);
        rightSrcId = typedArray.getResourceId(R.styleable.PtzView_SelectedRightBgSrc,0);
        // Without CenterPointColor the dot uses the theme_color resource.
        centerPointColor = typedArray.getColor(R.styleable.PtzView_CenterPointColor,getResources().getColor(R.color.theme_color));
        typedArray.recycle();
        // The bitmap is decoded only to read its size, then recycled; the view shows the resource
        // itself. With no NormalBgSrc the size stays 0 until onLayout takes it from the view.
        if (normalSrcId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), normalSrcId);
            if (bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                bitmap.recycle();
            }
            setImageResource(normalSrcId);
        }
        // Used only by onDraw for the dot, in the centre colour read above.
        paint = new Paint();
        paint.setColor(centerPointColor);
        paint.setAntiAlias(true);
    }

    /**
     *  测量宽度
     */
    private int measureWidth(int widthMeasureSpec) {
        // EXACTLY takes the parent's size as is; otherwise the content width is the pad width plus
        // horizontal padding, capped by the spec size under AT_MOST and left uncapped under
        // UNSPECIFIED. Example: pad 200, padding 10 and 10, AT_MOST 180 gives min(220, 180) = 180.
        int result;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            result = sizeWidth;
        } else {
            result = bitmapWidth + getPaddingLeft() + getPaddingRight();
            if (modeWidth == MeasureSpec.AT_MOST) {
                result = Math.min(result, sizeWidth);
            }
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        // Same rule as measureWidth, using the pad height and the vertical padding.
        int result;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (modeHeight == MeasureSpec.EXACTLY) {
            result = sizeHeight;
        } else {
            result = bitmapHeight + getPaddingTop() + getPaddingBottom();
            if (modeHeight == MeasureSpec.AT_MOST) {
                result = Math.min(result, sizeHeight);
            }
        }
        return result;
    }

    /**
     *  更新当前触摸点坐标
     *
     * @param point
     */
    private void updateTouchPoint(GeometryPoints point) {
        if (point == null)
            return;
        // Before the first layout centerPoint is null; the resulting exception is caught and
        // printed, and currentPoint is left unchanged.
        try {
            // 计算两点间距离
            int radius = (int) Math.sqrt(Math.pow(point.x - centerPoint.x, 2) + Math.pow(point.y - centerPoint.y, 2));
            // 计算坐标轴旋转角度
            float rotateAngle = (float) GeometryInfo.getAngle(point.x - centerPoint.x, point.y - centerPoint.y);
            // 超出圆形边界点处理
            if (radius > maxOffset) {
                // Touches farther than maxOffset are pulled back: GeometryInfo builds the
                // replacement from the touch angle, maxOffset and the centre. With maxOffset 75, a
                // touch 120 px out is replaced, while one 60 px out is kept as a clone.
                currentPoint = GeometryInfo.getSameAngleDifferRadius(rotateAngle, maxOffset, centerPoint);
            } else {
                currentPoint = point.clone();
            }
            // invalidate
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  方向判断
     *
     * @param point
     */
    private void updateDirection(GeometryPoints point) {
        if (point == null)
            return;
        // 如果在摇杆圆点内则不判断
        int radius = (int) Math.sqrt(Math.pow(point.x - centerPoint.x, 2) + Math.pow(point.y - centerPoint.y, 2));
        // Points within dotRadius of the centre leave direction, image and listener untouched;
        // onTouchEvent passes the clamped point, so the distance here never goes much beyond
        // maxOffset.
        if (radius <= dotRadius) {
            return;
        }
        int angle_tmp = 45;     // 校准坐标轴角度，45度
        GeometryPoints pointNew;
        // The angle is shifted by 45 degrees, the point is rebuilt at that angle and the same
        // distance, and only the signs of its offsets pick the direction. Java's % keeps the sign,
        // so an angle of 10 becomes -35.
        float rotateAngle = ((float) GeometryInfo.getAngle(point.x - centerPoint.x,point.y - centerPoint.y) - angle_tmp) % 360;
        float hypotenuse = (float) Math.hypot(point.x-centerPoint.x, point.y-centerPoint.y);       // 斜边
        pointNew = GeometryInfo.getSameAngleDifferRadius(rotateAngle,hypotenuse,centerPoint);
        float X = pointNew.x - centerPoint.x;
        float Y = pointNew.y - centerPoint.y;
        // 方向判断与摇杆image更换
        if (X >= 0 && Y >= 0) {
            direction = 1;
            setImageResource(downSrcId);
        } else if (X >= 0 && Y < 0) {
            direction = 2;
            setImageResource(rightSrcId);
        } else if (X < 0 && Y < 0) {
            direction = 0;
            setImageResource(upSrcId);
        } else if (X < 0 && Y >= 0) {
            direction = 3;
            setImageResource(leftSrcId);
        }
        // Called on every down or move outside the dot, whether or not the direction changed.
        if (listener != null) {
            listener.onPtzDirection(direction, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot is drawn after the image so it sits on top.
        super.onDraw(canvas);
        // 画点
        canvas.drawCircle(currentPoint.x, currentPoint.y, dotRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first, then its result is replaced by this view's own sizes; the specs are
        // stored for onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 如果界面宽高与视图宽高不一致，则进行强制处理
        if (changed && getWidth()>0 && getHeight()>0) {
            if (getWidth() > getHeight()) {
                bitmapHeight = bitmapWidth = getHeight();
                setMeasuredDimension(measureWidth(lastWidthSpec), measureHeight(lastHeightSpec));
            } else {
                bitmapHeight = bitmapWidth = getWidth();
                setMeasuredDimension(measureWidth(lastWidthSpec), measureHeight(lastHeightSpec));
            }
        }
        // initial
        dotRadius = bitmapWidth / 8;
        // These values and both points are reset on every layout pass, changed or not, so a layout
        // during a drag puts the dot back at the centre.
        maxOffset = bitmapWidth / 2 - dotRadius;
        currentPoint = new GeometryPoints((getWidth()/2),(getHeight()/2));
        centerPoint = new GeometryPoints((getWidth()/2),(getHeight()/2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                updateTouchPoint(new GeometryPoints(event.getX(), event.getY()));
                // The clamped point, not the raw touch, decides the direction.
                updateDirection(currentPoint);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Recentring goes through updateTouchPoint, where distance 0 takes the clone
                // branch. direction is not reset, so the end callback repeats the last direction,
                // or an earlier gesture's value (0 at first) if the finger never left the dot.
                updateTouchPoint(new GeometryPoints((getWidth()/2),(getHeight()/2)));
                setImageResource(normalSrcId);
                if (listener != null) {
                    listener.onPtzDirection(direction, true);
                }
                break;
        }
        return true;
    }

    public void setOnPtzViewListener(OnPtzViewListener listener) {
        this.listener = listener;
    }

    /**
     * isEnd is true only for the call made on up or cancel.
     */
    public interface OnPtzViewListener{

        /**
         *  ptz目标点变化回调
         *
         * @param direction 方向
         * @param isEnd     滑动最终状态
         */
        void onPtzDirection(int direction, boolean isEnd);
    }
}

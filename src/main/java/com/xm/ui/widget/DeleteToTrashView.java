/*
 * A drag-to-delete target: a trash icon is drawn centered in the view and a second bitmap follows
 * the finger. While a press or move lands within one icon width of the icon's center the open icon
 * is shown, and on release or cancel the listener learns whether the finger ended in that zone.
 * Bitmaps are decoded in onAttachedToWindow and recycled in onDetachedFromWindow, the paint,
 * points and array are built in onFinishInflate, and nothing is drawn until the first window focus
 * has placed the icon. Redraws during a drag are limited to one per 100 ms.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import demo.xm.com.libxmfunsdk.R;

import io.reactivex.annotations.Nullable;

public class DeleteToTrashView extends View implements View.OnTouchListener {

    private Point movePosition;
    private Point trashPosition;
    private int closeResId;
    private int openResId;
    private Bitmap[] trashBitmaps;
    private Paint paint;
    /**
     * Index into trashBitmaps: 0 shows the closed icon, 1 the open one while the finger is in
     * range.
     */
    private int trashState = 0;
    /**
     * Time of the last redraw posted during a drag, used to throttle redraws.
     */
    private long lastInvalidateTime;
    /**
     * Bitmap drawn under the finger; the view recycles it on detach, including one given through
     * setMoveBitmap.
     */
    private Bitmap moveBitmap;
    //控件位置是否初始化
    private boolean positionInitialized;


    public DeleteToTrashView(Context context) {
        this(context, null);
        // Made in code, so no inflater calls onFinishInflate.
        onFinishInflate();
    }

    public DeleteToTrashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }


    public DeleteToTrashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Load attributes;
        applyStyledAttributes(attrs, defStyleAttr);
    }

    private void applyStyledAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DeleteToTrashView, defStyle, 0);

        // The bundled icons are used when the layout gives no trashClose or trashOpen attribute.
        closeResId = a.getResourceId(R.styleable.DeleteToTrashView_trashClose, R.drawable.trash_close);
        openResId = a.getResourceId(R.styleable.DeleteToTrashView_trashOpen, R.drawable.trash_open);

        a.recycle();
    }

    /**
     * 使用勾饿里德距离判断是否可以吸附
     */
    private float spacing(MotionEvent event) {
        // Distance from the touch to the closed icon's center, e.g. icon at (100, 50) sized 80x80
        // has center (140, 90), so a touch at (170, 130) gives sqrt(30*30 + 40*40) = 50.
        float x = event.getX() - trashPosition.x - trashBitmaps[0].getWidth()/2;
        float y = event.getY() - trashPosition.y - trashBitmaps[0].getHeight()/2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The paint, points and bitmap array exist only after inflation from XML or the one-argument
     * constructor. Drawing and touch handling depend on them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        paint = new Paint();
        trashPosition = new Point();
        movePosition = new Point();
        trashBitmaps = new Bitmap[2];
        setOnTouchListener(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until the first window focus has placed the icon; each draw then
        // re-centers it, horizontally by the closed icon's width and vertically by the current
        // icon's height.
        if (!positionInitialized)
            return;

        // 居中显示
        trashPosition.set((getWidth() - trashBitmaps[0].getWidth()) / 2, (getHeight() - trashBitmaps[trashState].getHeight()) / 2);

        // 回收站
        canvas.drawBitmap(trashBitmaps[trashState], trashPosition.x, trashPosition.y, paint);

        // Painted after the icon so the dragged image appears on top of it.
        if (moveBitmap != null) {
            // 跟随手指移动
            canvas.drawBitmap(moveBitmap, movePosition.x, movePosition.y, paint);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Decoded on each attach because onDetachedFromWindow recycles and clears them.
        trashBitmaps[0] = BitmapFactory.decodeResource(getResources(), closeResId);
        trashBitmaps[1] = BitmapFactory.decodeResource(getResources(), openResId);
        // By default the finger drags a copy of the closed icon until setMoveBitmap replaces it;
        // a bitmap given before attach is kept.
        if (moveBitmap == null) {
            moveBitmap = BitmapFactory.decodeResource(getResources(), closeResId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each bitmap is recycled and set to null so the next attach decodes fresh copies.
        if (trashBitmaps[0] != null) {
            trashBitmaps[0].recycle();
            trashBitmaps[0] = null;
        }

        if (trashBitmaps[1] != null) {
            trashBitmaps[1].recycle();
            trashBitmaps[1] = null;
        }

        // A bitmap passed to setMoveBitmap is recycled here too, so the view owns it once given.
        if (moveBitmap != null) {
            moveBitmap.recycle();
            moveBitmap = null;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 仅仅初始化一次
        if (hasWindowFocus && !positionInitialized) {
            // 居中显示
            trashPosition.set((getWidth() - trashBitmaps[0].getWidth()) / 2, (getHeight() - trashBitmaps[trashState].getHeight()) / 2);
            // Set once so later focus changes skip this placement; onDraw keeps the position
            // current afterwards.
            positionInitialized = true;
            postInvalidate();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                // The absorb threshold is one closed-icon width: for an 80 px icon, touches within
                // 80 px of its center open it.
                if (spacing(event) <= trashBitmaps[0].getWidth()) {
                    //吸附
                    trashState = 1;
                }else{
                    trashState = 0;
                }

                // Centers the dragged bitmap on the finger.
                if(moveBitmap != null){
                    //跟随手指移动
                    movePosition.set((int) event.getX() - moveBitmap.getWidth()/2, (int) event.getY() - moveBitmap.getHeight()/2);
                }

                // State and position update on every event, but a redraw is posted at most once
                // per 100 ms, so the next redraw shows the latest values.
                long diff = System.currentTimeMillis() - lastInvalidateTime;
                if (diff > 100) {
                    postInvalidate();
                    lastInvalidateTime = System.currentTimeMillis();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last in-range state decides the result, and a cancel is reported the same
                // way as a release.
                if(trashState == 1){
                    if(deleteTrashListener != null){
                        deleteTrashListener.onDelete(true);
                    }
                }else{
                    if(deleteTrashListener != null){
                        deleteTrashListener.onDelete(false);
                    }
                }
                // Resets to the closed icon and redraws at once, bypassing the throttle.
                trashState = 0;
                postInvalidate();
                break;
        }

        // Always consumes the event so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setMoveBitmap(Bitmap moveBitmap){
        this.moveBitmap = moveBitmap;
    }

    public interface OnDeleteTrashListener{
        /**
         * isAbsorb is true when the finger was released within the icon's range.
         */
        void onDelete(boolean isAbsorb);
    }

    private OnDeleteTrashListener deleteTrashListener;
    public void setOnDeleteTrashListener(OnDeleteTrashListener deleteTrashListener){
        this.deleteTrashListener = deleteTrashListener;
    }
}

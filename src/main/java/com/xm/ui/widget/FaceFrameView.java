/*
 * Draws a red outline around each detected face over a picture area. setFaceFeature stores the
 * faces together with scale factors from the source frame size to this view's size, and onDraw
 * clears the canvas before mapping each face rectangle through those factors.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xm.linke.face.FaceFeature;

import io.reactivex.annotations.Nullable;

public class FaceFrameView extends View {

    /**
     * Faces from the last setFaceFeature call; when null, a draw only clears the canvas.
     */
    private FaceFeature faceFeatures[];
    private Paint paint;

    /**
     * View size divided by source frame size, computed when faces are set.
     */
    private float scaleX, scaleY;

    public FaceFrameView(Context context) {
        this(context, null);
    }

    public FaceFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 清除其他颜色
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        if (faceFeatures != null) {
            for (FaceFeature face : faceFeatures) {
                // Null entries, or entries without a rectangle, are skipped.
                if (face != null) {
                    RectF faceRect = face.faceRect;
                    if (faceRect != null) {
                        // Example: a 1920x1080 frame on a 960x540 view gives scale 0.5, so a face
                        // with left 400 is drawn from x 200.
                        canvas.drawRect(
                                faceRect.left * scaleX,
                                faceRect.top * scaleY,
                                faceRect.right * scaleX,
                                faceRect.bottom * scaleY,
                                paint
                        );
                    }
                }

            }
        }
    }


    /**
     * 设置人脸帧数据，并设置缩放比例
     *
     * @param faceFeatures 人脸帧数据
     * @param width        显示图像宽度
     * @param height       显示图像高度
     */
    public void setFaceFeature(FaceFeature faceFeatures[], int width, int height) {
        // A null array or a zero frame size clears the faces instead of dividing by zero; the
        // scale uses the view's size at the time of the call.
        if (faceFeatures != null && width != 0 && height != 0) {
            scaleX = getWidth() * 1.0f / (width * 1.0f);
            scaleY = getHeight() * 1.0f / (height * 1.0f);
            this.faceFeatures = faceFeatures;
        } else {
            this.faceFeatures = null;
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

}

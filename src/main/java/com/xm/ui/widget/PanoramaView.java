/*
 * Shows a panorama built by scaling a list of image files into equal side-by-side slots, in list
 * order or reversed, and lets a touch across it select a step value. compose, or the first window
 * focus change, runs composeBitmap, which needs the path list from setImagePath and a non-zero
 * width. The result becomes both the displayed image and the bitmap handed to the listener.
 * Touches map to a value in 0..horSteps set by initPanoramaView, are reported through
 * OnPanoramaViewListener and can outline the slice under the finger. A BubbleIndicator floats a
 * thumbnail at the last touch x.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.utils.XUtils;
import com.xm.ui.widget.data.BubbleIndicator;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PanoramaView extends AppCompatImageView implements View.OnTouchListener{
    /**
     * The current panorama or single image; touches are ignored while it is null.
     */
    private Bitmap bitmap;
    private ArrayList<String> imagePaths;
    /**
     * Whether list order runs left to right; false mirrors both the slot order and the step
     * mapping.
     */
    private boolean forward;
    /**
     * Number of slices, set by composeBitmap or initPanoramaView and used to outline the touched
     * slice.
     */
    private int count;
    /**
     * Total steps across the view width; 0 disables touch handling.
     */
    private int horSteps;
    /**
     * Guards the one-time composition in onWindowFocusChanged.
     */
    private boolean initialized;
    private OnPanoramaViewListener listener;
    private Paint paint;
    /**
     * Index of the outlined slice, from 0 to count - 1.
     */
    private int position;
    private boolean showTouchFlag;
    private float touchX;
    private float touchY;
    private BubbleIndicator bubbleIndicator;
    private String currentPath;
    private int height;

    public PanoramaView(Context context) {
        super(context);
        initView(context,null,0);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        bubbleIndicator = new BubbleIndicator(context);
        bubbleIndicator.createImageViewFloater(context, attrs, defStyleAttr, "100");
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        setOnTouchListener(this);
    }

    private void composeBitmap(final int width){
        if(imagePaths == null){
            return;
        }

        count = imagePaths.size();
        Bitmap[] bitmaps = new Bitmap[count];
        // setImagePath stores only non-empty lists, so the divisor here is non-zero. Each slot is
        // width / count pixels, e.g. 1080 across 4 images gives 270; any remainder stays uncovered
        // on the right.
        int itemWidth = width/bitmaps.length;
        if(forward) {
            for (int i = 0; i < count; i++) {
                String imagePath = imagePaths.get(i);
                bitmaps[i] = getDealWithBitmap(imagePath, itemWidth, 0);
            }
        }else{
            for (int i = bitmaps.length - 1; i >= 0; i--) {
                String imagePath = imagePaths.get(i);
                // Reverse mode puts the last path in the leftmost slot.
                bitmaps[count - 1 - i] = getDealWithBitmap(imagePath, itemWidth, 0);
            }
        }

        // The panorama height is that of the first decoded image scaled to the slot width. A path
        // that does not decode leaves its slot empty; with none there is no new panorama.
        Bitmap first = null;
        for (int i = 0; i < count && first == null; i++) {
            first = bitmaps[i];
        }
        if (first == null) {
            return;
        }
        // The integer math multiplies first, e.g. a 480x270 decode in a 270-pixel slot gives 270 *
        // 270 / 480 = 151.
        height = first.getHeight() * itemWidth / first.getWidth();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < bitmaps.length; i++) {
            // Each image is scaled into its slot, since the sample size only shrinks it coarsely.
            if (bitmaps[i] != null) {
                canvas.drawBitmap(bitmaps[i], null, new Rect(i * itemWidth, 0, (i + 1) * itemWidth, height), null);
            }
        }

        // The listener gets the same bitmap the view will display.
        if (listener != null)
            listener.onCreatePanorama(bitmap);
    }

    /**
     * The first decode reads only the bounds. The sample size is the larger integer ratio of
     * source to target. A 1920x1080 file with target width 270 and height 0 gives ratios 7 and 1,
     * so 7. A target larger than the source gives ratio 0, so the size becomes 1 and the image is
     * never upscaled. A path whose bounds cannot be read (missing, or not an image) gives null.
     */
    public static Bitmap getDealWithBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        final int bitmapHeight = options.outHeight;
        final int bitmapWidth = options.outWidth;
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }
        if (width <= 0) {
            width = bitmapWidth;
        }
        if (height <= 0) {
            height = bitmapHeight;
        }
        int widthRatio = bitmapWidth / width;
        int heightRatio = bitmapHeight / height;
        final int ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
        if(ratio > 0) {
            options.inSampleSize = ratio;
        }else{
            options.inSampleSize = 1;
        }
        return BitmapFactory.decodeFile(path, options);
    }


    public static Bitmap getDealWithBitmap(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the first decode fills only the size fields of options.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The caller's sample size is used as given, without reference to the bounds, e.g. 2
        // halves both sides.
        options.inSampleSize = inSampleSize;
        if(bitmap!=null){
            bitmap.recycle();
        }
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 1080, 4 slices and position 2, the outline spans x 540 to 810.
        if(showTouchFlag && getWidth()>0 && count>0){
            int itemWidth = getWidth()/count;
            canvas.drawRect(itemWidth * position, 0, itemWidth * (position +1), getBottom(), paint);
        }
    }

    /**
     * Maps a step count to a slice index. totalSteps must be nonzero, because integer division by
     * 0 throws. With count 4, totalSteps 100 and moveSteps 30, forward gives 1 and reverse gives
     * 2, the slices a touch at those steps outlines. Reverse with moveSteps 0 gives 4, which is
     * clamped to 3.
     */
    public void initPanoramaView(int count, int totalSteps, int moveSteps) {
        this.count = count;
        this.horSteps = totalSteps;
        if (forward) {
            position = (moveSteps * count) / totalSteps;
            if (position >= count) position = count - 1;
        } else {
            position = ((totalSteps - moveSteps) * count) / totalSteps;
            if (position >= count) position = count - 1;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    public void setImagePath(String path) {
        // A missing file keeps the previous bitmap, which is shown again. The file is decoded at
        // full size, without sampling.
        if (path != null && new File(path).exists())
            bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null)
            setImageBitmap(bitmap);
    }

    public void setImagePath(ArrayList<String> imagePaths) {
        if(imagePaths!=null && !imagePaths.isEmpty()) {
            // The list is copied, so later changes by the caller do not reach composeBitmap; a
            // null or empty list keeps the previous one.
            this.imagePaths = (ArrayList<String>) imagePaths.clone();
        }
    }

    public void compose(boolean forward, int width){
        this.forward = forward;
        // Width 0 skips composing but still shows any bitmap already held.
        if(width!=0) {
            composeBitmap(width);
        }
        if (bitmap != null)
            setImageBitmap(bitmap);
    }

    public void compose(boolean forward){
        this.forward = forward;
        // Before layout getWidth() is 0, so this only shows an existing bitmap;
        // onWindowFocusChanged composes later if none exists.
        if(getWidth()!=0) {
            composeBitmap(getWidth());
        }
        if (bitmap != null)
            setImageBitmap(bitmap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is let go on detach but not recycled, since the listener or the caller may
        // still hold it. Composition on window focus runs only once, so after reattaching, a new
        // bitmap must be supplied through setBitmap or compose.
        if (bitmap != null) {
            setImageDrawable(null);
            bitmap = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored until a panorama exists and initPanoramaView has set a non-zero step
        // count.
        if (bitmap == null || horSteps == 0)
            return false;

        touchX = event.getX();
        touchY = event.getY();
        if (listener != null) {
            if (event.getAction() ==  MotionEvent.ACTION_DOWN){
                listener.onStartTrackingTouch();
                // The value is the touch's share of the width in steps: width 1080, 100 steps and
                // x 270 give 25 forward and 75 reversed.
                if (forward)
                    listener.onSeleted((int) ((touchX * horSteps) / getWidth()));
                else
                    listener.onSeleted(horSteps - (int) ((touchX * horSteps) / getWidth()));

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() ==  MotionEvent.ACTION_UP) {
                // Lifting or cancelling ends tracking without reporting a final value.
                listener.onStopTrackingTouch();
            } else {
                if (forward)
                    listener.onSeleted((int) ((touchX * horSteps) / getWidth()));
                else
                    listener.onSeleted(horSteps - (int) ((touchX * horSteps) / getWidth()));
            }
        }

        if(showTouchFlag) {
            // The slice is picked by screen position, not by step, so it matches composeBitmap's
            // slot order in both directions.
            position = (int) ((touchX * count) / getWidth());
            if (position >= count) position = count - 1;
            invalidate();
        }

        // Returning true keeps the gesture's later move and up events coming to this view.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!initialized) {
            // Composes only when laid out and no bitmap was given; initialized is set even when
            // composing is skipped, so later focus changes never compose.
            if (getWidth() != 0 && bitmap == null) {
                composeBitmap(getWidth());
                if (bitmap != null)
                    setImageBitmap(bitmap);
            }
            initialized = true;
        }
    }

    public void setOnPanormaViewListener(OnPanoramaViewListener listener) {
        this.listener = listener;
    }

    public boolean isEffective(){
        if(bitmap == null){
            return false;
        }
        return true;
    }

    public void setShowTouchFlag(boolean showTouchFlag) {
        this.showTouchFlag = showTouchFlag;
    }

    public void showIndicator(int direction) {
        bubbleIndicator.setDirection(direction);
        bubbleIndicator.showIndicator(this,touchX);
    }

    public void moveIndicator(String path) {
        if(path!=null) {
            // StringUtils.contains treats a null currentPath as no match, so the first path always
            // decodes. A path contained in the current one only moves the indicator.
            if (!StringUtils.contains(currentPath,path)) {
                // currentPath is updated before decoding, so a file that fails to decode is not
                // retried until another path comes in between.
                currentPath = path;
                // The thumbnail is sampled down toward 128x72 dp.
                Bitmap bitmap = getDealWithBitmap(path,
                        XUtils.dp2px(getContext(), 128),
                        XUtils.dp2px(getContext(), 72));
                if(bitmap!=null) {
                    bubbleIndicator.moveIndicator((int) touchX, bitmap);
                }
            } else {
                bubbleIndicator.moveIndicator((int) touchX);
            }
        }
    }

    public void moveIndicator(final Bitmap bitmap){
        bubbleIndicator.moveIndicator((int)touchX,bitmap);
    }

    public void hideIndicator(){
        bubbleIndicator.hideIndicator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bubbleIndicator.changeScreenSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnPanoramaViewListener {
        public void onStartTrackingTouch();
        /**
         * Receives a step value from 0 to the total set by initPanoramaView.
         */
        public void onSeleted(int value);
        void onStopTrackingTouch();

        /**
         * Called with the panorama each time composeBitmap produces one.
         */
        void onCreatePanorama(Bitmap panoramaBitmap);
    }
}

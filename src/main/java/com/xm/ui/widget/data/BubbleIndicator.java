/*
 * Shows a small rounded, semi-transparent PopupWindow above or below an anchor view, with its
 * horizontal centre following a given x and holding either a TextView or an ImageView. One of the
 * create*Floater methods must run first, because they build the popup and the content view that
 * every other method uses. showIndicator then records the anchor and opens the popup, and the
 * moveIndicator overloads only reposition a popup that is already showing. Every position comes
 * from computePosition, which measures the bubble, reads the anchor's screen location and clamps
 * against the cached screenWidth, so changeScreenSize must be called again after the screen width
 * changes.
 */
package com.xm.ui.widget.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 浮动气泡：显示在锚点控件的上方或下方，横向跟随滑块(或触摸点)，
 * 内容为文字(BubbleSeekBar 的进度)或图片(PanoramaView 的缩略图)
 */
public class BubbleIndicator {
    /**
     * 显示在锚点上方
     */
    public static final int DIRECTION_TOP = 0;
    /**
     * 显示在锚点下方
     */
    public static final int DIRECTION_BOTTOM = 1;

    private final Context context;
    private PopupWindow popupWindow;
    private FrameLayout floater;
    private TextView textView;
    private ImageView imageView;
    /**
     * Set by showIndicator even when it returns early for lack of a window token; moveIndicator
     * does nothing while this is null.
     */
    private View anchor;
    private int direction = DIRECTION_TOP;
    /**
     * Read at construction and again by changeScreenSize; computePosition clamps the bubble's left
     * edge against it.
     */
    private int screenWidth;
    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated on each move.
     */
    private final int[] anchorLocation = new int[2];

    public BubbleIndicator(Context context) {
        this.context = context;
        changeScreenSize();
    }

    /**
     * 文字气泡，宽度按样例文字确定
     */
    public void createTextViewFloater(Context context, AttributeSet attrs, int defStyleAttr, String sampleText) {
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dp2px(6);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(sampleText);
        // Measuring the sample text and making its width the minimum keeps the bubble from
        // shrinking for shorter values shown later; for example, a sample of "100" keeps "5" just
        // as wide.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        textView.setMinWidth(textView.getMeasuredWidth());
        createFloater(textView);
    }

    /**
     * 图片气泡，大小随图片
     */
    public void createImageViewFloater(Context context, AttributeSet attrs, int defStyleAttr, String sampleText) {
        imageView = new ImageView(context);
        int padding = dp2px(2);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        createFloater(imageView);
    }

    private void createFloater(View content) {
        floater = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp2px(4));
        floater.setBackground(bg);
        floater.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The false argument makes the popup non-focusable, and setTouchable(false) lets touches
        // pass to the window behind it. With clipping off, the popup may be placed partly past the
        // window edge.
        popupWindow = new PopupWindow(floater, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(false);
        popupWindow.setClippingEnabled(false);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 在滑块位置显示气泡
     *
     * @param thumbBounds 滑块在锚点内容区(去掉左边距)中的范围
     */
    public void showIndicator(View anchor, Rect thumbBounds) {
        // Thumb bounds are relative to the content area, so the left padding is added: padding 16
        // and thumb centre 100 give x = 116 within the anchor.
        showIndicator(anchor, (float) (anchor.getPaddingLeft() + thumbBounds.centerX()));
    }

    /**
     * 在锚点内横坐标 x 处显示气泡
     */
    public void showIndicator(View anchor, float x) {
        this.anchor = anchor;
        // An anchor without a window token is not attached, and the popup cannot be shown yet; the
        // anchor is still recorded above.
        if (anchor.getWindowToken() == null) {
            return;
        }
        int[] pos = computePosition((int) x);
        if (popupWindow.isShowing()) {
            // Width and height of -1 keep the popup's current size while it moves.
            popupWindow.update(pos[0], pos[1], -1, -1);
        } else {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, pos[0], pos[1]);
        }
    }

    /**
     * 移到滑块位置并显示进度值
     */
    public void moveIndicator(Rect thumbBounds, int progress) {
        moveIndicator(thumbBounds, String.valueOf(progress));
    }

    /**
     * 移到滑块位置并显示指定文字
     */
    public void moveIndicator(Rect thumbBounds, String text) {
        // The text changes even before any anchor is known; only the move depends on the anchor.
        textView.setText(text);
        if (anchor != null) {
            moveIndicator(anchor.getPaddingLeft() + thumbBounds.centerX());
        }
    }

    /**
     * 移到横坐标 x 处并显示图片
     */
    public void moveIndicator(int x, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        moveIndicator(x);
    }

    /**
     * 移到锚点内横坐标 x 处
     */
    public void moveIndicator(int x) {
        // Moving never opens the popup; showIndicator must have shown it first.
        if (anchor == null || !popupWindow.isShowing()) {
            return;
        }
        int[] pos = computePosition(x);
        // Passes the size just measured in computePosition, so the popup grows or shrinks with new
        // text or a new bitmap.
        popupWindow.update(pos[0], pos[1], floater.getMeasuredWidth(), floater.getMeasuredHeight());
    }

    public void hideIndicator() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 屏幕大小改变(如横竖屏切换)后重新读取屏幕宽度
     */
    public void changeScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    /**
     * 气泡左上角的屏幕坐标：中心对准 x，不超出屏幕左右边
     */
    private int[] computePosition(int x) {
        // Unconstrained measuring gives the bubble's natural size for its current content.
        floater.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = floater.getMeasuredWidth();
        int h = floater.getMeasuredHeight();
        anchor.getLocationOnScreen(anchorLocation);
        // Example: anchor at screen x 40, x 116 and w 60 give left 40 + 116 - 30 = 126. On a
        // 1080-wide screen the clamp keeps left in [0, 1020], and a bubble wider than the screen
        // gets left 0.
        int left = anchorLocation[0] + x - w / 2;
        left = Math.max(0, Math.min(left, screenWidth - w));
        // DIRECTION_BOTTOM puts the top at the anchor's bottom edge; any other value puts the
        // bubble's bottom against the anchor's top.
        int top = direction == DIRECTION_BOTTOM ? anchorLocation[1] + anchor.getHeight()
                : anchorLocation[1] - h;
        return new int[]{left, top};
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5 = 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

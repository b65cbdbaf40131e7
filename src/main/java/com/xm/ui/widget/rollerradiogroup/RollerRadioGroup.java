/*
 * A horizontally scrolling, single-choice strip of text items, drawn straight onto the view's
 * canvas. setData measures each string, lays the items out left to right with textPadding between
 * them, and keeps each item's centre x in content coordinates. onDraw paints the items at the
 * view's current scroll offset, with the selected item in its own paint, then the optional top and
 * bottom lines and the faded edges. A tap selects the nearest item and a drag scrolls by scrollTo,
 * while flings and programmatic selection run through a Scroller that computeScroll advances frame
 * by frame. When autoSelected is on, the item nearest the view centre is selected and centred each
 * time the Scroller is at rest.
 */
package com.xm.ui.widget.rollerradiogroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import demo.xm.com.libxmfunsdk.R;

import java.util.ArrayList;
import java.util.List;

public class RollerRadioGroup extends View {

    /**
     * These initializers run after the View super constructor returns, so getResources is already
     * usable here.
     */
    private final float defaultTextSize = spToPx(14);
    private final float defaultPadding = dpToPx(10);
    /**
     * Converted to whole pixels, so 1dp at a density of 2.75 gives a stroke of 2px.
     */
    private final float defaultLineWidth = dpToPxInt(1);

    private int normalColor;
    private int selectedColor;
    private float normalSize;
    private float selectedSize;
    private float textPadding;
    private int shaderColor;
    private boolean showEdgeLine;
    private boolean autoSelected;
    private boolean backgroundUseSelectedColor;

    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint shaderPaint;
    private Paint.FontMetrics normalFontMetrics;
    private Paint.FontMetrics selectedFontMetrics;

    private List<String> data = new ArrayList<>();
    /**
     * -1 means nothing is selected; it matches no item index in drawItems.
     */
    private int selectedIndex = -1;
    /**
     * textBounds and itemCenters run parallel to data and are rebuilt together by
     * computeItemPositions; centres are measured from content x = 0, not from the view's left
     * edge.
     */
    private List<Rect> textBounds = new ArrayList<>();
    private List<Float> itemCenters = new ArrayList<>();
    private OnRollerListener listener;

    private Scroller scroller;
    private ViewConfiguration viewConfiguration;
    private VelocityTracker velocityTracker;

    /**
     * Sum of all item widths plus textPadding once more than the item count, so there is padding
     * before the first item and after the last.
     */
    private float contentWidth;
    private float downX = 0F;
    private float x = 0F;
    /**
     * Scroll offset captured on ACTION_DOWN; a drag sets the scroll to this value plus the
     * finger's travel, and a tap adds the touch x to it to reach content coordinates.
     */
    private float scrollStartX = 0F;
    /**
     * Stays true until the finger moves at least the touch slop away from downX.
     */
    private boolean isClick = true;
    /**
     * True while a finger is down, which keeps computeScroll from auto-selecting in the middle of
     * a drag.
     */
    private boolean touching;

    public RollerRadioGroup(Context context) {
        this(context, null);
    }

    public RollerRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollerRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new Scroller(context);
        viewConfiguration = ViewConfiguration.get(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RollerRadioGroup);
        normalColor = ta.getColor(R.styleable.RollerRadioGroup_normal_color, Color.BLACK);
        selectedColor = ta.getColor(R.styleable.RollerRadioGroup_selected_color, Color.BLACK);
        normalSize = ta.getDimension(R.styleable.RollerRadioGroup_normal_size, defaultTextSize);
        // Defaults to 1.3 times the normal size, so a 14sp normal size gives 18.2sp for the
        // selected item.
        selectedSize = ta.getDimension(R.styleable.RollerRadioGroup_selected_size, normalSize * 1.3F);
        textPadding = ta.getDimension(R.styleable.RollerRadioGroup_text_padding, defaultPadding);
        // Read after the super constructor has applied any background, so a plain colour
        // background becomes the default fade colour; any other drawable gives white.
        shaderColor = ta.getColor(R.styleable.RollerRadioGroup_shader_color, getBackgroundColor());
        showEdgeLine = ta.getBoolean(R.styleable.RollerRadioGroup_show_edge_line, true);
        autoSelected = ta.getBoolean(R.styleable.RollerRadioGroup_auto_selected, true);
        backgroundUseSelectedColor = ta
                .getBoolean(R.styleable.RollerRadioGroup_background_use_selected_color, false);
        ta.recycle();

        initPaints();
    }

    /**
     * Rebuilds all three paints from the current fields and caches their font metrics, which is
     * why the colour and size setters call it before redrawing.
     */
    private void initPaints() {
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(normalColor);
        normalPaint.setTextSize(normalSize);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalFontMetrics = normalPaint.getFontMetrics();

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setTextSize(selectedSize);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        // This stroke width is used only for the edge lines that drawEdgeLines draws with this
        // paint.
        selectedPaint.setStrokeWidth(defaultLineWidth);
        selectedFontMetrics = selectedPaint.getFontMetrics();

        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The canvas is already translated by the scroll offset, so each line runs from one view width
     * before the content to one view width after it and covers the view at any allowed scroll. The
     * half-stroke offsets keep both lines inside the view's top and bottom.
     */
    private void drawEdgeLines(Canvas canvas) {
        canvas.save();
        canvas.drawLine(-getMeasuredWidth(), 0 + selectedPaint.getStrokeWidth() / 2,
                contentWidth + getMeasuredWidth(), 0 + selectedPaint.getStrokeWidth() / 2, selectedPaint);
        canvas.drawLine(-getMeasuredWidth(), getMeasuredHeight() - selectedPaint.getStrokeWidth() / 2,
                contentWidth + getMeasuredWidth(), getMeasuredHeight() - selectedPaint.getStrokeWidth() / 2,
                selectedPaint);
        canvas.restore();
    }

    private void drawItems(Canvas canvas) {
        canvas.save();

        Paint.FontMetrics fontMetrics;
        // All items share one baseline taken from the larger font, so the bigger text is the one
        // centred vertically.
        if (selectedSize > normalSize) {
            fontMetrics = selectedFontMetrics;
        } else {
            fontMetrics = normalFontMetrics;
        }
        // ascent is negative and descent positive; with height 100, ascent -40 and descent 10 the
        // baseline is 50 - (-30)/2 = 65.
        float baselineY = getMeasuredHeight() / 2F - (fontMetrics.ascent + fontMetrics
                .descent) / 2F;

        // In the default mode the selected item only changes paint; otherwise it is drawn as white
        // text on a rounded block filled with selectedColor.
        if (!backgroundUseSelectedColor) {
            for (int i = 0; i < data.size(); i++) {
                String str = data.get(i);
                float x = itemCenters.get(i);
                Paint paint = (i == selectedIndex ? selectedPaint : normalPaint);
                canvas.drawText(str, x, baselineY, paint);
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                if (i != selectedIndex) {
                    String str = data.get(i);
                    float x = itemCenters.get(i);
                    canvas.drawText(str, x, baselineY, normalPaint);
                } else {
                    float centerX = itemCenters.get(i);
                    // The block is the text bounds grown by textPadding/2 on each side; top and
                    // bottom are clamped to the view's height.
                    float left = centerX - textBounds.get(i).width() / 2F - textPadding / 2F;
                    float top = Math.max(0, getMeasuredHeight() / 2F - textBounds
                            .get(i).height() / 2F - textPadding / 2F);
                    float right = centerX + textBounds.get(i).width() / 2F + textPadding / 2F;
                    float bottom = Math
                            .min(getMeasuredHeight(), getMeasuredHeight() / 2F + textBounds.get(i).height() / 2F + textPadding / 2F);
                    RectF rectF = new RectF(left, top, right, bottom);
                    // The fill uses selectedPaint in selectedColor. The colour is switched to
                    // white for the text and set back afterwards, so the edge lines drawn later
                    // still use selectedColor.
                    canvas.drawRoundRect(rectF, dpToPx(3), dpToPx(3), selectedPaint);
                    selectedPaint.setColor(Color.WHITE);
                    canvas.drawText(data.get(i), itemCenters.get(i), baselineY, selectedPaint);
                    selectedPaint.setColor(selectedColor);
                }
            }
        }

        canvas.restore();
    }

    /**
     * Each fade covers 20% of the view width. Its coordinates are offset by getScrollX so it stays
     * pinned to the view's edges while the content scrolls underneath.
     */
    private void drawEdgeShaders(Canvas canvas) {
        canvas.save();
        float width = getMeasuredWidth() * 0.2F;
        int color1 = shaderColor;
        // color2 keeps the RGB of shaderColor with zero alpha, so each gradient runs from the
        // solid colour at the edge to transparent inward.
        int color2 = shaderColor & 0x00ffffff;
        // A shaderColor whose alpha is exactly zero is made opaque, so 0x00FF0000 fades from
        // 0xFFFF0000.
        if ((shaderColor & 0xff000000) == 0x00000000) {
            color1 = color1 | 0xff000000;
        }

        // draw left edge shaders
        LinearGradient leftShader = new LinearGradient(getScrollX(), 0, getScrollX() + width, 0, color1,
                color2, Shader.TileMode.CLAMP);
        shaderPaint.setShader(leftShader);
        canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + width, getScrollY() + getMeasuredHeight(),
                shaderPaint);

        // draw right edge shaders
        LinearGradient rightShader = new LinearGradient(getScrollX() + getMeasuredWidth() - width, 0,
                getScrollX() + getMeasuredWidth(), 0, color2, color1, Shader.TileMode.CLAMP);
        shaderPaint.setShader(rightShader);
        canvas.drawRect(getScrollX() + getMeasuredWidth() - width, getScrollY(),
                getScrollX() + getMeasuredWidth(), getScrollY() + getMeasuredHeight(), shaderPaint);

        canvas.restore();
    }

    private int getBackgroundColor() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Keeps the scroll between -width/2 and contentWidth - width/2, so the view centre never
     * leaves the content. With width 300 and scrollX -200 the limit is -150 and dx is 50. When
     * animated is true the position is set at once by scrollTo; when it is false a Scroller run is
     * started.
     */
    private void adjustScroll(boolean animated) {
        if (getScrollX() < -getMeasuredWidth() / 2F) {
            float dx = -getMeasuredWidth() / 2F - getScrollX();
            if (animated) {
                scrollTo((int) (-getMeasuredWidth() / 2F), getScrollY());
            } else {
                scroller.startScroll(getScrollX(), getScrollY(), (int) dx, 0);
            }
            invalidate();
        } else if (getScrollX() > contentWidth - getMeasuredWidth() / 2F) {
            float dx = contentWidth - getMeasuredWidth() / 2F - getScrollX();
            if (animated) {
                scrollTo((int) (contentWidth - getMeasuredWidth() / 2F), getScrollY());
            } else {
                scroller.startScroll(getScrollX(), getScrollY(), (int) dx, 0);
            }
            invalidate();
        }
    }

    /**
     * Converts the view's centre into content coordinates before searching.
     */
    private int getCenterIndex() {
        float centerX = getScrollX() + getMeasuredWidth() / 2F;
        return findNearestIndex(centerX);
    }

    /**
     * Each distance is compared with the previous item's distance, not the best so far. With
     * non-negative padding the centres rise left to right, so the distances fall and then rise,
     * and the last improvement is the nearest item; ties keep the earlier one. Centres 10, 40 and
     * 70 with x = 45 give index 1. An empty list returns 0.
     */
    private int findNearestIndex(float x) {
        int index = 0;
        float lastDx = 0F;
        for (int i = 0; i < itemCenters.size(); i++) {
            if (i == 0) {
                lastDx = Math.abs(itemCenters.get(i) - x);
                index = i;
                continue;
            }
            if (Math.abs(itemCenters.get(i) - x) < lastDx) {
                index = i;
            }
            lastDx = Math.abs(itemCenters.get(i) - x);
        }
        return index;
    }

    /**
     * dx moves the selected item's centre onto the view's centre, and selectedIndex must already
     * be valid. Returning without invalidate when within 1px is what lets the settle cycle in
     * computeScroll stop.
     */
    private void scrollToSelected() {
        float dx = itemCenters.get(selectedIndex) - (getScrollX() + getMeasuredWidth() / 2F);
        if (dx >= -1 && dx <= 1) {
            return;
        }
        scroller.startScroll(getScrollX(), getScrollY(), (int) dx, 0);
        invalidate();
    }

    /**
     * With textPadding 10 and text widths 30 and 50, the centres are 25 and 75 and contentWidth is
     * 110.
     */
    private void computeItemPositions() {
        textBounds.clear();
        Paint paint;
        // Measuring with the larger paint leaves each slot wide enough for the item in its
        // selected size.
        if (selectedSize > normalSize) {
            paint = selectedPaint;
        } else {
            paint = normalPaint;
        }
        for (int i = 0; i < data.size(); i++) {
            Rect bounds = new Rect();
            paint.getTextBounds(data.get(i), 0, data.get(i).length(), bounds);
            textBounds.add(bounds);
        }
        itemCenters.clear();
        float width = 0;
        for (int i = 0; i < data.size(); i++) {
            width += textPadding + textBounds.get(i).width();
            itemCenters.add(width - textBounds.get(i).width() / 2F);
        }
        contentWidth = width + textPadding;
    }

    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources()
                .getDisplayMetrics());
    }

    private int dpToPxInt(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources()
                .getDisplayMetrics());
    }

    private float spToPx(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        if (widthMode != MeasureSpec.EXACTLY) {
            width = dpToPxInt(150);
        } else {
            width = widthSize;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = (int) (Math.max(selectedSize, normalSize) + textPadding * 2);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawItems(canvas);
        if (showEdgeLine) {
            drawEdgeLines(canvas);
        }
        drawEdgeShaders(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained once and reused, gathering every event for the fling velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scrollStartX = getScrollX();
                downX = event.getX();
                isClick = true;
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events reach this
                // view.
                return true;

            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                // Moving the finger left makes dx positive, which raises the scroll so the content
                // follows the finger.
                int dx = (int) (downX - x);
                // Moves inside the touch slop still count as a tap and fall through to
                // super.onTouchEvent.
                if (Math.abs(dx) < viewConfiguration.getScaledTouchSlop()) {
                    isClick = true;
                    break;
                }
                isClick = false;
                // Content no wider than the view is never scrolled.
                if (contentWidth <= getMeasuredWidth()) {
                    return true;
                }
                scrollTo((int) (scrollStartX + dx), 0);
                // Passing true clamps immediately, so a drag can't pull the content past half a
                // view width.
                adjustScroll(true);
                break;
            case MotionEvent.ACTION_UP:
                x = event.getX();

                if (isClick) {
                    // The scroll has not changed during a tap, so scrollStartX + x is the touched
                    // content x; a scrollStartX of -150 and a tap at 200 find the item nearest 50.
                    setSelectedId(findNearestIndex(scrollStartX + x));
                } else {
                    if (contentWidth <= getMeasuredWidth()) {
                        return true;
                    }
                    // Velocity is in pixels per second. It is negated because a rightward swipe
                    // must lower the scroll, and the fling limits match adjustScroll's range.
                    velocityTracker.computeCurrentVelocity(1000);
                    int xVelocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(xVelocity) > viewConfiguration.getScaledMinimumFlingVelocity()) {
                        scroller.fling(getScrollX(), getScrollY(), -xVelocity, 0,
                                -getMeasuredWidth() / 2, (int) (contentWidth - getMeasuredWidth() / 2F), 0, 0);
                        invalidate();
                    } else {
                        // A slow release either selects and centres the nearest item or, without
                        // autoSelected, only clamps the scroll with an animation.
                        if (autoSelected) {
                            setSelectedId(getCenterIndex());
                        } else {
                            adjustScroll(false);
                        }
                    }
                }

                touching = false;
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (!touching && autoSelected) {
            setSelectedId(getCenterIndex());
        }
    }

    /**
     * The list is stored, not copied. Selection is posted so that it runs after the layout pass
     * that requestLayout triggers, because scrollToSelected depends on getMeasuredWidth.
     */
    public void setData(final List<String> data, final int selectedId) {
        this.data = data;

        computeItemPositions();
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                setSelectedId(selectedId);
            }
        });
    }

    /**
     * selectedIndex keeps its old value here.
     */
    public void setData(final List<String> data) {
        this.data = data;

        computeItemPositions();
        requestLayout();
    }

    public List<String> getData() {
        return data;
    }

    public boolean setSelectedId(int selected) {
        return setSelectedId(selected, false);
    }

    public boolean setSelectedId(String selected) {
        return setSelectedId(selected, false);
    }

    /**
     * The listener gets the new and old index before the field changes, even when the index is the
     * same. It returns false for a null list or an index outside 0 to size - 1.
     */
    public boolean setSelectedId(int selected, boolean isSilence) {
        if (data == null || selected < 0 || selected >= data.size()) {
            return false;
        }
        if (!isSilence && listener != null) {
            listener.onItemSelected(this, selected, selectedIndex);
        }
        selectedIndex = selected;
        scrollToSelected();
        return true;
    }

    /**
     * indexOf matches the first equal string, so among duplicates the earliest one is selected.
     */
    public boolean setSelectedId(String selected, boolean isSilence) {
        if (selected == null) {
            return false;
        }
        int index = data.indexOf(selected);
        if (index == -1) {
            return false;
        }
        if (!isSilence && listener != null) {
            listener.onItemSelected(this, index, selectedIndex);
        }
        selectedIndex = index;
        scrollToSelected();
        return true;
    }

    public int getSelectedId() {
        return selectedIndex;
    }

    public void setOnRollerListener(OnRollerListener listener) {
        this.listener = listener;
    }

    public int getNormalColor() {
        return normalColor;
    }

    /**
     * The colour setters rebuild the paints and only redraw, since layout does not depend on
     * colour.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        initPaints();
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        initPaints();
        invalidate();
    }

    public float getNormalSize() {
        return normalSize;
    }

    /**
     * Size changes alter text bounds and the measured height, so positions are recomputed and a
     * new layout is requested.
     */
    public void setNormalSize(float normalSize) {
        this.normalSize = normalSize;
        initPaints();
        computeItemPositions();
        requestLayout();
    }

    public float getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(float selectedSize) {
        this.selectedSize = selectedSize;
        initPaints();
        computeItemPositions();
        requestLayout();
    }

    public float getTextPadding() {
        return textPadding;
    }

    /**
     * Paints do not use the padding, so only positions and layout are refreshed.
     */
    public void setTextPadding(float textPadding) {
        this.textPadding = textPadding;
        computeItemPositions();
        requestLayout();
    }

    public int getShaderColor() {
        return shaderColor;
    }

    /**
     * The gradients are rebuilt on every draw, so a redraw is enough.
     */
    public void setShaderColor(int shaderColor) {
        this.shaderColor = shaderColor;
        invalidate();
    }

    public boolean isShowEdgeLine() {
        return showEdgeLine;
    }

    public void setShowEdgeLine(boolean showEdgeLine) {
        this.showEdgeLine = showEdgeLine;
        invalidate();
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    /**
     * The redraw runs computeScroll, which may select the centre item right away if this enables
     * auto-selection.
     */
    public void setAutoSelected(boolean autoSelected) {
        this.autoSelected = autoSelected;
        invalidate();
    }

    /**
     * oldSelectedId is -1 when nothing was selected before.
     */
    public interface OnRollerListener {
        void onItemSelected(RollerRadioGroup radioGroup, int selectedId, int oldSelectedId);
    }
}

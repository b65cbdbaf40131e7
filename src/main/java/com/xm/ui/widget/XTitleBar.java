/*
 * Implements a title bar view whose constructor inflates item_title_bar into itself and copies the
 * XML attributes into fields. onFinishInflate then looks up the child views, applies those values
 * and installs click handlers. The left, right and second right image buttons each hold a
 * two-entry array of normal and selected image resources. A click flips an index between 0 and 1,
 * redraws the image and then calls the registered listener. The left and right buttons share one
 * index, while the second right button has its own. The public setters change text, images,
 * visibility and padding later; many of them use the child views without a null check, so they
 * must run after onFinishInflate.
 */
package com.xm.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.sdk.bean.StringUtils;
import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

/**
 * Describe: 标题栏
 */
public class XTitleBar<T> extends RelativeLayout {
    /**
     * Looked up in initViews and used only to receive the minimum height.
     */
    private RelativeLayout rootLayout;

    /**
     * 标题文本
     */
    private TextView mTitle;
    /**
     * Stays null when the XML gives no TitleText; in that case the title keeps the layout's text,
     * color and size, because all three are applied only together with the text.
     */
    private String titleText;
    private int titleTextColor = 0;
    private float titleTextSize = 0;

    /**
     * Index 0 or 1 into both leftBtnResources and rightBtnResources, shared by the two buttons;
     * any other value makes those array reads throw ArrayIndexOutOfBoundsException.
     */
    private int imageIndex = 0;
    /**
     * Separate index into secondRightBtnResources, but the constructor reads it from the same
     * ImageValue attribute as imageIndex, so both start with the same value.
     */
    private int secondRightIndex = 0;

    /**
     * 左边按钮
     */
    private ImageView mLeftIv;
    private TextView mLeftTv;
    /**
     * Entry 0 is the normal image and entry 1 the selected one; 0 in entry 0 means no image was
     * given, and onFinishInflate then leaves the layout's image alone.
     */
    private int[] leftBtnResources = new int[2];
    private String leftText;
    private int leftTextColor = 0;
    private float leftTextSize = 0;

    /**
     * 右边按钮
     */
    private ImageView mRightIv;
    private TextView mRightTv;
    private ImageView secondRightIv;
    private int[] rightBtnResources = new int[2];
    private int[] secondRightBtnResources = new int[2];
    private String rightText;
    private int rightTextColor = 0;
    private float rightTextSize = 0;

    /**
     * 右边扩展布局
     */
    private FrameLayout rightExViewLayout;
    /**
     * 扩展布局的ID
     */
    private int rightExViewLayoutId;
    /**
     * 扩展布局中的第一个视图
     */
    private T rightExView;

    /**
     * 底部线
     */
    private View bottomLine;

    /**
     * 设置item 的最小高度
     */
    private int minItemHeight = 0;

    /**
     * 是否显示底线
     */
    private boolean showBottomLine;

    /**
     * One listener per side: the image and text setters for a side write the same field, so the
     * last one registered serves both views.
     */
    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;
    private OnSecondRightClickListener secondRightClickListener;

    /**
     * 底部的文字
     */
    private TextView bottomTipTv;
    private String bottomTipText;
    private float bottomTipSize;
    private int bottomTipColor;
    private boolean showBottomTip;
    /**
     * 左边图片padding
     */
    private int leftImgPadding;
    /**
     * 右边图片padding
     */
    private int rightImgPadding;

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's views under this RelativeLayout at once, but they
        // are looked up only in onFinishInflate, so the constructor just stores attribute values.
        LayoutInflater.from(context).inflate(R.layout.item_title_bar, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XTitleBar);
        //标题
        this.titleText = typedArray.getString(R.styleable.XTitleBar_TitleText);
        this.titleTextColor = typedArray.getColor(R.styleable.XTitleBar_TitleTextColor, context.getResources().getColor(R.color.default_normal_text_color));
        // getDimension already returns pixels, and the 17sp default is converted by XUtils.sp2px,
        // so the size is in px; that is why it is later applied with COMPLEX_UNIT_PX.
        this.titleTextSize = typedArray.getDimension(R.styleable.XTitleBar_TitleTextSize, XUtils.sp2px(getContext(), 17.0F));

        this.imageIndex = typedArray.getInteger(R.styleable.XTitleBar_ImageValue, 0);
        this.secondRightIndex = typedArray.getInteger(R.styleable.XTitleBar_ImageValue, 0);
        //左边按钮
        this.leftBtnResources[0] = typedArray.getResourceId(R.styleable.XTitleBar_LeftBtn_Nor, 0);
        // With no selected resource the normal one is reused, so toggling keeps the same image on
        // screen.
        this.leftBtnResources[1] = typedArray.getResourceId(R.styleable.XTitleBar_LeftBtn_Sel, this.leftBtnResources[0]);
        this.leftText = typedArray.getString(R.styleable.XTitleBar_LeftText);
        this.leftTextColor = typedArray.getColor(R.styleable.XTitleBar_LeftTextColor, 0);
        this.leftTextSize = typedArray.getDimension(R.styleable.XTitleBar_LeftTextSize, XUtils.sp2px(getContext(), 14.0F));

        //右边按钮
        this.rightBtnResources[0] = typedArray.getResourceId(R.styleable.XTitleBar_RightBtn_Nor, 0);
        this.rightBtnResources[1] = typedArray.getResourceId(R.styleable.XTitleBar_RightBtn_Sel, this.rightBtnResources[0]);

        this.secondRightBtnResources[0] = typedArray.getResourceId(R.styleable.XTitleBar_SecondRightBtn_Nor, 0);
        this.secondRightBtnResources[1] = typedArray.getResourceId(R.styleable.XTitleBar_SecondRightBtn_Sel, this.secondRightBtnResources[0]);

        this.rightText = typedArray.getString(R.styleable.XTitleBar_RightText);
        this.rightTextColor = typedArray.getColor(R.styleable.XTitleBar_RightTextColor, 0);
        this.rightTextSize = typedArray.getDimension(R.styleable.XTitleBar_RightTextSize, XUtils.sp2px(getContext(), 14.0F));

        //获取要扩充的ID
        this.rightExViewLayoutId = typedArray.getResourceId(R.styleable.XTitleBar_TitleRightExtraViewLayout, 0);

        //是否显示底线
        this.showBottomLine = typedArray.getBoolean(R.styleable.XTitleBar_IsShowBottomLine, false);

        //item 最小高度
        this.minItemHeight = (int) typedArray.getDimension(R.styleable.XTitleBar_ItemMinHeight, 0);
        //底部tip文字
        this.showBottomTip = typedArray.getBoolean(R.styleable.XTitleBar_ShowBottomTip,false);
        this.bottomTipText = typedArray.getString(R.styleable.XTitleBar_BottomTipText);
        this.bottomTipSize = typedArray.getDimension(R.styleable.XTitleBar_BottomTipSize, XUtils.sp2px(getContext(), 10.0F));
        // 0 stands for keep the layout's tip color, because onFinishInflate skips setTextColor
        // when this is 0.
        this.bottomTipColor = typedArray.getColor(R.styleable.XTitleBar_BottomTipColor, 0);

        //图标的padding值
        this.leftImgPadding = (int) typedArray.getDimension(R.styleable.XTitleBar_LeftImgPadding, 0);
        // The int cast drops any fractional pixel of the dimension.
        this.rightImgPadding = (int) typedArray.getDimension(R.styleable.XTitleBar_RightImgPadding, 0);
        typedArray.recycle();
    }

    /**
     * A lookup yields null when the layout has no view with that id; onFinishInflate checks most
     * of these fields before using them.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.item_title_bar);

        mLeftIv = findViewById(R.id.left_ib);

        mLeftTv = findViewById(R.id.left_tv);

        mTitle = findViewById(R.id.title);

        bottomTipTv = findViewById(R.id.bottom_tip);

        mRightIv = findViewById(R.id.right_ib);

        mRightTv = findViewById(R.id.right_tv);

        secondRightIv = findViewById(R.id.second_right_Iv);

        bottomLine = findViewById(R.id.view_bottom_line);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before anything below, since every branch reads the fields initViews fills.
        initViews();
        //标题
        if (titleText != null && mTitle != null) {
            mTitle.setText(titleText);
            // With no TitleTextColor attribute the color is the layout's default_normal_text_color.
            mTitle.setTextColor(titleTextColor);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (leftText != null) {
            // The left text view is forced visible only when XML supplies left text, whatever
            // visibility the layout gave it.
            if (mLeftTv.getVisibility() != VISIBLE) {
                mLeftTv.setVisibility(VISIBLE);
            }
            mLeftTv.setText(leftText);
            mLeftTv.setTextColor(leftTextColor);
            mLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
        if (leftBtnResources[0] != 0 && mLeftIv != null) {
            // Shows the entry chosen by imageIndex, so ImageValue 1 starts the button on its
            // selected image.
            mLeftIv.setImageResource(leftBtnResources[imageIndex]);
        }

        if (rightText != null) {
            mRightTv.setText(rightText);
            mRightTv.setTextColor(rightTextColor);
            mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

            // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing
            // has to be switched back on in the next line.
            mRightTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mRightTv.getPaint().setAntiAlias(true);
        }
        if (rightBtnResources[0] != 0 && mRightIv != null) {
            mRightIv.setImageResource(rightBtnResources[imageIndex]);
        }

        /**
         * 第二个右边按钮
         */
        if (secondRightBtnResources[0] != 0 && secondRightIv != null) {
            // The second right button draws its resource as a background, not as an image source
            // like the other two buttons.
            secondRightIv.setBackgroundResource(secondRightBtnResources[secondRightIndex]);
        }

        if (mLeftIv != null) {
            mLeftIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the shared index: 0 becomes 1 and shows leftBtnResources[1]; 1 or
                    // any other value becomes 0. The image is redrawn before the listener runs, so
                    // the listener sees the new state.
                    imageIndex = imageIndex == 0 ? 1 : 0;
                    mLeftIv.setImageResource(leftBtnResources[imageIndex]);
                    if (leftClickListener != null) {
                        leftClickListener.onLeftclick();
                    }
                }
            });
            if (leftImgPadding != 0) {
                mLeftIv.setPadding(leftImgPadding, leftImgPadding, leftImgPadding, leftImgPadding);
            }
        }
        if (mLeftTv != null) {
            mLeftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftClickListener != null) {
                        leftClickListener.onLeftclick();
                    }
                }
            });
        }
        if (mRightIv != null) {

            mRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the same imageIndex as the left button: after one left click it is 1,
                    // so the next right click sets it back to 0 and shows the normal right image.
                    imageIndex = imageIndex == 0 ? 1 : 0;
                    mRightIv.setImageResource(rightBtnResources[imageIndex]);
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick();
                    }
                }
            });
            if (rightImgPadding != 0) {
                mRightIv.setPadding(rightImgPadding, rightImgPadding, rightImgPadding, rightImgPadding);
            }
        }

        /**
         * 第二个右边按钮点击
         */
        if (secondRightIv != null) {

            secondRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the second right button's own index changes here; imageIndex is left
                    // alone.
                    secondRightIndex = secondRightIndex == 0 ? 1 : 0;
                    secondRightIv.setBackgroundResource(secondRightBtnResources[secondRightIndex]);
                    if (secondRightClickListener != null) {
                        secondRightClickListener.onSecondRightClick();
                    }
                }
            });
        }
        if (mRightTv != null) {
            mRightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick();
                    }
                }
            });
        }
        /**
         * 添加右边扩充的视图
         */
        rightExViewLayout = findViewById(R.id.right_ex_view_layout);
        if (rightExViewLayoutId != 0) {
            // The extension layout is inflated into the FrameLayout, which stays hidden unless an
            // id was given.
            LayoutInflater.from(getContext()).inflate(rightExViewLayoutId, rightExViewLayout, true);
            // Only the first child is kept, cast without a check to T; a wrong T fails with
            // ClassCastException only where rightExView is used as T.
            rightExView = (T) rightExViewLayout.getChildAt(0);
            //显示它
            rightExViewLayout.setVisibility(View.VISIBLE);
        }

        if (bottomLine != null) {
            bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        }
        //设置item的最小高度
        if (rootLayout != null) {
            // The default 0 sets no extra minimum beyond what the content needs.
            rootLayout.setMinimumHeight(minItemHeight);
        }
        if (bottomTipTv != null) {
            if (bottomTipColor != 0) {
                bottomTipTv.setTextColor(bottomTipColor);
            }
            // A size of 0 or less keeps the layout's size; since the default is 10sp, the
            // attribute usually sets the size.
            if (bottomTipSize > 0) {
                bottomTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTipSize);
            }
            bottomTipTv.setVisibility(showBottomTip ? VISIBLE : GONE);
            // A null bottomTipText clears the tip text.
            bottomTipTv.setText(bottomTipText);
        }
    }

    /**
     * Safe to call before inflation finishes; the arrays are updated and onFinishInflate draws the
     * image, but only when entry 0 is not 0.
     */
    public void setLeftBtnResource(int leftBtnNor, int leftBtnSel) {
        leftBtnResources[0] = leftBtnNor;
        leftBtnResources[1] = leftBtnSel;
        if (mLeftIv != null) {
            mLeftIv.setImageResource(leftBtnResources[imageIndex]);
        }
    }

    public void setLeftVisible(int visibility) {
        mLeftIv.setVisibility(visibility);
    }

    /**
     *  设置第二个右边图片是否可见
     */
    public void setSecondRightIvVisible(int visibility) {
        secondRightIv.setVisibility(visibility);
    }

    /**
     *  设置第二个右边图片的背景索引
     */
    public void setSecondRightValue(int value){
        // value must be 0 or 1; it also decides what the next click toggles to.
        secondRightIndex = value;
        secondRightIv.setBackgroundResource(secondRightBtnResources[secondRightIndex]);
    }

    public int getSecondRightValue(){
        return secondRightIndex;
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public String getTitleText(){
        return mTitle.getText().toString();
    }

    /**
     * 设置左边標題
     */
    public void setLeftTitleText(String text) {
        mLeftTv.setText(text);
    }

    public void setRightTitleText(String text) {
        mRightTv.setText(text);
    }

    /**
     * 获取右边的标题文字
     */
    public String getRightTitleText() {
        // Leading and trailing whitespace is trimmed, unlike getTitleText.
        return mRightTv.getText().toString().trim();
    }

    public TextView getRightTextView(){
        return mRightTv;
    }

    public void setLeftBtnValue(int value) {
        // Writes the index shared with the right button, so the right button's next redraw or
        // click uses this value as well.
        imageIndex = value;
        mLeftIv.setImageResource(leftBtnResources[imageIndex]);
    }

    public ImageView getLeftBtn() {
        return mLeftIv;
    }

    public void setRightBtnValue(int value) {
        imageIndex = value;
        mRightIv.setImageResource(rightBtnResources[imageIndex]);
    }

    public ImageView getRightBtn() {
        return mRightIv;
    }

    public ImageView getSecondRightBtn() {
        return secondRightIv;
    }

    public void setLeftClick(OnLeftClickListener leftClick) {
        this.leftClickListener = leftClick;
    }

    /**
     * Writes the same field as setLeftClick, replacing any listener set there.
     */
    public void setLeftTvClick(OnLeftClickListener leftClick) {
        this.leftClickListener = leftClick;
    }

    public void setRightIvClick(OnRightClickListener rightClick) {
        this.rightClickListener = rightClick;
    }

    /**
     * Writes the same field as setRightIvClick, so the image and text views share one listener.
     */
    public void setRightTvClick(OnRightClickListener rightClick) {
        this.rightClickListener = rightClick;
    }

    public void setSecondRightTvClick(OnSecondRightClickListener rightClick) {
        this.secondRightClickListener = rightClick;
    }

    public void setViewVisibility(ViewName viewName, int visibility) {
        if (viewName != null) {
            // A null viewName is ignored; the second right button, bottom line and bottom tip are
            // not reachable through this switch.
            switch (viewName) {
                case mLeftIv:
                    mLeftIv.setVisibility(visibility);
                    break;
                case mLeftTv:
                    mLeftTv.setVisibility(visibility);
                    break;
                case mTitle:
                    mTitle.setVisibility(visibility);
                    break;
                case mRightIv:
                    mRightIv.setVisibility(visibility);
                    break;
                case mRightTv:
                    mRightTv.setVisibility(visibility);
                    break;
            }
        }
    }

    /**
     * 是否显示一条线
     */
    public void setShowBottomLine(boolean visible) {
        // The flag is stored even if the line view is missing, so isShowBottomLine reports the
        // requested state.
        showBottomLine = visible;
        if (bottomLine != null) {
            bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowBottomLine(){
        return showBottomLine;
    }

    /**
     * 设置底部Tip文字
     *
     * @param bottomTip tip文字
     */
    public void setBottomTip(String bottomTip) {
        this.bottomTipText = bottomTip;
        // When StringUtils.isStringNULL accepts the text, the tip is hidden and its old text
        // stays; otherwise it is shown with the new text.
        if (StringUtils.isStringNULL(bottomTipText)) {
            bottomTipTv.setVisibility(GONE);
        } else {
            bottomTipTv.setVisibility(VISIBLE);
            if (bottomTipTv != null) {
                bottomTipTv.setText(bottomTipText);
            }
        }
    }

    public TextView getBottomTipTextView(){
        return bottomTipTv;
    }

    public void setLeftImgPadding(int leftImgPadding) {
        this.leftImgPadding = leftImgPadding;
        // Passing 0 stores 0 but leaves the view's current padding in place, so these setters
        // cannot clear padding they applied earlier.
        if (this.leftImgPadding != 0) {
            mLeftIv.setPadding(this.leftImgPadding, this.leftImgPadding, this.leftImgPadding, this.leftImgPadding);
        }
    }

    public void setRightImgPadding(int rightImgPadding) {
        this.rightImgPadding = rightImgPadding;
        if (this.rightImgPadding != 0) {
            mRightIv.setPadding(this.rightImgPadding, this.rightImgPadding, this.rightImgPadding, this.rightImgPadding);
        }
    }

    /**
     * Called after the left image has toggled, or when the left text is clicked.
     */
    public interface OnLeftClickListener {
        void onLeftclick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnSecondRightClickListener {
        void onSecondRightClick();
    }

    /**
     * Each constant is named after the field whose visibility setViewVisibility changes for it.
     */
    public enum ViewName {
        mLeftIv, mLeftTv, mTitle, mRightIv, mRightTv;
    }


}

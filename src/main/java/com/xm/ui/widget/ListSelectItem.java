/*
 * A list row widget built on LinearLayout: the constructor inflates a fixed layout and only stores
 * the styleable attributes in fields, and onFinishInflate later applies them to the child views.
 * The row shows a title, a tip, a right caption, left and right icons, an optional multi-state
 * switch, custom right and tip views inflated from layout ids, and an optional extra panel. Each
 * icon has two images, and rightValue picks which one is shown. The extra panel is a seek bar,
 * roller or spinner chosen by extraMode. Opening the panel hides the views around the row up the
 * parent chain and records them in visibilityStates, so closing it can restore exactly those
 * views. Row clicks are routed through this class's own onClick so repeated clicks can be
 * filtered.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.manager.MoreClickManager;
import com.xm.ui.widget.listselectitem.extra.adapter.ExtraSpinnerAdapter;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.xm.ui.widget.rollerradiogroup.RollerRadioGroup;

import demo.xm.com.libxmfunsdk.R;

import java.util.HashMap;

/**
 * T is the type of the root of the custom right view, cast without a check in onFinishInflate; M
 * is the value type held by the extra spinner and returned by getExtraRightValue.
 */
public class ListSelectItem<T extends View,M> extends LinearLayout implements View.OnClickListener {
    private XCRoundRectImageView imageLeft = null;
    private ImageView imageRight = null;
    private String title;
    private int titleColor;
    private float titleSize;
    private boolean titleSingleLine;

    private String tip;
    private int tipColor;
    private float tipSize;
    private float tipPaddingTop;

    private String cap;
    private int capColor;
    private float capSize;

    private int lineColor;
    /**
     * Index 0 or 1 into leftImageIds and rightImageIds; the right-icon click flips it, and
     * toggleExtraView sets it to 1 when the panel opens and to 0 when it closes.
     */
    private int rightValue;
    private boolean showTopLine;
    private boolean showBottomLine;
    /**
     * Two image resource ids per icon, picked by rightValue; an id of 0 means the attribute was
     * not given.
     */
    private int[] leftImageIds = new int[2];
    private int[] rightImageIds = new int[2];
    private float imageLeftWidth;
    private float imageLeftHeight;
    private float contentPaddingTop;
    private float contentPaddingBottom;
    private float contentPaddingStart;
    private float contentPaddingEnd;
    private float lineMargin;
    private float leftMargin;
    private boolean rightClickable;
    private boolean singleClick;
    /**
     * Only gates the right-icon click handler; it is separate from the View enabled state that
     * setEnabled changes.
     */
    private boolean enabled = true;
    /**
     * Layout resource id for the custom right view; 0 means none is inflated.
     */
    private int rightExtraViewLayout;
    private int tipExtraViewLayout;
    private T rightExtraView;
    private ViewGroup tipExView;
    private FrameLayout rightExViewLayout;
    private FrameLayout tipExViewLayout;
    private LinearLayout contentLayout;
    private LinearLayout leftContent;

    private float leftImageRadius;

    private View line1;
    private View line2;

    /** 额外视图模式: 0 无, 1 SeekBar, 2 Roller, 3 Spinner */
    private int extraMode = 0;
    private FrameLayout extraContent;
    private SeekBar      extraSeekbar;
    private RollerRadioGroup extraRoller;
    private ExtraSpinner<M> extraSpinner;
    private static final int EXTRA_MODE_SEEKBAR = 1;
    private static final int EXTRA_MODE_ROLLER  = 2;
    private static final int EXTRA_MODE_SPINNER = 3;
    private ExtraSpinnerAdapter.OnExtraSpinnerItemListener extraSpinnerItemListener;
    /**
     * Keyed by the child's hashCode; created lazily in toggleExtraView just before the first
     * toggleSiblings call.
     */
    private HashMap<Integer,Boolean> visibilityStates;//view的可见状态

    private MoreSelectSwitch switchView;
    /**
     * Defaults to 2 when the SwitchCount attribute is absent.
     */
    private int              switchCount;            // 开关状态数量
    private boolean          showSwitch;         // 动态切换开关是否显示
    private int openColor;
    private int closeColor;

    private int titleTextStyle;

    private OnLeftImageClickListener leftImageClickListener;
    private OnRightImageClickListener rightImageClickListener;

    public ListSelectItem(Context context) {
        this(context, null);
    }

    public ListSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute values are only stored here; they reach the child views in onFinishInflate, which
     * the framework calls after this view has been inflated from XML.
     */
    public ListSelectItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to this makes the layout's views children of the row, which is what every
        // later findViewById relies on.
        LayoutInflater.from(context).inflate(R.layout.list_select_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListSelectItem);
        leftImageIds[0] = a.getResourceId(R.styleable.ListSelectItem_ImageLeft1, 0);
        leftImageIds[1] = a.getResourceId(R.styleable.ListSelectItem_ImageLeft2, 0);
        rightImageIds[0] = a.getResourceId(R.styleable.ListSelectItem_ImageRight1, 0);
        rightImageIds[1] = a.getResourceId(R.styleable.ListSelectItem_ImageRight2, 0);
        // Used directly as an index into the two-element image arrays, so the IconValue attribute
        // must be 0 or 1.
        rightValue = a.getInt(R.styleable.ListSelectItem_IconValue, 0);

        title = a.getString(R.styleable.ListSelectItem_Title);
        titleColor = a.getColor(R.styleable.ListSelectItem_ItemTitleColor, getResources().getColor(R.color.default_normal_text_color));
        titleSize = a.getDimension(R.styleable.ListSelectItem_ItemTitleSize, getResources().getDimension(R.dimen.normal_text_size));
        titleSingleLine = a.getBoolean(R.styleable.ListSelectItem_ItemTitleSingleLine, false);
        tipColor = a.getColor(R.styleable.ListSelectItem_ItemTipColor, getResources().getColor(R.color.hint_color));
        tip = a.getString(R.styleable.ListSelectItem_Tip);
        tipPaddingTop = a.getDimension(R.styleable.ListSelectItem_TipPaddingTop, 0);
        tipSize = a.getDimension(R.styleable.ListSelectItem_ItemTipSize, getResources().getDimension(R.dimen.bottom_tip_text_size));

        cap = a.getString(R.styleable.ListSelectItem_Cap);
        capColor = a.getColor(R.styleable.ListSelectItem_CapColor, 0);
        capSize = a.getDimension(R.styleable.ListSelectItem_CapSize, getResources().getDimension(R.dimen.item_right_cap_size));

        lineColor = a.getColor(R.styleable.ListSelectItem_LineColor, 0);
        lineMargin = a.getDimension(R.styleable.ListSelectItem_LineMargin, 0f);

        extraMode = a.getInt(R.styleable.ListSelectItem_ExtraMode, 0);
        // A left margin of 8dp applies to the left content block when none is given.
        leftMargin = a.getDimension(R.styleable.ListSelectItem_leftMargin,dpToPx(8));


        rightExtraViewLayout = a.getResourceId(R.styleable.ListSelectItem_RightExtraViewLayout, 0);
        tipExtraViewLayout = a.getResourceId(R.styleable.ListSelectItem_TipExtraViewLayout, 0);
        rightClickable = a.getBoolean(R.styleable.ListSelectItem_RightClickable, true);
        showTopLine = a.getBoolean(R.styleable.ListSelectItem_ShowTopLine, true);
        // By default the top line is styled and the bottom line is not.
        showBottomLine = a.getBoolean(R.styleable.ListSelectItem_ShowBottomLine, false);
        //default left and right padding is 15dp
        contentPaddingStart = a.getDimension(R.styleable.ListSelectItem_android_paddingStart, dpToPx(15));
        contentPaddingEnd = a.getDimension(R.styleable.ListSelectItem_android_paddingEnd, dpToPx(15));

        //default top and bottom padding is 0
        contentPaddingTop = a.getDimension(R.styleable.ListSelectItem_contentPaddingTop, dpToPx(0));
        contentPaddingBottom = a.getDimension(R.styleable.ListSelectItem_contentPaddingBottom, dpToPx(0));
        imageLeftWidth = a.getDimension(R.styleable.ListSelectItem_ImageLeftWidth, 0);
        imageLeftHeight = a.getDimension(R.styleable.ListSelectItem_ImageLeftHeight, 0);
        singleClick = a.getBoolean(R.styleable.ListSelectItem_singleClick,false);
        // Passed to Typeface.defaultFromStyle, where 0 means the normal style.
        titleTextStyle = a.getInt(R.styleable.ListSelectItem_android_textStyle,0);
        switchCount = a.getInt(R.styleable.ListSelectItem_SwitchCount,2);
        openColor = a.getColor(R.styleable.ListSelectItem_OpenColor,context.getResources().getColor(R.color.theme_color));
        closeColor = a.getColor(R.styleable.ListSelectItem_CloseColor,context.getResources().getColor(R.color.btn_unselected));
        showSwitch = a.getBoolean(R.styleable.ListSelectItem_ShowSwitch,false);
        a.recycle();
    }

    /**
     * Called once from onFinishInflate, after the stub has been inflated, and only the control
     * that matches extraMode gets a listener. Each listener writes the current choice into
     * tv_right, so the caption mirrors the panel.
     */
    private void setupExtraListeners() {
        if (extraMode==EXTRA_MODE_SEEKBAR) {
            extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView tv;
                    // The lookup runs on every change; for example, progress 42 sets the caption
                    // to "42".
                    if ((tv = findViewById(R.id.tv_right)) != null)
                        tv.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }else if (extraMode==EXTRA_MODE_ROLLER) {
            extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                @Override
                public void onItemSelected(RollerRadioGroup group, int position, int checkedId) {
                    // The cast requires the roller's data list to hold a String at the selected
                    // position.
                    String selComment = (String) group.getData().get(position);
                    TextView tv;
                    if ((tv = findViewById(R.id.tv_right)) != null)
                        tv.setText("" + selComment);
                }
            });
        }else if (extraMode==EXTRA_MODE_SPINNER){
            extraSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerAdapter.OnExtraSpinnerItemListener() {
                @Override
                public void onItemClick(int position, String what, Object userData) {
                    TextView tv;
                    if ((tv = findViewById(R.id.tv_right)) != null)
                        tv.setText(what);
                    // Choosing an item closes the panel and restores the hidden siblings before
                    // the external listener is told.
                    toggleExtraView(true);
                    if (extraSpinnerItemListener!=null)
                        extraSpinnerItemListener.onItemClick(position,what,userData);
                }
            });
        }
    }
    /**
     * Walks up the tree one level per call. With parent equal to this, it handles the children of
     * this row's parent other than the row itself. On the next call it handles the siblings of
     * that container, and so on, until an ancestor is null or equals excludeView. When hiding,
     * only children that were VISIBLE are recorded. When showing, only recorded children come
     * back, with the show animation, and their entries are removed. So a sibling that was already
     * GONE before opening stays GONE after closing.
     */
    private void toggleSiblings(boolean show, View excludeView, ViewGroup parent){
        if (parent!=null){
            ViewGroup grandfather = (ViewGroup) parent.getParent();
            if (grandfather!=null&&grandfather!=excludeView){
                int count = grandfather.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = grandfather.getChildAt(i);
                    if (child!=null && child != this && child!=parent) {
                        // Title bars are matched by simple class name and are never hidden; only
                        // their bottom line is saved and turned off, and only when showTopLine is
                        // set. Their saved entry is not removed on restore.
                        if(XTitleBar.class.getSimpleName().equals(child.getClass().getSimpleName())){
                            if (showTopLine){
                                if (show){
                                    if (visibilityStates.containsKey(child.hashCode())){
                                        Boolean shown = visibilityStates.get(child.hashCode());
                                        if (shown!=null)
                                            ((XTitleBar) child).setShowBottomLine(shown);
                                    }
                                }else{
                                    visibilityStates.put(child.hashCode(),((XTitleBar) child).isShowBottomLine());
                                    ((XTitleBar) child).setShowBottomLine(false);
                                }
                            }
                            continue;
                        }
                        if (show){
                            if (visibilityStates.containsKey(child.hashCode())){
                                child.setVisibility(VISIBLE);
                                Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show);
                                child.startAnimation(showAnimation);
                                visibilityStates.remove(child.hashCode());
                            }
                        }else{
                            if (child.getVisibility()==VISIBLE){
                                visibilityStates.put(child.hashCode(),true);
                            }
                            child.setVisibility(GONE);
                        }
                    }
                }
                toggleSiblings(show,excludeView,grandfather);
            }
        }
    }
    /**
     * The result is truncated to an int; for example, 15dp at density 1.5 gives 22.5, which
     * becomes 22px.
     */
    private int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    /**
     * Order matters here: the extra stub is inflated first, so extraContent exists before any
     * toggleExtraView call. The fields filled by the constructor are then applied view by view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //额外的内容
        if (extraMode!=0){
            // The stub exists only in the layout, and its panel is inflated only when extraMode is
            // nonzero, so the extra getters and the toggles depend on this branch.
            ViewStub extraViewStub = findViewById(R.id.extra_view_stub);
            extraViewStub.setPadding((int)contentPaddingStart,0,(int)contentPaddingEnd,0);
            extraViewStub.inflate();
            extraContent = findViewById(R.id.extra_content);
            extraSeekbar = findViewById(R.id.extra_seekbar);
            extraRoller = findViewById(R.id.extra_roller);
            extraSpinner = findViewById(R.id.extra_spinner);
            // All three controls are looked up, but only the one for extraMode stays visible.
            extraSeekbar.setVisibility(extraMode==EXTRA_MODE_SEEKBAR?VISIBLE:GONE);
            extraRoller.setVisibility(extraMode==EXTRA_MODE_ROLLER? VISIBLE :GONE);
            extraSpinner.setVisibility(extraMode==EXTRA_MODE_SPINNER? VISIBLE :GONE);
            setupExtraListeners();
        }
        contentLayout = findViewById(R.id.ll_content);
        contentLayout.setPadding((int)contentPaddingStart, (int)contentPaddingTop, (int)contentPaddingEnd, (int)contentPaddingBottom);
        leftContent = findViewById(R.id.left_content);
        // The margin is written into the existing layout params in place and takes effect on the
        // next layout pass.
        MarginLayoutParams layoutParams = (MarginLayoutParams) leftContent.getLayoutParams();
        layoutParams.leftMargin = (int) leftMargin;
        //左边图片
        imageLeft = findViewById(R.id.icon);
        if(imageLeft != null) {
            imageLeft.setImageResource(leftImageIds[rightValue]);
        }
        //右边图片
        imageRight = findViewById(R.id.icon2);
        if(imageRight != null) {
            // When both right image ids are 0 the icon is hidden. Otherwise it shows the image for
            // rightValue and takes the RightClickable setting.
            if(rightImageIds[0] == 0 && rightImageIds[1] == 0) {
                imageRight.setVisibility(View.GONE);
            } else {
                imageRight.setVisibility(View.VISIBLE);
                imageRight.setImageResource(rightImageIds[rightValue]);
                imageRight.setClickable(rightClickable);
            }
        }
        //右侧多选开关
        switchView = findViewById(R.id.btn_switch);
        if (switchView!=null){
            switchView.setSwitchCount(switchCount);
            switchView.setOpenColorId(openColor);//打开颜色
            switchView.setCloseColorId(closeColor);//关闭颜色
            switchView.setClickable(rightClickable);
        }
        // When the switch is shown it takes the right icon's place; otherwise the switch is
        // hidden.
        if (showSwitch){
            imageRight.setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);
        }else{
            switchView.setVisibility(View.GONE);
        }

        //自定义右侧
        rightExViewLayout = findViewById(R.id.right_ex_view_layout);
        // Inflating with attach set to true puts the layout's root at child 0 of the frame. The
        // custom view replaces the right icon.
        if(rightExtraViewLayout != 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(rightExtraViewLayout, rightExViewLayout, true);
            rightExtraView = (T) rightExViewLayout.getChildAt(0);
            rightExViewLayout.setVisibility(View.VISIBLE);
            imageRight.setVisibility(GONE);
        }

        //自定义提示
        tipExViewLayout = findViewById(R.id.tip_ex_view_layout);
        if(tipExtraViewLayout != 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(tipExtraViewLayout, tipExViewLayout, true);
            // The tip layout's root must be a ViewGroup because of this cast.
            tipExView = (ViewGroup) tipExViewLayout.getChildAt(0);
            tipExViewLayout.setVisibility(View.VISIBLE);
        }

        //标题
        TextView tv = findViewById(R.id.tv);
        // The title styling is applied only when the Title attribute was given; otherwise the
        // layout's own text settings remain.
        if (title!=null&&tv!=null) {
            tv.setText(title);
            tv.setTextColor(titleColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleSize);
            tv.setSingleLine(titleSingleLine);
            tv.setTypeface(Typeface.defaultFromStyle(titleTextStyle));
        }

        //提示
        TextView tvTip = findViewById(R.id.tv_tip);
        if (tvTip != null) {
            String ts;
            // The tip is passed through FunSDK.TS and hidden when the result is empty. A nonzero
            // TipPaddingTop sets only the top padding and zeroes the other sides.
            if(TextUtils.isEmpty(ts = FunSDK.TS(tip))) {
                tvTip.setVisibility(View.GONE);
            } else {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(ts);
                tvTip.setTextColor(tipColor);
                tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,tipSize);
                if (tipPaddingTop!=0)
                    tvTip.setPadding(0, (int) tipPaddingTop,0,0);
            }
        }

        //right cap text
        TextView tv_right = findViewById(R.id.tv_right);
        if (cap!=null&&tv_right!=null){
            tv_right.setText(cap);
            tv_right.setTextColor(capColor);
            tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX,capSize);
        }else{
            tv_right.setVisibility(View.GONE);
        }

        //line 1
        line1 = findViewById(R.id.line1);
        // Only the line colours are set here, and only when lineColor is nonzero. The visibility
        // of both lines stays as the layout defines it until setShowBottomLine or toggleExtraView
        // changes it.
        if (showTopLine){
            if (lineColor!=0&&line1!=null){
                line1.setBackgroundColor(lineColor);
            }
        }

        //line 2
        line2 = findViewById(R.id.line2);
        if (showBottomLine){
            if (lineColor!=0&&line2!=null){
                line2.setBackgroundColor(lineColor);
            }
        }

        // One margin value insets both dividers equally on the left and right.
        if (lineMargin!=0){
            if (line1!=null){
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) line1.getLayoutParams();
                params.leftMargin = (int) lineMargin;
                params.rightMargin = (int) lineMargin;
            }

            if (line2!=null){
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) line2.getLayoutParams();
                params.leftMargin = (int) lineMargin;
                params.rightMargin = (int) lineMargin;
            }
        }
        //点击右边图片切换状态并展开/收起额外视图
        if(rightClickable) {
            imageRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(enabled) {
                        rightValue = rightValue == 0 ? 1 : 0;
                        imageRight.setImageResource(rightImageIds[rightValue]);
                        toggleExtraView(rightValue == 0);
                        if (rightImageClickListener != null) {
                            rightImageClickListener.onClick(ListSelectItem.this, v);
                        }
                    }
                }
            });
        }

        // The XML size overrides apply only when nonzero, and width and height are checked
        // separately.
        ViewGroup.LayoutParams leftImageParams;
        if (imageLeftWidth!=0){
            leftImageParams = imageLeft.getLayoutParams();
            if (leftImageParams!=null)
                leftImageParams.width = (int) imageLeftWidth;
        }

        if (imageLeftHeight!=0){
            leftImageParams = imageLeft.getLayoutParams();
            if (leftImageParams!=null)
                leftImageParams.height =(int)imageLeftHeight;
        }
        // The radius is nonzero here only if setLeftImgRadius ran before inflation finished.
        if (leftImageRadius>0)
            imageLeft.setImageRadius(leftImageRadius);

    }

    /**
     * Uses the root view as excludeView, so the sibling walk stops at the root.
     */
    public void toggleExtraView(boolean hideOthers){
        toggleExtraView(hideOthers,getRootView());
    }
    /**
     *  收起或展开额外视图，同时恢复或隐藏兄弟节点中的view和分割线
     * @param hideOthers true 收起额外视图并恢复兄弟节点, false 展开额外视图并隐藏兄弟节点
     * @param excludeView 兄弟视图中需要排除掉不隐藏的view节点
     */
    public void toggleExtraView(boolean hideOthers,View excludeView){
        // Does nothing when extraMode is 0. When opening, rightValue becomes 1, the bottom line is
        // always shown in lineColor, and the siblings are hidden. When closing, rightValue becomes
        // 0, the configured showBottomLine is reapplied, and the siblings are restored.
        if (extraMode!=0){
            extraContent.setVisibility(hideOthers ?GONE:VISIBLE);
            rightValue = !hideOthers?1:0;
            imageRight.setImageResource(rightImageIds[rightValue]);
            //收起时按配置恢复底部线，展开时显示底部线
            if (hideOthers){
                setShowBottomLine(showBottomLine);
            }else{
                if (lineColor!=0&&line2!=null){
                    line2.setBackgroundColor(lineColor);
                }
                line2.setVisibility(VISIBLE);
            }

            if (visibilityStates==null)
                visibilityStates = new HashMap<>();
            toggleSiblings(hideOthers,excludeView,this);
        }
    }
    /**
     * Chooses the direction from the panel's current visibility: a visible panel is closed, and a
     * hidden one is opened.
     */
    public void toggleExtraView(){
        if (extraMode!=0){
            boolean shown = extraContent.getVisibility()==VISIBLE;
            toggleExtraView(shown);
        }
    }
    public void toggleExtraView(View excludeView){
        if (extraMode!=0){
            boolean shown = extraContent.getVisibility()==VISIBLE;
            toggleExtraView(shown,excludeView);
        }
    }
    /**
     * Returns false when no panel was inflated, that is, when extraMode is 0.
     */
    public boolean isExtraViewShow(){
        return extraContent == null?false:extraContent.getVisibility() == VISIBLE? true:false;
    }
    public ViewGroup getExtraFrameLayout() {
        return extraContent;
    }

    public  int getRightValue() {
        return rightValue;
    }

    /**
     * Also writes rightValue, so it changes which right image later clicks and toggles start from;
     * value must be 0 or 1.
     */
    public void setLeftImage(int value) {
        rightValue = value;
        imageLeft.setImageResource(leftImageIds[value]);
    }

    /**
     * The same id goes into both slots, so any later rightValue keeps this image; an id of 0 is
     * ignored.
     */
    public void setLeftImageResource(int resid) {
        if(resid != 0) {
            leftImageIds[0] = resid;
            leftImageIds[1] = resid;
            imageLeft.setImageResource(resid);
        }
    }
    public ImageView getImageLeft(){
        return imageLeft;
    }

    /**
     * Changes the index and image only; the extra panel is left as it is.
     */
    public void setRightImage(int value) {
        rightValue = value;
        imageRight.setImageResource(rightImageIds[value]);
    }

    public ImageView getRightImageView(){
        return imageRight;
    }
    public void setRightImageVisibility(int visibility) {
        imageRight.setVisibility(visibility);
    }

    /**
     * Affects only the icon view; the enabled field that gates the toggle handler is unchanged.
     */
    public void setRightClickEnable(boolean enable) {
        imageRight.setEnabled(enable);
        imageRight.setClickable(enable);
    }

    public void setOnLeftClick(OnLeftImageClickListener l) {
        leftImageClickListener = l;
    }

    public void setOnRightClick(OnRightImageClickListener l) {
        rightImageClickListener = l;
    }

    /**
     * This runs because setOnClickListener registers the row itself. When singleClick is set and
     * MoreClickManager.isMoreClick returns true for the view's hash code, the click is dropped.
     * Otherwise the caller's listener, if any, gets it.
     */
    @Override
    public void onClick(View v) {
        // 部分特殊情况下,关闭双击功能
        if (singleClick) {
            if (MoreClickManager.getInstance().isMoreClick(v.hashCode())) {
                return;
            }
        }

        if (mItemClickListener!=null)
            mItemClickListener.onClick(v);
    }


    /**
     * Returns null when the layout has no tv_right.
     */
    public String getRightText() {
        TextView tv = findViewById(R.id.tv_right);
        if (tv!=null){
            return tv.getText().toString();
        }
        return null;
    }

    public View getRightView(){
        return findViewById(R.id.tv_right);
    }

    /**
     * Null text leaves the caption unchanged; any exception is printed and swallowed.
     */
    public void setRightText(CharSequence text) {
       try {
           TextView tv = findViewById(R.id.tv_right);
           if (text!=null&&tv!=null){
               tv.setText(text);
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Only controls whether right-icon clicks toggle; it does not change the View enabled state.
     */
    public void setEnable(Boolean enable){
        enabled = enable;
    }

    public void setTitle(String title) {
        if (title!=null){
            TextView tv = findViewById(R.id.tv);
            tv.setText(title);
        }
    }
    public void setTitleColor(int titleColor) {
        TextView tv = findViewById(R.id.tv);
        tv.setTextColor(titleColor);
    }

    /**
     * Reapplies the stored tip colour and size. Null or empty text hides the tip. Unlike the XML
     * path, the text is not passed through FunSDK.TS.
     */
    public void setTip(String tip){
        TextView tv = findViewById(R.id.tv_tip);
        if (tip!=null){
            tv.setTextColor(tipColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,tipSize);
            tv.setText(tip);
            if(!TextUtils.isEmpty(tip)) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }else{
            tv.setVisibility(View.GONE);
        }
    }

    public String getTip(){
        TextView tv = findViewById(R.id.tv_tip);
        return tv.getText().toString();
    }
    /**
     * The colour is stored so that setEnabled(true) restores it after grey-out.
     */
    public void setTipColor(int tipColor){
        this.tipColor = tipColor;
        TextView tv = findViewById(R.id.tv_tip);
        if (tv!=null) {
            tv.setTextColor(tipColor);
        }
    }

    public void setRightImage(Bitmap bitmap) {
        imageRight.setImageBitmap(bitmap);
    }

    public void setRightTextColor(int textColor) {
        TextView tv = findViewById(R.id.tv_right);
        tv.setTextColor(textColor);
    }
    /**
     * The three extra getters throw a RuntimeException unless extraMode matches the requested
     * control.
     */
    public SeekBar getExtraSeekbar() {
        if (extraMode==EXTRA_MODE_SEEKBAR)
            return extraSeekbar;
        else
            throw new RuntimeException("extraMode = "+extraMode+" ，不应该获取ExtraSeekbar");
    }
    public RollerRadioGroup getExtraRoller() {
        if (extraMode==EXTRA_MODE_ROLLER)
            return extraRoller;
        else
            throw new RuntimeException("extraMode = "+extraMode+"，不应该获取ExtraRoller");
    }
    public ExtraSpinner<M> getExtraSpinner() {
        if (extraMode == EXTRA_MODE_SPINNER) {
            return extraSpinner;
        } else {
            throw new RuntimeException("extraMode = "+extraMode+"，不应该获取ExtraSpinner");
        }
    }
    /**
     * Returns null when the panel was never inflated; otherwise it reads the spinner even when
     * another mode is shown.
     */
    public M getExtraRightValue() {
        return extraSpinner!=null?extraSpinner.getSelectedValue():null;
    }

    /**
     * Looks the views up again and greys the three texts with line_color when disabled. When
     * enabled, the stored title, tip and caption colours come back. The custom right view follows
     * the same state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        imageRight = findViewById(R.id.icon2);
        imageRight.setEnabled(enabled);
        imageLeft = findViewById(R.id.icon);
        imageLeft.setEnabled(enabled);
        TextView tv;
        tv = findViewById(R.id.tv);
        tv.setEnabled(enabled);
        if(tv != null) {
            tv.setTextColor(enabled?titleColor:getResources().getColor(R.color.line_color));
        }
        tv = findViewById(R.id.tv_tip);
        tv.setEnabled(enabled);
        if(tv != null) {
            tv.setTextColor(enabled?tipColor:getResources().getColor(R.color.line_color));
        }
        tv = findViewById(R.id.tv_right);
        tv.setEnabled(enabled);
        if(tv != null) {
            tv.setTextColor(enabled?capColor:getResources().getColor(R.color.line_color));
        }
        if(rightExtraView != null) {
            rightExtraView.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public T getRightExtraView() {
        return rightExtraView;
    }
    public ViewGroup getTipExView() {
        return tipExView;
    }

    public void setRightViewPaddings(int left,int top,int right,int bottom){
        if (imageRight!=null)
            imageRight.setPadding(left,top,right,bottom);
    }

    /**
     * The radius is stored for onFinishInflate if called early, and applied at once when the left
     * image already exists.
     */
    public void setLeftImgRadius(float radius) {
        leftImageRadius = radius;
        if (imageLeft!=null){
            imageLeft.setImageRadius(radius);

        }
    }

    /**
     * Holds the caller's listener; the row registers itself with the superclass so onClick can
     * filter before forwarding.
     */
    private View.OnClickListener mItemClickListener;
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        try{
            // When the row has no background, the theme's selectableItemBackground is resolved and
            // set, so clicks give visual feedback. Failures are printed, and the listener is still
            // stored.
            if (getBackground()==null){
                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,true);
                int attrs[] = new int[]{android.R.attr.selectableItemBackground};
                TypedArray array = getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
                Drawable drawable = array.getDrawable(0);
                setBackground(drawable);
                array.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mItemClickListener = l;
        super.setOnClickListener(this);
    }

    /**
     * 设置底部线是否显示
     */
    public void setShowBottomLine(boolean showBottom) {
        // Stores the flag, so a later panel close restores this choice; lineColor is reapplied
        // when nonzero.
        showBottomLine = showBottom;
        if (lineColor != 0 && line2 != null) { //线颜色
            line2.setBackgroundColor(lineColor);
        }
        line2.setVisibility(showBottom ? View.VISIBLE : View.GONE);
    }

    //--------------------------------------------动态切换按钮推出接口--------------------------------------------
    /**
     * 动态切换按钮设置状态
     */
    public void setSwitchState(int  state) {
        // The switch methods do nothing unless showSwitch is set; getSwitchState then returns 0.
        if (showSwitch) {
            if (switchView!=null){
                switchView.setSwitchState(state);
            }
        }
    }
    /**
     * 获取动态切换按钮显示状态
     */
    public int getSwitchState() {
        if (showSwitch) {
            if (switchView!=null){
                return switchView.getSwitchState();
            }
            return 0;
        }
        return 0;
    }
    /**
     * 动态切换按钮 点击回调监听
     */
    public void setOnMoreSelSwitchClickListener(MoreSelectSwitch.OnMoreSelSwitchClickListener listener) {
        if (showSwitch) {
            if (switchView!=null){
                switchView.setOnMoreSelSwitchClickListener(listener);
            }
        }
    }

    public interface OnLeftImageClickListener {
        public void onClick(ListSelectItem item, View v);
    }

    /**
     * Called after the right icon has toggled, with this row and the clicked view.
     */
    public interface OnRightImageClickListener {
        public void onClick(ListSelectItem item, View v);
    }

    /**
     * Called by the spinner callback after the caption has been updated and the panel closed.
     */
    public void setOnExtraSpinnerItemListener(ExtraSpinnerAdapter.OnExtraSpinnerItemListener extraSpinnerItemListener) {
        this.extraSpinnerItemListener = extraSpinnerItemListener;
    }
}

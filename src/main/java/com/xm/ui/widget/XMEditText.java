/*
 * Wraps an EditText in a LinearLayout with a clear button, a floating hint label and a fixed hint
 * label, all inflated from layout_xm_edittext. Construction reads the XML attributes into fields,
 * then onFinishInflate finds the child views, pushes those fields into them and installs
 * listeners. Text changes go through one internal TextWatcher that forwards to the caller's
 * watcher and shows the clear button only while there is text and the field is editable. A touch
 * on the input, or turning editing off, starts a rise-and-fade-in of the hint label when
 * hintAnimation is on and the label is not yet visible.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

/**
 * 提供自动清除，hint移动，接收内容事件
 */
public class XMEditText extends LinearLayout {

    private EditText editText;
    private ButtonCheck clearButton;
    private TextView hintView;
    /**
     * Only its position is read, as the start point of the hint label's rise; its text is set to
     * the hint.
     */
    private TextView hintAnimationView;
    /**
     * Gets the combined "hint(afterAnimationHint)" text only when afterAnimationHint is non-empty.
     */
    private TextView fixedHintView;

    /**
     * Starts as "" but is replaced by the attribute value, which is null when the XML does not set
     * it; the same holds for text and afterAnimationHint.
     */
    private String hint = "";
    private int hintColor;
    private int rightSrcNorId;
    private int rightSrcSelId;
    private String text = "";
    private int textColor;
    private float textSize;
    /**
     * Height in pixels for the inner EditText, truncated to int when applied.
     */
    private float editHeight;
    private int maxLength;

    private boolean hintAnimation;
    private String afterAnimationHint = "";

    /**
     * Holds at most one caller watcher; the internal watcher forwards to whichever one is stored
     * at the time of each change.
     */
    private TextWatcher userTextWatcher;

    /**
     * While false, text changes leave the clear button's visibility alone.
     */
    private boolean editable = true;

    public XMEditText(Context context) {
        this(context, null);
        // Made in code, so no inflation will call this.
        onFinishInflate();
    }

    public XMEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The layout is attached to this view, but the child views are looked up only in
        // onFinishInflate. The framework calls that after XML inflation, the one-argument
        // constructor calls it itself, and the public setters need it to have run.
        LayoutInflater.from(context).inflate(R.layout.layout_xm_edittext, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XMEditText);

        // Dimensions come back in pixels, and the defaults are the results of XUtils.dp2px for 49
        // and XUtils.sp2px for 12.
        editHeight = typedArray.getDimension(R.styleable.XMEditText_editHeight, XUtils.dp2px(context, 49));
        hint = typedArray.getString(R.styleable.XMEditText_android_hint);
        hintColor = typedArray.getColor(R.styleable.XMEditText_android_textColorHint, context.getResources().getColor(R.color.hint_color));
        rightSrcNorId = typedArray.getResourceId(R.styleable.XMEditText_rightSrcNor, R.drawable.ic_close_nor);
        rightSrcSelId = typedArray.getResourceId(R.styleable.XMEditText_rightSrcSel, R.drawable.ic_close_sel);
        text = typedArray.getString(R.styleable.XMEditText_android_text);
        textColor = typedArray.getColor(R.styleable.XMEditText_android_textColor, context.getResources().getColor(R.color.default_normal_text_color));
        textSize = typedArray.getDimension(R.styleable.XMEditText_android_textSize, XUtils.sp2px(context, 12.0F));
        hintAnimation = typedArray.getBoolean(R.styleable.XMEditText_hintAnimation, false);
        afterAnimationHint = typedArray.getString(R.styleable.XMEditText_afterAnimationHint);
        // Falls back to 256 characters when android:maxLength is absent.
        maxLength = typedArray.getInteger(R.styleable.XMEditText_android_maxLength, 256);

        // The TypedArray is recycled once all values are copied into fields, so it must not be
        // read after this.
        typedArray.recycle();
    }

    private void findViews() {
        editText = findViewById(R.id.et_input);
        clearButton = findViewById(R.id.btn_clear);
        hintView = findViewById(R.id.tv_hint);
        hintAnimationView = findViewById(R.id.tv_hint_animation);
        fixedHintView = findViewById(R.id.tv_hint_fixed);
    }

    private void applyAttributes() {
        // 设置输入的文字及相关属性
        editText.setText(text);
        editText.setTextColor(textColor);
        // textSize is in pixels, so the pixel unit is given explicitly.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // 设置hint的文字及颜色
        editText.setHint(FunSDK.TS(hint));
        editText.setHintTextColor(hintColor);
        // 设置最大长度
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // 设置动画hintView的文字
        hintView.setText(FunSDK.TS(hint));
        hintAnimationView.setText(FunSDK.TS(hint));
        // 设置EditText的高度
        ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
        // Skipped when the EditText has no layout params yet; otherwise only the height value is
        // changed.
        if (layoutParams != null){
            layoutParams.height = (int) editHeight;
        }
        // 设置清除按钮的图片
        clearButton.setNormalBg(rightSrcNorId);
        clearButton.setSelectedBg(rightSrcSelId);
    }

    private void setListeners() {
        // 清除按钮点击事件
        clearButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                editText.setText("");
                return false;
            }
        });

        // EditText触摸事件
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startHintAnimation();
                return false;
            }
        });

        // 添加EditText的文字监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (userTextWatcher != null){
                    userTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userTextWatcher != null){
                    userTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (userTextWatcher != null){
                    userTextWatcher.afterTextChanged(s);
                }
                
                // Runs after the caller's watcher, so the caller is told of changes even when the
                // field is not editable.
                if (!editable) {
                    // 切换成false后，即使有字，也不让显示btn_clear
                    return;
                }
                
                // 如果没字则隐藏clearButton，根据是否有字控制btn_clear显示与隐藏
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void startHintAnimation(){
        if (!hintAnimation) return;
        
        // Making the label visible before starting means later touches fall through this check
        // while it stays visible.
        if (hintView.getVisibility() != VISIBLE) {
            // 文字从下往上移动动画
            hintView.setVisibility(VISIBLE);
            final AnimationSet hintSet = new AnimationSet(true);
            // Offsets are absolute pixels from the label's own position; e.g. if hintAnimationView
            // has top 20 and height 30, the label starts 50 px lower and rises to offset 0 while
            // it fades in over 1000 ms.
            TranslateAnimation moveAnimation = new TranslateAnimation(
                    hintAnimationView.getLeft(), hintView.getLeft(),
                    hintAnimationView.getTop() + hintAnimationView.getHeight(), 0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            hintSet.addAnimation(moveAnimation);
            hintSet.addAnimation(alphaAnimation);
            hintSet.setInterpolator(new AccelerateDecelerateInterpolator());
            hintSet.setDuration(1000);
            hintSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // With an empty afterAnimationHint the hint texts stay as they are; otherwise
                    // the input hint becomes afterAnimationHint and both labels show e.g.
                    // "Name(optional)", each part first passed through FunSDK.TS.
                    if (!TextUtils.isEmpty(afterAnimationHint)){
                        editText.setHint(FunSDK.TS(afterAnimationHint));
                        String hintTxt = String.format("%s(%s)", FunSDK.TS(hint), FunSDK.TS(afterAnimationHint));
                        hintView.setText(hintTxt);
                        fixedHintView.setText(hintTxt);
                    }
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation drops the fill-after transform, so the label is drawn
                    // at its laid-out position from then on.
                    hintSet.cancel();
                    hintView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            hintSet.setFillAfter(true);
            hintView.startAnimation(hintSet);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: the child views must be found before attributes are applied to them and
        // listeners attached.
        findViews();
        applyAttributes();
        setListeners();
    }

    // 设置提示文字
    public void setEditHint(String hint){
        // The hint is set as given, not through FunSDK.TS, and the hint labels keep their old
        // text.
        this.hint = hint;
        editText.setHint(hint);
    }

    // 设置提示文字颜色
    public void setEditHintColor(int hintColor){
        this.hintColor = hintColor;
        editText.setHintTextColor(hintColor);
    }

    // 设置文字
    public void setEditText(String text) {
        this.text = text;
        editText.setText(text);
    }

    // 获取文字
    public String getEditText() {
        // Leading and trailing whitespace is dropped, so "  abc " gives "abc".
        return editText.getText().toString().trim();
    }

    // 设置文字大小
    public void setEditTextSize(int textSize) {
        this.textSize = textSize;
        // This setTextSize overload reads the value as sp, while applyAttributes used pixels for
        // the XML value.
        editText.setTextSize(textSize);
    }

    // 设置文字颜色
    public void setEditTextColor(int textColor) {
        this.textColor = textColor;
        editText.setTextColor(textColor);
    }

    // 设置清除按钮图片正常状态id
    public void setRightSrcNorId(int rightSrcNorId) {
        this.rightSrcNorId = rightSrcNorId;
        clearButton.setNormalBg(rightSrcNorId);
    }

    // 设置清除按钮图片选中状态id
    public void setRightSrcSelId(int rightSrcSelId) {
        this.rightSrcSelId = rightSrcSelId;
        clearButton.setSelectedBg(rightSrcSelId);
    }

    // 设置动画后显示的提示文字
    public void setEditAfterAnimationHint(String afterAnimationHint) {
        this.afterAnimationHint = afterAnimationHint;
        // Applies the combined hint at once, without waiting for the animation.
        editText.setHint(FunSDK.TS(afterAnimationHint));
        String hintTxt = String.format("%s(%s)", FunSDK.TS(hint), FunSDK.TS(afterAnimationHint));
        hintView.setText(hintTxt);
        fixedHintView.setText(hintTxt);
    }

    // 添加文字变化监听
    public void addTextChangedListener(TextWatcher watcher){
        // Replaces, not adds: a second call drops the first watcher.
        userTextWatcher = watcher;
    }
    
    public void setInputType(int type){
        editText.setInputType(type);
    } 

    // 设置是否可编辑
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Disabling and removing focus in both modes keeps the keyboard from opening on touch.
        editText.setEnabled(editable);
        editText.setFocusable(editable);//设置不能编辑
        editText.setFocusableInTouchMode(editable);
        // When editing is turned back on, the button is shown even if the field is empty, until
        // the next text change hides it.
        clearButton.setVisibility(editable ? VISIBLE : GONE);

        if (!editable){
            // Brings up the floating label without a touch, since a disabled field may not get
            // one.
            startHintAnimation();
        }
    }
}

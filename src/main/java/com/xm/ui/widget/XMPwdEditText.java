/*
 * Wraps a password EditText in a LinearLayout with a show-password toggle button, a floating hint
 * label and a fixed hint label, inflated from layout_xm_pwd_edittext. As with the plain field,
 * construction reads XML attributes into fields and onFinishInflate finds the children, applies
 * those fields and attaches listeners. The toggle switches the password transformation on this
 * field and, when another field is linked, on that one too. A touch on the input starts a
 * rise-and-fade-in of the hint label when hintAnimation is on and the label is not yet visible.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

public class XMPwdEditText extends LinearLayout {

    private UserPassEditText pwdEditText;
    private ButtonCheck showPwdButton;
    private TextView hintView;
    private TextView hintAnimationView;
    private TextView fixedHintView;

    private String hint = "";
    private int hintColor;
    private int rightSrcNorId;
    private int rightSrcSelId;
    private String text = "";
    private int textColor;
    private float textSize;
    private float editHeight;

    private boolean hintAnimation;
    private String afterAnimationHint = "";
    private int maxLength;

    /**
     * Another password field whose visibility follows this one's toggle; the link is one-way
     * unless set on both sides.
     */
    private XMPwdEditText linkedPwdEditText;

    public XMPwdEditText(Context context) {
        this(context, null);
        // Made in code, so no inflation will call this.
        onFinishInflate();
    }

    public XMPwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_xm_pwd_edittext, this, true);
        // Dimensions are read in pixels; hint, text and afterAnimationHint become null when their
        // attributes are absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XMPwdEditText);
        editHeight = typedArray.getDimension(R.styleable.XMPwdEditText_editHeight, XUtils.dp2px(context, 49));
        hint = typedArray.getString(R.styleable.XMPwdEditText_android_hint);
        hintColor = typedArray.getColor(R.styleable.XMPwdEditText_android_textColorHint, context.getResources().getColor(R.color.hint_color));
        rightSrcNorId = typedArray.getResourceId(R.styleable.XMPwdEditText_rightSrcNor, R.drawable.icon_pwd_hide_nor);
        rightSrcSelId = typedArray.getResourceId(R.styleable.XMPwdEditText_rightSrcSel, R.drawable.icon_pwd_hide_sel);
        text = typedArray.getString(R.styleable.XMPwdEditText_android_text);
        textColor = typedArray.getColor(R.styleable.XMPwdEditText_android_textColor, context.getResources().getColor(R.color.default_normal_text_color));
        textSize = typedArray.getDimension(R.styleable.XMPwdEditText_android_textSize, XUtils.sp2px(context, 12.0F));
        hintAnimation = typedArray.getBoolean(R.styleable.XMPwdEditText_hintAnimation, false);
        afterAnimationHint = typedArray.getString(R.styleable.XMPwdEditText_afterAnimationHint);
        // Falls back to 256 characters when android:maxLength is absent.
        maxLength = typedArray.getInteger(R.styleable.XMPwdEditText_android_maxLength, 256);
        typedArray.recycle();
    }

    private void findViews() {
        pwdEditText = findViewById(R.id.et_pwd);
        showPwdButton = findViewById(R.id.btn_show_pwd);
        hintView = findViewById(R.id.tv_hint);
        hintAnimationView = findViewById(R.id.tv_hint_animation);
        fixedHintView = findViewById(R.id.tv_hint_fixed);
    }

    private void applyAttributes() {
        pwdEditText.setText(text);
        pwdEditText.setTextColor(textColor);
        pwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        pwdEditText.setHint(FunSDK.TS(hint));
        pwdEditText.setHintTextColor(hintColor);
        // Replaces any filters from the layout with a single length limit.
        pwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        hintView.setText(FunSDK.TS(hint));
        hintAnimationView.setText(FunSDK.TS(hint));
        ViewGroup.LayoutParams layoutParams = pwdEditText.getLayoutParams();
        // Skipped when the field has no layout params yet.
        if (layoutParams != null){
            layoutParams.height = (int) editHeight;
        }
        showPwdButton.setNormalBg(rightSrcNorId);
        showPwdButton.setSelectedBg(rightSrcSelId);
    }

    private void setListeners() {
        // 显示密码按钮点击事件
        showPwdButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                // The new visibility is the negation of isChecked, and the same value is pushed to
                // the linked field.
                togglePwdVisibility(!isChecked);
                if (linkedPwdEditText != null) {
                    // showPwd does not follow its own link, so two fields linked to each other do
                    // not call back and forth.
                    linkedPwdEditText.showPwd(!isChecked);
                }
                return true;
            }
        });

        // EditText触摸事件
        pwdEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires on every touch event; returning false keeps normal focus and cursor
                // handling.
                startHintAnimation();
                return false;
            }
        });
    }

    private void startHintAnimation(){
        if (!hintAnimation) return;
        
        // Making the label visible before starting keeps later touches from restarting the
        // animation while it stays visible.
        if (hintView.getVisibility() != VISIBLE) {
            // 文字从下往上移动动画
            hintView.setVisibility(VISIBLE);
            final AnimationSet hintSet = new AnimationSet(true);
            // Absolute pixel offsets: e.g. with hintAnimationView top 20 and height 30 the label
            // starts 50 px below its place and rises to 0 while fading in over 1000 ms.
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
                    // When set, the input hint becomes afterAnimationHint and both labels show
                    // "hint(afterAnimationHint)", each part passed through FunSDK.TS.
                    if (!TextUtils.isEmpty(afterAnimationHint)){
                        pwdEditText.setHint(FunSDK.TS(afterAnimationHint));
                        String hintTxt = String.format("%s(%s)", FunSDK.TS(hint), FunSDK.TS(afterAnimationHint));
                        hintView.setText(hintTxt);
                        fixedHintView.setText(hintTxt);
                    }
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation drops the fill-after transform, leaving the label at
                    // its laid-out position.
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

    //显示或隐藏密码
    private void togglePwdVisibility(boolean show) {
        // Guards calls made before onFinishInflate has found the child views.
        if (pwdEditText == null) {
            return;
        }
        // Hiding applies only when no transformation is set; a request to hide while one is
        // already set changes nothing.
        if (pwdEditText.getTransformationMethod() == null && !show) {
            // 隐藏密码
            pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
            // Changing the transformation resets the cursor, so it is moved back to the end of the
            // text.
            pwdEditText.setSelection(pwdEditText.getText().toString().length());
        } else if (show) {
            //显示密码
            pwdEditText.setTransformationMethod(null);
            pwdEditText.setSelection(pwdEditText.getText().toString().length());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        applyAttributes();
        setListeners();
    }

    // 设置提示文字
    public void setEditHint(String hint){
        this.hint = hint;
        // The hint is set as given, not through FunSDK.TS, and the labels keep their old text.
        pwdEditText.setHint(hint);
    }

    // 设置提示文字颜色
    public void setEditHintColor(int hintColor){
        this.hintColor = hintColor;
        pwdEditText.setHintTextColor(hintColor);
    }

    // 设置文字
    public void setEditText(String text) {
        this.text = text;
        pwdEditText.setText(text);
    }

    // 获取文字
    public String getEditText() {
        // Leading and trailing whitespace is dropped, which includes spaces typed at either end of
        // a password.
        return pwdEditText.getText().toString().trim();
    }

    // 设置文字大小
    public void setEditTextSize(int textSize) {
        this.textSize = textSize;
        // This overload reads the value as sp, while the XML size was applied in pixels.
        pwdEditText.setTextSize(textSize);
    }

    // 设置文字颜色
    public void setEditTextColor(int textColor) {
        this.textColor = textColor;
        pwdEditText.setTextColor(textColor);
    }

    // 设置显示密码按钮图片正常状态id
    public void setEditShowPwdSrcNorId(int rightSrcNorId) {
        this.rightSrcNorId = rightSrcNorId;
        showPwdButton.setNormalBg(rightSrcNorId);
    }

    // 设置显示密码按钮图片选中状态id
    public void setEditShowPwdSrcSelId(int rightSrcSelId) {
        this.rightSrcSelId = rightSrcSelId;
        showPwdButton.setSelectedBg(rightSrcSelId);
    }

    // 显示密码
    public void showPwd(boolean show){
        // The button state is set first so its image matches the field; 1 goes with shown and 0
        // with hidden.
        if (show){
            showPwdButton.setBtnValue(1);
        }else {
            showPwdButton.setBtnValue(0);
        }
        togglePwdVisibility(show);
    }

    // 添加文字变化监听
    public void addTextChangedListener(TextWatcher watcher){
        // Unlike the plain field, watchers accumulate on the inner EditText; a null watcher is
        // ignored.
        if (pwdEditText != null && watcher != null){
            pwdEditText.addTextChangedListener(watcher);
        }
    }

    // 联动其它的密码输入框（再次输入密码）
    public void linkOtherPwdEditText(XMPwdEditText editText){
        this.linkedPwdEditText = editText;
    }
}

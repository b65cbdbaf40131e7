/*
 * Builds a tab-style button from an inflated layout with a background image, three ring images and
 * a label, and animates expanding, fading rings while it is pressed. Attributes pick the normal,
 * selected and ring images, two text colours, the text size and the text; the child views are
 * bound in onFinishInflate, which runs when this view is inflated from XML. Touches arrive on the
 * background image: down selects the button and starts the rings 0, 600 and 1200 ms apart, and up
 * or cancel restores the normal look unless upGestureEnabled is false. setOnTouchListener is
 * redirected, so an outside listener sees the image's events after this handling and decides their
 * return value.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.XUtils;

import demo.xm.com.libxmfunsdk.R;

public class RippleButton extends RelativeLayout implements View.OnTouchListener {

    private ImageView normalBgView;             // 背景
    private ImageView rippleView1;              // 水波纹动画-波纹1
    private ImageView rippleView2;              // 水波纹动画-波纹2
    private ImageView rippleView3;              // 水波纹动画-波纹3
    private AnimationSet rippleAnim1;           // 水波纹动画1
    private AnimationSet rippleAnim2;           // 水波纹动画2
    private AnimationSet rippleAnim3;           // 水波纹动画3
    private int[] bgResIds = new  int[3];       // 背景图数组（普通，选中，水波纹）
    private int[] textColors = new int[2];      // Tab按钮文字颜色(正常，选中)
    private float textSize;                     // 文字大小
    private String mText;                       // Tab按钮文字内容
    private TextView mTextView;                 // 文字对象
    private int textColorIndex = 0;             // TextColors 转换序列index
    private boolean upGestureEnabled = true;    // 抬起或取消时是否恢复常态
    /**
     * Receives the background image's events after onTouch; while null, onTouch consumes them
     * itself.
     */
    private View.OnTouchListener externalTouchListener;  // 对外保留的OnTouch回调

    /**
     * Bound to the looper of the thread that builds the view; what 2 and 3 start the second and
     * third rings, while the first starts directly in showWaveAnimation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    rippleView2.startAnimation(rippleAnim2);
                    break;
                case 3:
                    rippleView3.startAnimation(rippleAnim3);
                    break;
                default:
                    break;
            }
        }
    };

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context,attrs);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context,attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // 加载Layout
        LayoutInflater.from(context).inflate(R.layout.ripple_tab_btn,this,true);
        // 获取自定属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
        // Missing image attributes leave resource id 0.
        bgResIds[0] = ta.getResourceId(R.styleable.ButtonCheck_NormalBkg,0);          // 背景图(正常)
        bgResIds[1] = ta.getResourceId(R.styleable.ButtonCheck_SelectedBkg,0);        // 背景图(选中)
        bgResIds[2] = ta.getResourceId(R.styleable.ButtonCheck_RippleRes,0);          // 背景图(水波纹)
        textColors[0]= ta.getColor(R.styleable.ButtonCheck_TextNormalColor,Color.BLACK);      // 文字颜色(正常，默认黑)
        textColors[1]= ta.getColor(R.styleable.ButtonCheck_TextSelectedColor,Color.BLACK);    // 文字颜色(选中)
        // The default comes from XUtils.sp2px with 12; getDimension returns pixels, which is why
        // the label size is later set in COMPLEX_UNIT_PX.
        textSize = ta.getDimension(R.styleable.ButtonCheck_TextSize, XUtils.sp2px(context,12.0f));    // 文字大小
        // A null text makes onFinishInflate hide the label.
        mText = ta.getString(R.styleable.ButtonCheck_Text);               // 文字内容
        ta.recycle();
        // 动画初始化
        rippleAnim1 = createRippleAnimation();
        rippleAnim2 = createRippleAnimation();
        rippleAnim3 = createRippleAnimation();
    }

    private AnimationSet createRippleAnimation() {
        // Scales from 1 to 1.5 about the centre while alpha drops to 0.1, both over 1800 ms and
        // repeating forever; with the 600 ms stagger the three rings sit a third of a cycle apart.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1800);
        sa.setRepeatCount(ScaleAnimation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
        aa.setDuration(1800);
        aa.setRepeatCount(ScaleAnimation.INFINITE);
        animationSet.addAnimation(sa);
        animationSet.addAnimation(aa);
        return animationSet;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups find the children added by the inflate in loadAttributes; the action
        // methods use these fields, so this must run before them.
        normalBgView = (ImageView) findViewById(R.id.iv_ripple_bg);
        rippleView1 = (ImageView) findViewById(R.id.iv_ripple_action_1);
        rippleView2 = (ImageView) findViewById(R.id.iv_ripple_action_2);
        rippleView3 = (ImageView) findViewById(R.id.iv_ripple_action_3);
        mTextView = (TextView) findViewById(R.id.tab_tv);
        // 设置tabText
        if (mText != null) {
            mTextView.setText(mText);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            mTextView.setTextColor(textColors[textColorIndex]);
        } else {
            mTextView.setVisibility(GONE);
        }
        // 触摸监听（替换成View中监听）
        normalBgView.setOnTouchListener(this);
        // 设定背景图片
        normalBgView.setImageResource(bgResIds[0]);
        // All three rings show the same ring image.
        rippleView1.setImageResource(bgResIds[2]);
        rippleView2.setImageResource(bgResIds[2]);
        rippleView3.setImageResource(bgResIds[2]);
    }

    /**
     *  点击效果
     */
    public void actionDown(){
        // Text colour, background and ring visibility switch to the selected state before the
        // rings start.
        textColorIndex = 1;
        mTextView.setTextColor(textColors[textColorIndex]);
        normalBgView.setImageResource(bgResIds[1]);
        rippleView1.setVisibility(VISIBLE);
        rippleView2.setVisibility(VISIBLE);
        rippleView3.setVisibility(VISIBLE);
        showWaveAnimation();
    }

    /**
     *  释放时动作
     */
    public void actionUp() {
        // Same reset as actionCancel.
        textColorIndex = 0;
        mTextView.setTextColor(textColors[textColorIndex]);
        normalBgView.setImageResource(bgResIds[0]);
        rippleView1.setVisibility(INVISIBLE);
        rippleView2.setVisibility(INVISIBLE);
        rippleView3.setVisibility(INVISIBLE);
        clearWaveAnimation();
    }

    /**
     *  CancelEvent时动作
     */
    public void actionCancel(){
        textColorIndex = 0;
        mTextView.setTextColor(textColors[textColorIndex]);
        normalBgView.setImageResource(bgResIds[0]);
        rippleView1.setVisibility(INVISIBLE);
        rippleView2.setVisibility(INVISIBLE);
        rippleView3.setVisibility(INVISIBLE);
        clearWaveAnimation();
    }

    /**
     *  开启水波纹动画
     */
    public void showWaveAnimation() {
        rippleView1.startAnimation(rippleAnim1);
        // Rings two and three follow 600 and 1200 ms later through mHandler.
        mHandler.sendEmptyMessageDelayed(2, 600);
        mHandler.sendEmptyMessageDelayed(3, 1200);
    }

    /**
     *  清除水波纹动画
     */
    public void clearWaveAnimation(){
        rippleView1.clearAnimation();
        rippleView2.clearAnimation();
        rippleView3.clearAnimation();
        // Pending starts are dropped, so a release within 1200 ms of the press does not start a
        // ring afterwards.
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (upGestureEnabled) {
                    // Up and cancel both use actionCancel; with upGestureEnabled false the
                    // selected look and the rings stay until clearState or another action call.
                    actionCancel();
                }
                break;
        }
        // Without an outside listener true is returned, so the image keeps getting the whole
        // gesture; otherwise that listener's result decides, and false on down can stop the rest
        // of the gesture from reaching here.
        return externalTouchListener == null ? true: externalTouchListener.onTouch(v,ev);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is not attached to this layout; only events on the background image reach
        // it, through onTouch.
        externalTouchListener = listener;
    }

    /**
     *  设置抬起或取消时是否恢复常态
     */
    public void setUpGestureEnable(boolean enable) {
        upGestureEnabled = enable;
    }

    /**
     *  设置Tab文字
     *
     * @param text
     */
    public void setTabText(String text) {
        // Before onFinishInflate the call does nothing, and a label hidden for lack of Text stays
        // hidden.
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public boolean isUpGestureEnable() {
        return upGestureEnabled;
    }

    /**
     *  清空状态
     */
    public void clearState() {
        // Turns restore-on-release back on, then resets to the normal look.
        upGestureEnabled = true;
        actionCancel();
    }
}

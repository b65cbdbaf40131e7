/*
 * Builds and immediately shows a message dialog with optional positive, negative and center
 * buttons, a "not again" check box and an optional cancel countdown. The constructor shows the
 * dialog before finding the views, so every setter works on a visible dialog. Buttons start hidden
 * and appear as their setters are called. A dismiss wrapper installed at construction cancels the
 * countdown timer, and the show listener picks the positive button's background from which buttons
 * are visible. The countdown runs on a Timer, updates views on the main thread and clicks the
 * negative button when it reaches zero.
 */
package com.xm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.utils.ViewUtils;
import com.xm.ui.widget.ButtonCheck;

import demo.xm.com.libxmfunsdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @class 弹框
 */
public class MyAlertDialog extends BaseDlg implements ButtonCheck.OnButtonClickListener, DialogInterface.OnShowListener {

    /**
     * Kept for converting dp to pixels in setNotAgainVisibility.
     */
    private Context context;

    private TextView tv_dialog_tip;

    private TextView tv_dialog_positive;

    private TextView tv_dialog_negative;

    private View iv_dialog_divider;

    private RelativeLayout rl_dialog_positive;

    private RelativeLayout rl_dialog_negative;

    private RelativeLayout rl_dialog_center;

    private ButtonCheck notAgainCheck;

    private TextView tv_cancel_countdown;

    private TextView centerText;

    /**
     * Ticks once a second while a countdown runs, and is null when none is active.
     */
    private Timer countDownTimer;

    /**
     * Seconds left, decremented on the main thread by each tick.
     */
    private long countDown;

    public MyAlertDialog(Context context) {
        this.context = context;
        mDlg = new Dialog(context, R.style.custom_dialog);
        mDlg.setOnShowListener(this);
        // Puts the wrapper in place, so a countdown stops when the dialog goes even if the caller
        // never sets a dismiss listener.
        setOnDismissListener(null);
        // The dialog is already visible when the constructor returns. The content view is set on
        // its window afterwards, and initViews finds the views there.
        mDlg.show();
        Window window = mDlg.getWindow();
        window.setContentView(R.layout.alert_dialog);
        initViews(window);
    }

    private void initViews(Window window) {
        tv_dialog_tip = (TextView) window.findViewById(R.id.tv_dialog_tip);
        rl_dialog_positive = (RelativeLayout) window.findViewById(R.id.rl_dialog_positive);
        rl_dialog_negative = (RelativeLayout) window.findViewById(R.id.rl_dialog_negative);
        tv_dialog_positive = (TextView) window.findViewById(R.id.tv_dialog_positive);
        tv_dialog_negative = (TextView) window.findViewById(R.id.tv_dialog_negative);
        iv_dialog_divider = window.findViewById(R.id.iv_dialog_divider);
        tv_cancel_countdown = window.findViewById(R.id.tv_cancel_countdown);
        notAgainCheck =  window.findViewById(R.id.cbNotAgain);
        rl_dialog_center = window.findViewById(R.id.rl_dialog_center);
        centerText = window.findViewById(R.id.tv_dialog_center);
        // The divider and the positive and negative areas start hidden, and the button setters
        // reveal them.
        iv_dialog_divider.setVisibility(View.GONE);
        rl_dialog_positive.setVisibility(View.GONE);
        rl_dialog_negative.setVisibility(View.GONE);
        notAgainCheck.setOnButtonClick(this);
    }

    public MyAlertDialog setTitle(String title) {
        tv_dialog_tip.setText(title);
        return this;
    }

    /**
     * LinkMovementMethod makes link spans in the title respond to taps.
     */
    public MyAlertDialog setTitle(Spanned sp) {
        tv_dialog_tip.setText(sp);
        tv_dialog_tip.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public String getTitle() {
        return tv_dialog_tip.getText().toString();
    }

    public void setTitleGravity(int gravity) {
        tv_dialog_tip.setGravity(gravity);
    }

    public MyAlertDialog setCancelable(boolean cancel) {
        mDlg.setCancelable(cancel);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text,
                                           View.OnClickListener listener) {
        rl_dialog_positive.setVisibility(View.VISIBLE);
        // The divider appears only once both side buttons are visible, whichever setter runs
        // second.
        if (rl_dialog_positive.getVisibility() == View.VISIBLE
                && rl_dialog_negative.getVisibility() == View.VISIBLE)
            iv_dialog_divider.setVisibility(View.VISIBLE);
        tv_dialog_positive.setText(text);
        rl_dialog_positive.setOnClickListener(listener);
        return this;
    }

    public MyAlertDialog setCenterButton(String text, View.OnClickListener listener) {
        rl_dialog_center.setVisibility(View.VISIBLE);
        centerText.setText(text);
        rl_dialog_center.setOnClickListener(listener);
        return this;
    }

    /**
     * Each call replaces the previous wrapper. A null listener still leaves the timer cleanup in
     * place.
     */
    public MyAlertDialog setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
                // The countdown timer is cancelled through this wrapper, which the constructor
                // already sets.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
        return this;
    }


    /**
     * The divider is hidden too, as it only separates two visible buttons.
     */
    public void HidePositiveButton() {
        rl_dialog_positive.setVisibility(View.GONE);
        iv_dialog_divider.setVisibility(View.GONE);
    }

    public MyAlertDialog setNegativeButton(String text,
                                           View.OnClickListener listener) {
        rl_dialog_negative.setVisibility(View.VISIBLE);
        // Same divider rule as setPositiveButton, so the order of the two setters does not matter.
        if (rl_dialog_positive.getVisibility() == View.VISIBLE
                && rl_dialog_negative.getVisibility() == View.VISIBLE)
            iv_dialog_divider.setVisibility(View.VISIBLE);
        tv_dialog_negative.setText(text);
        rl_dialog_negative.setOnClickListener(listener);
        return this;
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    public boolean isShowing() {
        // Returns false when there is no dialog.
        if (mDlg != null) {
            return mDlg.isShowing();
        }
        return false;
    }

    public void show() {
        if (!mDlg.isShowing()) {
            mDlg.show();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * @Function 设置按钮文本颜色
     * @param negativeColor 取消键颜色
     * @param positiveColor 确定键颜色
     */
    public void setButtonTextColor(int negativeColor, int positiveColor) {
        tv_dialog_negative.setTextColor(negativeColor);
        tv_dialog_positive.setTextColor(positiveColor);
    }

    /**
     * @Function 获取"不再提醒"按钮选中状态
     */
    public boolean isNotAgainChecked(){
        return notAgainCheck.IsChecked();
    }

    /**
     * @Function 设置"不再提示"控件可见性和内容
     */
    public void setNotAgainVisibility(int visibility, String tip){
        notAgainCheck.setVisibility(visibility);
        notAgainCheck.setRightText(tip);
        // Padding becomes 20 dp on the left, top and right and 10 dp at the bottom. It is applied
        // whatever visibility is passed.
        tv_dialog_tip.setPadding(ViewUtils.dp2px(context,
                20), ViewUtils.dp2px(context, 20), ViewUtils.dp2px(context,
                20), ViewUtils.dp2px(context,
                10));
    }

    /**
     * Shows the seconds left in the countdown text and ticks once a second, starting one second
     * after the call. Any running countdown is cancelled first, so calling again restarts it. With
     * 3, the text reads 3s, then 2s, 1s and 0s a second apart, and at 0 the negative button's
     * click runs.
     */
    public void showCancelCountDown(final long countDown) {
        this.countDown = countDown;
        tv_cancel_countdown.setText("("  + countDown + FunSDK.TS("s") + ")");
        tv_cancel_countdown.setVisibility(View.VISIBLE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so each tick is posted to the main
                // looper before touching views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tv_cancel_countdown.setText("("  + (--MyAlertDialog.this.countDown) + FunSDK.TS("s") + ")");
                        // The negative area's own click listener handles the timeout, just as it
                        // would handle a tap.
                        if (MyAlertDialog.this.countDown == 0 && rl_dialog_negative != null) {
                            rl_dialog_negative.performClick();
                        }
                    }
                });

            }
        }, 1000, 1000);
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean select) {
        if (view.getId() == R.id.cbNotAgain) {
            return true;
        }
        return false;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Both layouts are null-checked because this listener is set before initViews runs. The
        // positive button gets the centered corner background when it is the only side button
        // shown, and the right-side background otherwise.
        if (rl_dialog_negative != null && rl_dialog_positive != null) {
            if (rl_dialog_negative.getVisibility() == View.GONE && rl_dialog_positive.getVisibility() == View.VISIBLE) {
                rl_dialog_positive.setBackgroundResource(R.drawable.btn_dlg_error_center_corner);
            } else {
                rl_dialog_positive.setBackgroundResource(R.drawable.btn_dlg_error_right);
            }
        }
    }
}

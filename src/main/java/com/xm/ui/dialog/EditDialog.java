/*
 * Wraps a platform Dialog holding a title, a text field and two buttons, kept as one shared
 * instance per context. getInstance creates the instance; callers then set the title, text and
 * button listeners and show it. dismiss(boolean) records whether the input was accepted, and
 * onDismiss forwards that flag to the caller's listener before clearing it.
 */
package com.xm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

/**
 * 带编辑框的对话框
 */
public class EditDialog implements android.content.DialogInterface.OnDismissListener {

    /**
     * Single shared instance, replaced whenever getInstance is called with a different context.
     */
    private static EditDialog mInstance = null;
    private Dialog mDlg;

    private TextView mTitle;
    private TextView cancelButton;
    private TextView okButton;
    private EditText editInput;

    private OnDismissListener dismissListener;
    private boolean dismissResult;

    public interface OnDismissListener {
        public void onDismiss(DialogInterface dialog,
                              boolean ok);
    }

    /**
     * The Dialog wraps the context it was built with, so the base context of the current dialog is
     * compared with the one passed in. A mismatch builds a new dialog for the new context,
     * dropping the old instance's listeners and text.
     */
    public static EditDialog getInstance(Context context) {
        if (mInstance == null
                || ((ContextWrapper) mInstance.mDlg.getContext())
                .getBaseContext() != context) {
            mInstance = new EditDialog(context);
        }
        return mInstance;
    }

    /**
     * The context must be an Activity, as the cast used to read display metrics requires. The
     * dialog width is 80% of the screen width, truncated to whole pixels, so 1080 px gives 864.
     */
    private EditDialog(Context context) {
        mDlg = (new Dialog(context, R.style.custom_dialog));
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit,
                null);
        mDlg.setContentView(rootView);
        mDlg.setCanceledOnTouchOutside(false);

        initViews(rootView);
        //设置宽度
        Window dialogWindow = mDlg.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        params.width = (int) (metrics.widthPixels * 0.8);
        dialogWindow.setAttributes(params);
    }

    private void initViews(View view) {
        mTitle = (TextView) view.findViewById(R.id.txtDigTitle);
        cancelButton = (TextView) view.findViewById(R.id.btnDigCancel);
        okButton = (TextView) view.findViewById(R.id.btnDigOk);
        editInput = (EditText) view.findViewById(R.id.editInputPass);
        editInput.requestFocus();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        // The same text doubles as the input hint, so the empty field shows what is being asked.
        editInput.setHint(title);
    }

    public String getInputText() {
        return editInput.getText().toString();
    }

    public void setInputText(String text) {
        editInput.setText(text);
    }

    public EditDialog setCancelable(boolean cancel) {
        mDlg.setCancelable(cancel);
        return this;
    }

    public EditDialog setPositiveButton(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        return this;
    }

    public EditDialog setNegativeButton(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public EditDialog setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        // This object, not the caller's listener, is registered on the dialog, so the accepted
        // flag can be added to the callback.
        mDlg.setOnDismissListener(this);
        return this;
    }

    /**
     * The result is stored before dismissing because onDismiss reads it. Any other dismissal
     * reports false, since onDismiss resets the value once reported.
     */
    public void dismiss(boolean success) {
        dismissResult = success;
        mDlg.dismiss();
    }

    public boolean isShowing() {
        return mDlg.isShowing();
    }

    public void show() {
        if (!mDlg.isShowing()) {
            mDlg.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog, dismissResult);
        }
        dismissResult = false;
    }

    public void setButtonTextColor(int negativeColor, int positiveColor) {
        // A color of 0 leaves the current text color in place, for either button.
        if (negativeColor != 0)
            cancelButton.setTextColor(negativeColor);
        if (positiveColor != 0)
            okButton.setTextColor(positiveColor);
    }

    public void setContentTextColor(int color) {
        // As with the buttons, 0 keeps the title's current color.
        if (color != 0)
            mTitle.setTextColor(color);
    }

    public interface OnEditContentListener {
        public void onResult(String result);
    }
}

/*
 * Wraps a custom-styled Dialog that asks for a device password. It has a masked input field,
 * device ID and tip labels, and OK and cancel buttons whose handlers callers attach through
 * chained setters. getInstance keeps one cached instance and replaces it when asked for a
 * different context, and the constructor shows the dialog at once. Callers close it through
 * dismiss(boolean), which stores the outcome so onDismiss can pass it to the registered listener
 * and then clear it.
 */
package com.xm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class PasswordErrorDlg implements DialogInterface.OnDismissListener {

	private Dialog mDlg;
	private Button negativeButton, positiveButton;
	private TextView titleView;
	private EditText passwordInput;
	private TextView devIdView;
	private TextView tipView;

	private static PasswordErrorDlg mInstance;

	public static PasswordErrorDlg getInstance(Context context) {
		// The cast relies on the dialog's context wrapping the one passed in; if the unwrapped
		// context differs from the caller's, a new dialog is built and shown, and the old instance
		// is no longer returned.
		if (mInstance == null || ((ContextWrapper) mInstance.mDlg.getContext()).getBaseContext() != context) {
			mInstance = new PasswordErrorDlg(context);
		}
		return mInstance;
	}

	public PasswordErrorDlg(Context context) {
		mDlg = new Dialog(context, R.style.custom_dialog);
		mDlg.setContentView(LayoutInflater.from(context).inflate(R.layout.dlg_pass_err, null));
		// The dialog appears as soon as an instance is built, so getInstance with a new context
		// pops it up without a separate show call.
		mDlg.show();
		mDlg.setCanceledOnTouchOutside(false);
		initViews();
	}

	private void initViews() {
		negativeButton = (Button) mDlg.findViewById(R.id.btnDigCancel);
		positiveButton = (Button) mDlg.findViewById(R.id.btnDigOk);
		passwordInput = (EditText) mDlg.findViewById(R.id.editInputPass);
		devIdView = (TextView) mDlg.findViewById(R.id.devId);
		titleView = (TextView) mDlg.findViewById(R.id.txtDigTitle);
		tipView = (TextView) mDlg.findViewById(R.id.password_error_tip);
		passwordInput.requestFocus();
		setPasswordVisible(false);
	}

	/**
	 * 设置是否显示密码信息
	 */
	private void setPasswordVisible(boolean visible) {
		if (passwordInput == null)
			return;
		// Masks only when no transformation is set, so asking for hidden on an already masked
		// field changes nothing; either branch moves the cursor to the end, e.g. to position 6
		// after six characters.
		if (passwordInput.getTransformationMethod() == null && !visible) {
			passwordInput.setTransformationMethod(new PasswordTransformationMethod());
			passwordInput.setSelection(passwordInput.getText().toString().length());
		} else if (visible) {
			passwordInput.setTransformationMethod(null);
			passwordInput.setSelection(passwordInput.getText().toString().length());
		}
	}

	public void setTitle(String title){
		titleView.setText(title);
	}

	public String getInputText() {
		return passwordInput.getText().toString();
	}

	public void setInputText(String pass) {
		passwordInput.setText(pass);
	}
	
	public PasswordErrorDlg setCancelable(boolean cancelable)
	{
		mDlg.setCancelable(cancelable);
		return this;
	}
	public PasswordErrorDlg setPositiveButton(View.OnClickListener ls)
	{
		positiveButton.setOnClickListener(ls);
		return this;
	}
	public PasswordErrorDlg setNegativeButton(View.OnClickListener ls)
	{
		negativeButton.setOnClickListener(ls);
		return this;
	}

	private OnDismissListener dismissListener;
	private boolean dismissFlag;

	public PasswordErrorDlg setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
		// Until this is called the dialog does not route dismiss events to onDismiss, so no
		// listener is told and the flag is never reset.
		mDlg.setOnDismissListener(this);
		return this;
	}

	/**
	 * Set before dismissing so onDismiss reports it; a dismiss by any other path reports false,
	 * since onDismiss resets the flag once reported.
	 */
	public void dismiss(boolean ok) {
		dismissFlag = ok;
		mDlg.dismiss();
	}

	/**
	 * Returns false for a missing dialog, or when isShowing throws, after logging the exception.
	 */
	public boolean isShowing() {
		try {
			if (null == mDlg) {
				return false;
			}

			return mDlg.isShowing();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void show() {
		// Skips a second show on a dialog already on screen; errors from show are logged, not
		// thrown.
		if (isShowing()) {
            return;
        }

		try {
			mDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnSurePasswordListener {
		void onPassword(String pass);
	}

	public interface OnDismissListener {
		void onDismiss(DialogInterface dialog, boolean ok);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog, dismissFlag);
		}
		dismissFlag = false;
	}
	
	public void setDevId(String id) {
		devIdView.setVisibility(View.VISIBLE);
		devIdView.setText(id);
	}
	
	public String getDevId() {
		// Trimmed, so surrounding whitespace given to setDevId is not returned.
		return devIdView.getText().toString().trim();
	}
	
	public void setTips(String tipStr) {
		tipView.setVisibility(View.VISIBLE);
		tipView.setText(tipStr);
	}
}

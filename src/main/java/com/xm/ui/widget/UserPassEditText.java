/*
 * Password-style text field that relays every text change to an optional
 * UserPassTextWatcherListener and then rewrites its own content: it removes spaces and cuts
 * trailing characters until the text encodes to no more bytes than it has characters. One internal
 * TextWatcher does both jobs.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class UserPassEditText extends EditText {
	/**
	 * Same three callbacks as TextWatcher, relayed unchanged from the field's internal watcher.
	 */
	public interface UserPassTextWatcherListener {
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count);

		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after);

		public void afterTextChanged(Editable s);
	}

	public UserPassEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		this.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		this.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (textWatcherListener != null) {
				    textWatcherListener.onTextChanged(s,start,before,count);
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (textWatcherListener != null) {
				    textWatcherListener.beforeTextChanged(s,start,count,after);
				}
			}
			

			@SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
			public void afterTextChanged(Editable s) {
				// The listener runs before any stripping, so it sees the raw text and then each
				// rewritten version as setText re-enters this method.
				if (textWatcherListener != null) {
				    textWatcherListener.afterTextChanged(s);
                }
				// Strip spaces, and drop a trailing multi-byte (non-ASCII) character
				if (getText().toString().contains(" ")) {
					setText(getText().toString().replace(" ", ""));
					setSelection(getText().toString().length());
				} else {
					// getBytes uses the platform charset, UTF-8 on Android, where a non-ASCII
					// character takes two or more bytes; e.g. "ab中" is 3 chars but 5 bytes, the
					// last char is cut, and the re-entered call sees "ab" at 2 chars and 2 bytes
					// and stops.
					if (getText().toString().length() < getText().toString().getBytes().length) {
						if (getText().toString().length() == 1) {
							setText("");
						} else {
							setText(getText().toString().substring(0,getText().toString().length() - 1));
						}
							
						setSelection(getText().toString().length());
					}
					
				}
			}
		});
	}
	
	/**
	 * Null until setUserPassTextWatcher is called; every forwarding call checks for null, so
	 * passing null detaches the listener.
	 */
	private UserPassTextWatcherListener textWatcherListener;
	
	public void setUserPassTextWatcher(UserPassTextWatcherListener listener) {
		textWatcherListener = listener;
	}
}

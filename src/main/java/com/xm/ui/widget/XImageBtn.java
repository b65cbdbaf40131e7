/*
 * Button whose background swaps between two drawables, the selected one while pressed and the
 * normal one otherwise. The swap is applied each time the drawable state changes.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import demo.xm.com.libxmfunsdk.R;

 public class XImageBtn extends Button {
	private Drawable NormalImage = null; 
	private Drawable SelectedImage = null; 


	public XImageBtn(Context context, AttributeSet attr) {
		super(context, attr);

		TypedArray typedArray = context.obtainStyledAttributes(attr,R.styleable.XImageBtn);

		NormalImage = typedArray.getDrawable(R.styleable.XImageBtn_NormalImage); 
		SelectedImage = typedArray.getDrawable(R.styleable.XImageBtn_SelectedImage); 
		
		// Without a selected image, the button keeps the normal image when pressed.
		if (SelectedImage == null)  {
			SelectedImage = NormalImage;
		}
		
		setBackgroundDrawable(null);
		setPadding(1,1,1,1);

		typedArray.recycle();

	} 


	public void SetImages(int normalId, int selectedId) {	    
		Resources r = getResources();
		NormalImage = r.getDrawable(normalId);
		SelectedImage = r.getDrawable(selectedId);
		
		// Triggers drawableStateChanged so the new images apply at once rather than on the next
		// press.
		refreshDrawableState();
	}
	
	@Override
	protected void drawableStateChanged() { 
		super.drawableStateChanged(); 
		if (isPressed()) {
			setBackgroundDrawable(SelectedImage);
		}  else {
			setBackgroundDrawable(NormalImage);
		}
	}
}

package com.xm.ui.widget.dialog;

import android.content.Context;
import android.view.View;

class SpotView extends View {

	public SpotView(Context context) {
		super(context);
	}
	
	/** Places the spot horizontally at factor times the target width. */
	public void setXFactor(float factor) {
		// For example, target 300 and factor 0.5 put the spot at x 150.
		setX(target * factor);
	}
	
	private int target;
	
	public void setTarget(int target) {
		this.target = target;
	}
}

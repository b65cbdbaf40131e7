/*
 * Base for the touch controllers, holding the native handle, GL view and context they share and
 * declaring the touch, PTZ, rotation and reset operations each must supply.
 */
package com.sytavel.vrsoft;

import android.content.Context;
import android.view.MotionEvent;

public abstract class VRController
{
	protected int nativeHandle = -1;
	protected VRSoftGLView glView = null;
	protected Context mContext = null;
	
	public VRController(Context ctx, VRSoftGLView view, int handle) {
		mContext = ctx;
		glView = view;
		nativeHandle = handle;
	}
	
	public void refresh() {
		// With no view attached, nothing is rendered.
		if (glView != null)
			glView.requestRender();
	}
	
	public abstract boolean onTouchEvent(MotionEvent e);
	public abstract void applyPtz();
	public abstract boolean isRotating();
	public abstract void reset();
}

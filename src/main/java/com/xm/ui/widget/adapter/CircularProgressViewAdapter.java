/*
 * Gives each of the four progress-listener callbacks an empty body, so a subclass can override
 * only the progress, reset or mode events it needs.
 */
package com.xm.ui.widget.adapter;

import com.xm.ui.widget.listener.CircularProgressViewListener;

/*
 * Circular Progress View Adapter
 */
public class CircularProgressViewAdapter implements CircularProgressViewListener {

	@Override
	public void onProgressUpdate(float currentProgress) {

	}

	@Override
	public void onProgressUpdateEnd(float currentProgress) {

	}

	@Override
	public void onAnimationReset() {

	}

	@Override
	public void onModeChanged(boolean isIndeterminate) {

	}

}

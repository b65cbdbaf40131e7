package com.xm.ui.widget.dialog;

import android.view.animation.Interpolator;

class SpotInterpolator implements Interpolator {
	
	/**
	 * For example, an input of 0.125 gives sqrt(0.25) * 0.5 = 0.25, so early values move quickly.
	 */
	private static double exponent = 0.5;
	
	@Override
	public float getInterpolation(float value) {
		return value < 0.5f
				// square-root curve up to 0.5 at the midpoint, mirrored to reach 1 at the end
                ? (float) Math.pow(value * 2, exponent) * 0.5f
                : (float) Math.pow((1f - value) * 2, exponent) * -0.5f + 1f;
	}

}

/*
 * Loops a group of animators. play runs them together in an AnimatorSet that reports to this
 * object, and the end of each set starts another one from the same animators. After stop is
 * called, the running round finishes and no new round follows.
 */
package com.xm.ui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

class SpotsAnimator extends AnimatorListenerAdapter {
	
	public SpotsAnimator(Animator[] animators) {
		this.animators = animators;
	}
	
	private Animator[] animators;
	private boolean stopped = false;

	private void animate() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.addListener(this);
		set.start();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!stopped) {
			animate();
		}
	}

	public void play() {
		animate();
	}

	public void stop() {
		stopped = true;
	}
}

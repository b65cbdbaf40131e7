/*
 * Shows a progress dialog with a title and a row of spots sliding across it. onCreate inflates the
 * layout, sets the title, and adds one SpotView for each spot the ProgressLayout reports. onStart
 * builds a staggered animator per spot and loops them through SpotsAnimator, and onStop ends that
 * loop. show(String) stores the title, so text given before onCreate still reaches the view.
 */
package com.xm.ui.widget.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import demo.xm.com.libxmfunsdk.R;

public class SpotsDialog extends AlertDialog {
	private SpotView[] spots;
	private int size;
	private SpotsAnimator animator;
	public SpotsDialog(Context context) {
		this(context, R.style.SpotsDialogDefault);
	}
	
	private TextView title;
	private String pendingTitle;
	
	public SpotsDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public SpotsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	private void initProgress() {
		ProgressLayout progress = (ProgressLayout) findViewById(R.id.progress);
		size = progress.getSpotsCount();
		spots = new SpotView[size];
		// All spots share one square size. setXFactor(-1) parks each spot at minus the progress
		// width, to the left of the track until its animator runs.
		final int spotSize = getContext().getResources().getDimensionPixelSize(R.dimen.spot_size);
		int progressWidth = getContext().getResources().getDimensionPixelSize(R.dimen.progress_width);
		for (int i = 0; i < spots.length; i++) {
			SpotView spotView = new SpotView(getContext());
			spotView.setBackgroundResource(R.drawable.spot);
			spotView.setTarget(progressWidth);
			spotView.setXFactor(-1);
			progress.addView(spotView, spotSize, spotSize);
			spots[i] = spotView;
		}
	}
	
	@SuppressLint("NewApi")
	private Animator[] createAnimators() {
		Animator[] animators = new Animator[size];
		for (int i = 0; i < spots.length; i++) {
			SpotView spot = spots[i];
			// Animates xFactor from 0 to 1 over 1500 ms, so x moves from 0 to the progress width.
			// The delays of i*150 ms stagger the spots; for example, the third spot (i = 2) starts
			// 300 ms after the first.
			Animator animator = ObjectAnimator.ofFloat(spot, "xFactor", 0, 1);
			animator.setDuration(1500);
			animator.setInterpolator(new SpotInterpolator());
			animator.setStartDelay(i * 150);
			animators[i] = animator;
		}
		return animators;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spots_dialog);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.DialogTitleText);
		// show(String) stores the title before super.show() triggers onCreate, so it replaces the
		// default text here.
		if (pendingTitle != null) {
			title.setText(pendingTitle);
		}
		this.setCanceledOnTouchOutside(false);
		initProgress();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh SpotsAnimator is made on every start because stop() leaves the previous one
		// stopped for good.
		animator = new SpotsAnimator(createAnimators());
		animator.play();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		animator.stop();
	}
	
	public void show(String title){
		Log.e("wwww", "title-->"+(this.title==null));
		// Before onCreate has bound the title view (the first show), the text is kept for
		// onCreate. Blank or whitespace-only text keeps the current title.
		if (null != title && title.length() > 0 && !title.trim().equals("")) {
			pendingTitle = title;
			if (this.title != null) {
				this.title.setText(title);
			}
		}
		super.show();
	}
	
}

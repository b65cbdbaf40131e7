/*
 * Gives each bar its own endlessly reversing animation between a random low fraction and a random
 * high fraction, with a randomly scaled period. createAnim must be called before startAnim,
 * because it sizes the animator array from the view's fractions and reads the view's duration. On
 * each frame, an animator writes its bar's fraction through setFraction.
 */
package com.xm.ui.widget.rectloadingview.animcontroller;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.xm.ui.widget.listener.IAnimController;
import com.xm.ui.widget.rectloadingview.RectLoadingView;

/**
 * 随机的动画控制器
 */
public class RandomAnimController implements IAnimController<RectLoadingView> {

    private ValueAnimator[] animators;

    private RectLoadingView view;

    @Override
    public void createAnim(final RectLoadingView view) {
        this.view = view;
        animators = new ValueAnimator[view.getFractions().length];
        for (int i = 0; i < animators.length; ++i) {
            //0.1 - 0.3
            float from = (float) (Math.random() * 0.2 + 0.1);
            //0.8 - 1.0
            float to = (float) (Math.random() * 0.2 + 0.8);
            animators[i] = ValueAnimator.ofFloat(from, to);
            // Infinite repeats in REVERSE mode make each bar swing back and forth between its own
            // from and to values until it is cancelled.
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            animators[i].setRepeatMode(ValueAnimator.REVERSE);
            // Each swing lasts 0.7 to 1.3 times the view's duration, for example 700 to 1300 ms
            // for 1000, so the bars drift out of phase.
            animators[i].setDuration((long) (view.getDuration() * (Math.random() * 0.6 + 0.7)));
            animators[i].setInterpolator(new LinearInterpolator());
            final int finalI = i;
            animators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setFraction(finalI, (float) animation.getAnimatedValue());
                }
            });
        }
    }

    @Override
    public void startAnim() {
        if (null != animators) {
            for (int i = 0; i < animators.length; ++i) {
                if (null != animators[i]) {
                    animators[i].start();
                }
            }
        }
    }

    @Override
    public void stopAnim() {
        // These animators repeat on their own and start nothing when they end, so cancelling each
        // of them is enough to stop the animation.
        if (null != animators) {
            for (int i = 0; i < animators.length; ++i) {
                if (null != animators[i]) {
                    animators[i].cancel();
                }
            }
        }
    }

    @Override
    public RectLoadingView getLoadingView() {
        return view;
    }
}

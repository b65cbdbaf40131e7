/*
 * Animates the bars in a staggered wave: each bar grows from 0.1 to full height, shrinks back, and
 * when bar 0 finishes shrinking the whole round starts again. createAnim must run first; it reads
 * the view's fractions length and duration, computes the timings, and builds one grow and one
 * shrink animator per bar. startAnim sets all fractions to 0.1 and starts the grow animators, and
 * the end of each grow animator starts that bar's shrink animator. stopAnim sets the stopped flag
 * before cancelling, which keeps those end callbacks from chaining any further.
 */
package com.xm.ui.widget.rectloadingview.animcontroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.xm.ui.widget.listener.IAnimController;
import com.xm.ui.widget.rectloadingview.RectLoadingView;

/**
 * 默认的矩形动画控制器
 */
public class DefaultAnimController implements IAnimController<RectLoadingView> {

    private RectLoadingView view;

    private long unitDuration;//单个动画(显示或消失)的持续时长(假设各矩形动画持续时间相同)
    private long startDelayStep;//每个矩形开启动画的间隔
    private long[] hideDurations;//每个矩形缩小动画的时长

    private ValueAnimator[] showAnimators;//出现或放大动画
    private ValueAnimator[] hideAnimators;//消失或缩小动画

    private float[] fractions;

    /**
     * True after stopAnim; cancelled animators still report their end, so every chaining callback
     * checks this flag.
     */
    private boolean stopped;

    /**
     * 创建显示放大动画
     */
    private void createShowAnim(final int index, final RectLoadingView view) {
        showAnimators[index] = ValueAnimator.ofFloat(0.1f, 1.0f);
        // Growth always lasts 1000 ms whatever the view's duration; only the start delay and the
        // shrink time depend on the duration.
        showAnimators[index].setDuration(1000);
        // Bar i waits i start-delay steps, and this delay applies again each time the round is
        // started.
        showAnimators[index].setStartDelay(startDelayStep * index);
        showAnimators[index].setInterpolator(new AccelerateInterpolator());
        showAnimators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setFraction(index, (float) animation.getAnimatedValue());
            }
        });
        showAnimators[index].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != hideAnimators[index] && !stopped) {//停止后不再继续动画
                    hideAnimators[index].start();
                }
            }
        });
    }

    /**
     * 创建缩小显示动画
     */
    private void createHideAnim(final int index, final RectLoadingView view) {
        hideAnimators[index] = ValueAnimator.ofFloat(1.0f, 0.1f);
        hideAnimators[index].setDuration(hideDurations[index]);
        hideAnimators[index].setInterpolator(new DecelerateInterpolator());
        hideAnimators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setFraction(index, (float) animation.getAnimatedValue());
            }
        });

        // Every bar finishes shrinking at the same offset, because its delay plus its shrink time,
        // startDelayStep*i + duration - unitDuration - startDelayStep*i, does not depend on i;
        // only bar 0's listener restarts the round.
        if (index == 0) { //当最后一个（第一个矩形）消失，则启动下一轮的动画
            hideAnimators[index].addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!stopped) {//停止后不再开始下一轮
                        startAnim();
                    }
                }
            });
        }
    }

    /**
     * 计算总时长和间隔时长和每个动画的时长
     */
    private void computeTimings(long duration, int rectCount) {
        //设 unitDuration = x，则当5个时，duration = 3x + 2x/2。则：x = 2*duration /（rectCount + 3）
        unitDuration = 2 * duration / (rectCount + 3);

        // The arithmetic is on integers: a duration of 1000 with 6 bars gives unitDuration 2000/9
        // = 222, startDelayStep 111, and shrink times of 778, 667, 556, 445, 334 and 223 ms.
        startDelayStep = unitDuration / 2;

        hideDurations = new long[rectCount];

        for (int i = 0; i < hideDurations.length; ++i) {
            hideDurations[i] = duration - unitDuration - startDelayStep * i;
        }
    }

    @Override
    public void createAnim(final RectLoadingView view) {
        this.view = view;
        // This is the view's live fractions array, and its length sets the size of every timing
        // and animator array.
        fractions = view.getFractions();

        //计算整个动画的时长以及动画启动间隔
        computeTimings(view.getDuration(), fractions.length);

        showAnimators = new ValueAnimator[fractions.length];
        hideAnimators = new ValueAnimator[fractions.length];

        for (int i = 0; i < fractions.length; ++i) {
            createShowAnim(i, view);
            createHideAnim(i, view);
        }
    }

    @Override
    public void startAnim() {
        // Cleared here so that the end callbacks of this round can chain again.
        stopped = false;
        //初始化为最小正常高度
        if (null != view) {
            float[] fractions = view.getFractions();
            for (int i = 0; i < fractions.length; ++i) {
                fractions[i] = 0.1f;
            }
            view.setFractions(fractions);
        }

        if (null != showAnimators) {
            for (int i = 0; i < showAnimators.length; ++i) {
                if (null != showAnimators[i]) {
                    showAnimators[i].start();
                }
            }
        }
    }

    @Override
    public void stopAnim() {
        // Set before cancelling because cancel invokes onAnimationEnd, whose listeners would
        // otherwise start shrink animators or a new round.
        stopped = true;

        if (null != showAnimators) {
            for (int i = 0; i < showAnimators.length; ++i) {
                if (null != showAnimators[i]) {
                    showAnimators[i].cancel();
                }
            }
        }

        if (null != hideAnimators) {
            for (int i = 0; i < hideAnimators.length; ++i) {
                if (null != hideAnimators[i]) {
                    hideAnimators[i].cancel();
                }
            }
        }
    }

    @Override
    public RectLoadingView getLoadingView() {
        return view;
    }
}

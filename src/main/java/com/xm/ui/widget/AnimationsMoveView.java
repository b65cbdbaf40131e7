/*
 * An ImageView that fades in while sliding from the parent's center to its laid-out position. The
 * AnimatorSet is built on the first layout, and it starts only when startAnimation has asked for
 * it. If the request comes before that layout, it waits in startRequested; if it comes after, the
 * set starts at once. resetAnimation hides the view again, and the next start makes it visible
 * through the slide listener.
 */
package com.xm.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AnimationsMoveView extends ImageView {
    private AnimatorSet mAnimatorSet;
    /**
     * A request made before the first layout waits here until onLayout builds the set.
     */
    private boolean startRequested;

    public AnimationsMoveView(Context context) {
        super(context);
    }

    public AnimationsMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationsMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called on every layout. The set is built on the first one, from the parent size and position
     * at that time. A startAnimation request is used up by the one start() it causes, so later
     * layouts leave the fly-in alone.
     */
    private void playMoveAnimation() {
        if (this.mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();

            float parentWidth = ((ViewGroup)getParent()).getWidth();
            float parentHeight = ((ViewGroup)getParent()).getHeight();
            // The offsets put the view's top-left corner at the parent's center. For example, in a
            // 1080 by 1920 parent with the view at (100, 300), the translation starts at (440,
            // 660) and falls to (0, 0). They are computed once, so later size or position changes
            // keep the first values.
            float transX = parentWidth/2 - getX();
            float transY = parentHeight/2 - getY();
            ObjectAnimator slideX = ObjectAnimator.ofFloat(this, "translationX", transX, 0);
            ObjectAnimator slideY = ObjectAnimator.ofFloat(this, "translationY", transY, 0);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);

            // All three animators start together, so this one listener on slideX is enough to show
            // the view when the set begins.
            slideX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mAnimatorSet.playTogether(fadeIn,slideX,slideY);
            // The set waits 1000 ms, then runs every child for 1500 ms.
            mAnimatorSet.setStartDelay(1000);
            mAnimatorSet.setDuration(1500);
        }

        if (startRequested) {
            startRequested = false;
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        playMoveAnimation();
    }

    /**
     * Before the first layout the set is null, so only the flag is set and onLayout starts the set
     * later.
     */
    public void startAnimation() {
        startRequested = true;
        if (this.mAnimatorSet != null) {
            playMoveAnimation();
        }
    }

    /**
     * Only hides the view. A later startAnimation shows it again through the slide listener.
     */
    public void resetAnimation() {
        setVisibility(View.INVISIBLE);
    }
}

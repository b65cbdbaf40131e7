/*
 * A RadioButton that slides into place the first time its window gains focus, from the side given
 * by the direction attribute or setDirection. playIntroAnimation builds one AnimatorSet, wraps the
 * button in a LinearLayout at its old index unless the parent is a RadioGroup, and starts the set.
 * Once animationStarted is set, focus changes do nothing, and each return of window visibility
 * replays the same set through startAnimation. Detaching cancels the set, and onAnimationStart
 * makes the button visible as the slide begins.
 */
package com.xm.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import demo.xm.com.libxmfunsdk.R;

public class AnimationsRadioButton extends RadioButton implements Animator.AnimatorListener {

    /**
     * Defaults to entering from below and may be replaced by the direction attribute. It takes
     * effect only when the set is first built, so setDirection after the first intro changes
     * nothing.
     */
    private int mDirection = DIRECTION_BOTTOM_INTO;
    public static final int DIRECTION_LEFT_INTO = 0;

    public static final int DIRECTION_TOP_INTO = 1;
    public static final int DIRECTION_RIGHT_INTO = 2;
    public static final int DIRECTION_BOTTOM_INTO = 3;
    /**
     * Created once and kept, so every replay reuses the same animator and offsets. While it is
     * null, startAnimation and stopAnimation are no-ops.
     */
    private AnimatorSet mAnimatorSet;
    private ObjectAnimator mAnimator;
    /**
     * True after the first intro. It stops the button from being wrapped a second time and lets
     * visibility changes replay the set.
     */
    private boolean animationStarted;

    public AnimationsRadioButton(Context context) {
        super(context);
        init(null, 0);
    }

    public AnimationsRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AnimationsRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        readAttributes(attrs, defStyle);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnimationsView, defStyle, 0);

        mDirection = a.getInteger(R.styleable.AnimationsView_direction, DIRECTION_BOTTOM_INTO);

        // mDirection is the only value taken from the TypedArray, so it is recycled right away.
        a.recycle();
    }


    /**
     * The offset equals the button's size at this call. For example, a 90 px tall button with
     * DIRECTION_TOP_INTO starts at translationY -90 and drops to 0.
     */
    private void playIntroAnimation() {
        if (this.mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setInterpolator(new DecelerateInterpolator());

            int direction = this.mDirection;


            // Only the four DIRECTION_ constants select an animator, and each one moves a single
            // axis to 0.
            if (direction == DIRECTION_BOTTOM_INTO) {
                mAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
            } else if (direction == DIRECTION_RIGHT_INTO) {
                mAnimator = ObjectAnimator.ofFloat(this, "translationX", getWidth(), 0);
            } else if (direction == DIRECTION_TOP_INTO) {
                mAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight() * -1, 0);
            } else if (direction == DIRECTION_LEFT_INTO) {
                mAnimator = ObjectAnimator.ofFloat(this, "translationX", getWidth() * -1, 0);
            }

            mAnimator.addListener(this);

            mAnimatorSet.play(mAnimator);
        }

        ViewGroup parent = (ViewGroup) getParent();

        //Wrap this view in a LinearLayout at its original position in the parent; a RadioGroup
        // tracks only its direct children, so there the button stays where it is.
        if (parent != null && !(parent instanceof RadioGroup)) {
            int index = indexInParent(parent);
            ViewGroup.LayoutParams parameters = getLayoutParams();
            // removeView detaches the button and so runs stopAnimation. Starting the set only
            // after the re-add means that cancel finds nothing running.
            parent.removeView(this);
            LinearLayout wrapper = new LinearLayout(getContext());
            wrapper.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // The wrapper inherits the old params and index, so the layout around it is kept.
            // Because a ViewGroup clips its children by default, the wrapper hides the part of the
            // button still outside it, whereas inside a RadioGroup no wrapper does this.
            parent.addView(wrapper, index, parameters);
        }

        // The delay is set before this start because startAnimation leaves it at 0. The intro
        // waits 100 ms, then runs an 800 ms decelerating slide.
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setStartDelay(100);
        mAnimatorSet.start();

        animationStarted = true;
    }

    /**
     * Compares children by identity. For example, it returns 2 when the button is the third child.
     * If no child matches, it returns getChildCount, which addView reads as the end.
     */
    private int indexInParent(ViewGroup vg) {
        int i;
        for (i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) == this) {
                break;
            }
        }
        return i;
    }

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    /**
     * Replays the set immediately with no delay, and the delay stays at 0 on the set.
     */
    public void startAnimation() {
        if (this.mAnimatorSet != null) {
            mAnimatorSet.setStartDelay(0);
            mAnimatorSet.start();
        }
    }

    public void stopAnimation() {
        if (this.mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Ignored until the intro has run, so the first start always comes from
        // onWindowFocusChanged.
        if (animationStarted && visibility == View.VISIBLE) {
            startAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus && !animationStarted) {
            playIntroAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A button declared invisible becomes visible only when the slide starts.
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
}

/*
 * Draws up to five stacked circles, plus a small circle that jitters on every redraw;
 * setBackgroundStep sets how many circles show. While animating, it also draws a white dot that
 * switches between two motions: a sweep along a circle (phase 0) and a vertical fall that bounces
 * off a floor (phase 1). Each frame is driven by onDraw calling drawRings, which calls drawOrbit
 * or drawSlide, and these post another invalidate about 10 ms later. Both phases share the same
 * motion fields (step, elapsed, velocity, startAngle, accelerating) and reset them at each
 * handover. The orbit radius and floor are 0 until onWindowFocusChanged first runs.
 */
package com.xm.ui.widget.icseelogoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.xm.ui.widget.drawgeometry.model.GeometryPoints;
import com.xm.ui.widget.drawgeometry.utils.GeometryUtils;

import demo.xm.com.libxmfunsdk.R;

/**
 * @function: ic动画
 */
public class ICSeeLogoView extends View {
    /**
     * Set in every onDraw to width/20, e.g. 20 px for a 400 px wide view.
     */
    private int dotRadius;
    /**
     * Number of circles to show beyond the centre one: 0 draws only the centre circle and 4 draws
     * all five; a negative value draws no circles.
     */
    private int backgroundStep;
    private boolean initialized;
    private boolean animating;
    /**
     * 0 runs the orbit and 1 runs the vertical bounce; any other value draws no dot.
     */
    private int phase = 0;
    /**
     * Angular deceleration per frame for the orbit's damped swings; raised to 0.25 when the first
     * bounce ends and never set back.
     */
    private float damping = 0.20f;
    private GeometryPoints dotCenter; //小球球心坐标
    private float radius;
    private float angle;
    /**
     * Angle at which the current damped swing began; the swing turns back when it passes this
     * angle mirrored around 180.
     */
    private float startAngle;
    /**
     * Frames since the current damped swing or rebound began.
     */
    private float elapsed;
    private float velocity;
    /**
     * Frames spent in the current accelerating stage.
     */
    private float step;
    private boolean accelerating = true;
    /**
     * Toggles each time the dot leaves the orbit, so the floor alternates between the full width
     * and 85% of it.
     */
    private boolean alternate = true;
    private float startX;
    private float startY;
    /**
     * True while the dot rebounds in phase 1; while set, the second circle's radius jitters.
     */
    private boolean bouncing;
    /**
     * Y coordinate of the floor that the dot's bottom edge bounces on.
     */
    private float limit;

    public ICSeeLogoView(Context context) {
        this(context, null);
    }

    public ICSeeLogoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ICSeeLogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawRings(Canvas canvas) {
        int defaultRadius = getWidth() / 2;
        Paint p = new Paint();
        p.setAntiAlias(true);
        // Circles are painted from largest to smallest, so each smaller one covers the centre of
        // the last and the larger ones show as rings. At width 400 the radii are 200, 136, 116, 70
        // and 35.
        if (backgroundStep >= 4) {
            p.setColor(getResources().getColor(R.color.icsee_waiting_color_1));
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, defaultRadius, p);
        }
        if (backgroundStep >= 3) {
            int bigRingRadius = 0;
            // Leaves between 0.158 and 0.18 of the width as margin, e.g. a radius of 128 to 136 at
            // width 400.
            if (bouncing && phase == 1) {
                bigRingRadius = (int) (getWidth() / 2 - getWidth() * (0.158 + Math.random() * (0.18 - 0.158)));
            } else {
                bigRingRadius = (int) (getWidth() / 2 - getWidth() * (0.158));
            }
            p.setColor(getResources().getColor(R.color.icsee_waiting_color_2));
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, bigRingRadius, p);
        }
        if (backgroundStep >= 2) {
            int mdRingRadius = (int) (getWidth() / 2 - getWidth() * (0.209));
            p.setColor(getResources().getColor(R.color.icsee_waiting_color_3));
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, mdRingRadius, p);
        }
        if (backgroundStep >= 1) {
            int smRingRadius = (int) (getWidth() / 2 - getWidth() * (0.323));
            p.setColor(getResources().getColor(R.color.icsee_waiting_color_4));
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, smRingRadius, p);
        }
        if (backgroundStep >= 0) {
            int centerRadius = (int) (getWidth() / 2 - getWidth() * (0.411));
            p.setColor(getResources().getColor(R.color.icsee_waiting_color_5));
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, centerRadius, p);
            p.setColor(getResources().getColor(R.color.icsee_waiting_color_6));
            // Radius width/25, shifted randomly by up to 3 px right and by between -1 and 3 px
            // down, so it shakes on every frame.
            canvas.drawCircle((float) (getWidth() / 2 + (3 - Math.random() * 3)), (float) ((getWidth() - getWidth() / 25) / 2 + (3 - Math.random() * 4)), getWidth() / 25, p);
        }
        // The dot routines post the next frame, so once animating is false this view stops
        // scheduling redraws.
        if (animating) {
            switch (phase) {
                case 0:
                    drawOrbit(canvas);
                    break;
                case 1:
                    drawSlide(canvas);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 轨迹图
     */
    private void drawOrbit(Canvas canvas) {
        // Orbit frame: the angle first grows quadratically, then follows damped swings; the dot is
        // drawn only while the angle is between 0 and 360.
        bouncing = false;
        if (angle <= 360 && angle >= 0) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.WHITE);
            GeometryPoints center = new GeometryPoints(getWidth() / 2, getWidth() / 2);
            // Position comes from angle, radius and the view centre through GeometryUtils.
            dotCenter = GeometryUtils.getSameAngleDifferRadius(angle, radius, center);
            canvas.drawCircle(dotCenter.x, dotCenter.y, dotRadius, p);
        }
        if (accelerating) {
            elapsed = 0;
            velocity = 0;
            startAngle = 0;
            step++;
            // Angle = 0.1·step², so step 42 gives 176.4 and step 43 gives 184.9. That exceeds 180
            // and starts the damped stage with velocity 0.2·43 = 8.6.
            angle = (float) (Math.pow(step, 2) * 0.2f) / 2;
            if (angle > 180) {
                accelerating = false;
                velocity = 0.2f * step;
                startAngle = angle;
                step = 0;
            }
        } else {
            elapsed++;
            // Angle = start + v·t − damping·t²/2. From 184.9 with v 8.6 and damping 0.2 it would
            // peak at 184.9 + 8.6²/0.4 = 369.8, so it passes 360 and the slide begins.
            angle = startAngle + (float) (velocity * elapsed - damping * Math.pow(elapsed, 2) / 2);
            // Reverses when a swing that began above 180 drops below 360 − start, or one that
            // began below 180 rises above it. The new velocity is damping·elapsed − velocity + 1.
            if ((startAngle > 180 && angle < 360 - startAngle) || (startAngle < 180 && angle > 360 - startAngle)) {
                velocity = damping * elapsed - velocity + 1;
                startAngle = angle;
                elapsed = 0;
            }
        }
        if (angle > 360) {
            phase = 1;
            // The dot falls from its current point, and the slide runs in this same frame so no
            // frame goes blank.
            limit = alternate ? getWidth() : (float) (getWidth() - getWidth() * (0.15));
            startX = dotCenter.x;
            startY = dotCenter.y;
            alternate = !alternate;
            accelerating = true;
            drawSlide(canvas);
        } else {
            // A new main-looper Handler is created each frame to request the next redraw.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postInvalidate();
                }
            }, 10);
        }


    }

    /**
     * 纵向弹跳图
     */
    private void drawSlide(Canvas canvas) {
        // Bounce frame: a quadratic fall from startY, then rebounds off the floor at limit that
        // lose height each time.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        canvas.drawCircle(dotCenter.x, dotCenter.y, dotRadius, p);
        if (accelerating) {
            elapsed = 0;
            velocity = 0;
            startAngle = 0;
            step++;
            // Fall distance is 0.1·step²; on landing, the rebound speed becomes 0.2·step.
            dotCenter.y = startY + (float) (Math.pow(step, 2) * 0.2f) / 2;
            if ((dotCenter.y + dotRadius) >= limit) {
                accelerating = false;
                velocity = 0.2f * step;
                startAngle = angle;
                step = 0;
            }
        } else {
            elapsed++;
            // Rebound height is measured up from the floor with a fixed 0.25 deceleration.
            dotCenter.y = (limit - dotRadius) - (float) (velocity * elapsed - 0.25 * Math.pow(elapsed, 2) / 2);
            if ((dotCenter.y + dotRadius) >= limit) {
                // A rebound lasts about 2v/0.25 frames, so each landing leaves roughly v − 1. For
                // example, v 8.6 lands at elapsed 69, giving 17.25 − 8.6 − 1 = 7.65.
                velocity = 0.25f * elapsed - velocity - 1;
                elapsed = 0;
                // With no rebound speed left, the dot goes back to a damped orbit starting at
                // angle 185. The radius is chosen so the path reaches the floor, e.g. 400 − 200 −
                // 20 = 180.
                if (velocity <= 0) {
                    damping = 0.25f;
                    phase = 0;
                    radius = limit - getWidth() / 2 - dotRadius;
                    startAngle = 185;
                    accelerating = false;
                    drawOrbit(canvas);
                } else {
                    bouncing = true;
                }
            } else if ((dotCenter.y + dotRadius) <= limit / 2) {
                bouncing = false;
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 10);
    }

    /**
     * EXACTLY takes the parent size; otherwise the width super.onMeasure chose plus padding, capped
     * for AT_MOST, so wrap_content takes the room the parent offers.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            result = getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    /**
     * Same sizing rule as measureWidth, applied to height.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every size is derived from the width only, so the drawing assumes the view is about
        // square.
        dotRadius = getWidth() / 20;
        drawRings(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once, on the first focus gain, so the orbit fits just inside the second circle: at
        // width 400 with dotRadius 20, 200 − 63.2 − 20 = 116.8. dotRadius is still 0 if onDraw has
        // not run yet.
        if (hasWindowFocus && !initialized) {
            radius = (float) (getWidth() / 2 - getWidth() * (0.158) - dotRadius);
            limit = getWidth();
            initialized = true;
        }

    }

    public void setBackgroundStep(float stepPercentage) {
        // Truncates the fraction times 4: 0.3 gives 1 and 0.75 gives 3, and 1.0 or more shows all
        // circles.
        this.backgroundStep = (int) (stepPercentage * 4);
        postInvalidate();
        System.out.println("showBackgroundStep:" + backgroundStep);
    }

    public void startAnimation() {
        // The first invalidate starts the self-repeating frame loop, which resumes from whatever
        // motion state was left at the last stop.
        animating = true;
        postInvalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the helpers can read its measured size as the fallback.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
}

/*
 * A pull-to-refresh header that inflates its layout into itself and drives a logo loading view
 * from the refresh state. Each setState call passes the pull progress to the logo, but only a
 * change of state can start or stop its animation. The state starts at STATE_ARROWS_TO_DOWN, and
 * initViewState returns it there. The requested loading-view size is stored so that
 * onFinishInflate can apply it again.
 */
package com.xm.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xm.ui.widget.icseelogoview.ICSeeLogoView;

import demo.xm.com.libxmfunsdk.R;

public class PullRefreshHeader extends LinearLayout {
    private LinearLayout mContainer;

    private ICSeeLogoView loadingView;
    private int loadingViewSize;

    /**
     * 当前状态
     */
    private int mState = STATE_ARROWS_TO_DOWN;
    /**
     * 正常
     */
    public final static int STATE_ARROWS_TO_DOWN = 3;
    /**
     * 可刷新
     */
    public final static int STATE_ARROWS_TO_TOP = 2;
    /**
     * 刷新中
     */
    public final static int STATE_FRESHING = 4;
    /**
     * 完成刷新
     */
    public final static int ACTION_FINISH = 1;
    /**
     * 是否正在执行加载动画
     */
    private boolean animating = false;

    public PullRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // mContainer is this header itself.
        mContainer = (LinearLayout) layoutInflater.inflate(R.layout.view_pullrefresh_header, this);
        loadingView = (ICSeeLogoView) mContainer.findViewById(R.id.loading_icsee);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Zero means setLoadingViewSize has not been called, so the size from the layout is kept.
        if (loadingViewSize > 0){
            setLoadingViewSize(loadingViewSize);
        }
    }

    public int getState() {
        return mState;
    }


    /**
     * The progress is applied before the equality check, so repeated calls in one state still
     * update the logo. For example, calling setState(STATE_FRESHING, 1f) twice starts the
     * animation once. STATE_ARROWS_TO_TOP and STATE_ARROWS_TO_DOWN are only recorded.
     */
    public void setState(int state, float pullProgress) {
        System.out.println("pullProgress:"+pullProgress);
        loadingView.setBackgroundStep(pullProgress);
        if (mState == state) {
            return;
        }
        switch (state) {
            case ACTION_FINISH:
                animating = false;
                loadingView.stopAnimation();
                break;
            case STATE_FRESHING:
                animating = true;
                loadingView.startAnimation();
                break;
        }
        mState = state;
    }

    /**
     * Resets state and animation but leaves the logo's background step as it was.
     */
    public void initViewState(){
        loadingView.stopAnimation();
        animating = false;
        mState = STATE_ARROWS_TO_DOWN;
    }

    /**
     * The size is in pixels and is used for both width and height. If there are no layout params
     * yet, the size is only stored.
     */
    public void setLoadingViewSize(int size) {
        this.loadingViewSize = size;

        if (loadingView != null){
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = size;
                layoutParams.height = size;
            }
            loadingView.requestLayout();
        }



    }
}

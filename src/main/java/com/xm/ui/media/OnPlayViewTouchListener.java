package com.xm.ui.media;

import android.view.MotionEvent;
import android.view.View;

/**
 * 播放画面的缩放、拖动回调
 */
public interface OnPlayViewTouchListener {
    /**
     * 画面缩放
     *
     * @param scale 当前缩放比例
     */
    boolean onScale(float scale, View view, MotionEvent event);

    /**
     * 放大后拖动到了左边界或右边界
     */
    void onBoundary(boolean isLeft, boolean isRight);
}

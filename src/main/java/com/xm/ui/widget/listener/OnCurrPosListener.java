package com.xm.ui.widget.listener;

/**
 * HorizontalListView 的滚动位置回调，x 为当前滚动的横坐标
 */
public interface OnCurrPosListener {
    /**
     * 手指按下
     */
    void onDown(int x);

    /**
     * 当前位置(拖动后再按下时为 -100)
     */
    void onPos(int x);

    /**
     * 手指抬起或拖动结束
     *
     * @param downX 按下时的位置
     * @param upX   抬起时的位置
     */
    void onUp(int downX, int upX);
}

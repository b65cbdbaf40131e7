package com.xm.ui.widget.listener;

/**
 * 圆形进度控件的事件监听
 */
public interface CircularProgressViewListener {
    /**
     * 进度变化
     */
    void onProgressUpdate(float currentProgress);

    /**
     * 进度动画结束
     */
    void onProgressUpdateEnd(float currentProgress);

    /**
     * 动画被重置
     */
    void onAnimationReset();

    /**
     * 切换确定/不确定模式
     */
    void onModeChanged(boolean isIndeterminate);
}

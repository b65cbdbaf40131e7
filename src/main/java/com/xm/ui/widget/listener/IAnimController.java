/*
 * Lifecycle: createAnim binds the view, then startAnim and stopAnim drive it.
 */
package com.xm.ui.widget.listener;

/**
 * @function: 加载动画控制接口，T 为承载动画的控件
 */
public interface IAnimController<T> {
    /**
     * 绑定控件并准备动画，须在其它方法之前调用
     */
    void createAnim(T view);

    void startAnim();

    void stopAnim();

    T getLoadingView();
}

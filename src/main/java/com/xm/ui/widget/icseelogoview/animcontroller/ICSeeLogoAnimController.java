/*
 * Shows a looping loading GIF in a GifImageView and starts or stops it. createAnim must run first,
 * because the other methods use the view it stores.
 */
package com.xm.ui.widget.icseelogoview.animcontroller;

import com.xm.ui.widget.listener.IAnimController;

import demo.xm.com.libxmfunsdk.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * @function: 默认动画控制任务
 */

public class ICSeeLogoAnimController implements IAnimController<GifImageView> {
    private GifImageView gifView;

    @Override
    public void createAnim(GifImageView view) {
        this.gifView = view;
        gifView.setImageResource(R.drawable.gif_loading);
    }

    @Override
    public void startAnim() {
        // The cast expects the drawable set by createAnim; start and stop do nothing when no
        // drawable is set.
        GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
        if (gifDrawable != null) {
            // A loop count of 0 makes the GIF repeat without end.
            gifDrawable.setLoopCount(0);
            gifDrawable.start();
        }
    }

    @Override
    public void stopAnim() {
        GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    @Override
    public GifImageView getLoadingView() {
        return gifView;
    }
}

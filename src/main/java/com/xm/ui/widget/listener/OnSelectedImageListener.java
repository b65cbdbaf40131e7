/*
 * A single callback that hands over the chosen ImageView itself.
 */
package com.xm.ui.widget.listener;

import android.widget.ImageView;

/**
 * 图片列表中某张图片被选中
 */
public interface OnSelectedImageListener {
    void OnSelectedImage(ImageView imageView);
}

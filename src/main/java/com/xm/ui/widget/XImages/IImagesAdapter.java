package com.xm.ui.widget.XImages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片列表的单元格提供者
 */
public interface IImagesAdapter {
    /**
     * 新建一个单元格视图
     */
    View NewView(Context context);

    /**
     * 单元格中用于显示缩略图的 ImageView(可以就是单元格本身)
     */
    ImageView GetImageView(View view);

    /**
     * 单元格即将显示 userObj 对应的文件
     */
    void OnShow(View view, Object userObj);
}

package com.xm.ui.widget.XImages;

/**
 * 非图片文件的缩略图来源
 */
public interface IOnFileThumbnail {
    /**
     * @param filePath 文件路径
     * @return 该文件缩略图(.jpg/.jpeg)的路径
     */
    String Thumbnail(String filePath);
}

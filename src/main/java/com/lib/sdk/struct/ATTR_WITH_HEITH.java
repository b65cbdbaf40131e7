/*
 * Plain holder of a video's width and height as two ints.
 */
package com.lib.sdk.struct;

/**
 * 视频宽高
 */
public class ATTR_WITH_HEITH {
    public int st_0_width;
    public int st_1_height;
}

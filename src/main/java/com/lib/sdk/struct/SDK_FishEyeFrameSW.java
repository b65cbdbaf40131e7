/*
 * Software fish-eye settings as small fixed-width fields, bytes and shorts; equals and hashCode
 * come from SDK_FishEyeFrame.
 */
package com.lib.sdk.struct;

/**
 * 软件鱼眼参数 (dewarped by the app)
 */
public class SDK_FishEyeFrameSW extends SDK_FishEyeFrame {
    public byte st_0_version;
    /** 镜头类型: 1,2 = 360; 3,6 = 180 */
    public byte st_1_lensType;
    /** 圆心 */
    public short st_2_centerOffsetX;
    public short st_3_centerOffsetY;
    /** 半径 */
    public short st_4_radius;
    /** 图像宽高 */
    public short st_5_imageWidth;
    public short st_6_imageHeight;
    /** 视角 */
    public byte st_7_viewAngle;
    /** 显示模式 */
    public byte st_8_viewMode;
}

package com.manager.device.fisheye;

/**
 * 视频类型：决定用哪种 SurfaceView 显示码流
 */
public enum FishEyeVidType {
    /** 未确定 */
    UNSTEED,
    /** 普通视频 */
    GENERAL_VIDEO,
    /** 软件矫正 180 */
    GENERAL_180VR,
    /** 软件矫正 360 */
    GENERAL_360VR,
    /** 畸变矫正 */
    GENERAL_DISTORTION,
    /** 硬件鱼眼 180 */
    FISHEYE_180VR,
    /** 硬件鱼眼 360 */
    FISHEYE_360VR
}

package com.lib.sdk.struct;

/**
 * 畸变矫正参数
 */
public class SDK_FishEyeFrameCM extends SDK_FishEyeFrame {
    /** 镜头类型 */
    public int st_0_camera;
}

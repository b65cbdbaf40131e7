package com.lib.sdk.struct;

/**
 * 硬件鱼眼参数 (dewarped by the device)
 */
public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
    /** 场景 (12 = 360) */
    public byte st_0_secene;
}

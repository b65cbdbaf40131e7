package com.manager.device.fisheye;

/**
 * 鱼眼相关配置
 */
public class FishEyeConfig {
    /**
     * 不需要畸变矫正的设备：每项同时包含硬件版本和编译时间，见 DeviceManager.isDontDewarpDevice
     */
    public static String[] dontDewarpDeviceInfo = {};
}

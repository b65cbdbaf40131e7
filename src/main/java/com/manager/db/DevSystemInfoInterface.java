package com.manager.db;

import com.manager.device.DeviceManager.OnDevManagerListener;

/**
 * 设备系统信息
 * Each getter returns the value cached from the device's SystemInfo, SystemInfoEx,
 * SystemFunction or EncyptChipInfo reply. With nothing cached it asks the device, when a
 * listener is given, and returns null, 0 or false; the listener then gets the value.
 */
public interface DevSystemInfoInterface {
    /** 序列号 */
    String getSerialNo(String devId);

    /** 生产日期 */
    String getBuildTime(String devId, OnDevManagerListener listener);

    /** 硬件 */
    String getHardWare(String devId, OnDevManagerListener listener);

    /** 数字通道数 */
    int getDigChannel(String devId, OnDevManagerListener listener);

    /** 扩展通道数 */
    int getExtraChannel(String devId, OnDevManagerListener listener);

    /** 视频输入通道数 */
    int getVideoInChannel(String devId, OnDevManagerListener listener);

    /** 对讲输入通道数 */
    int getTalkInChannel(String devId, OnDevManagerListener listener);

    /** 报警输入通道数 */
    int getAlarmInChannel(String devId, OnDevManagerListener listener);

    /** 报警输出通道数 */
    int getAlarmOutChannel(String devId, OnDevManagerListener listener);

    /** 组合开关 */
    int getCombineSwitch(String devId, OnDevManagerListener listener);

    /** 视频输出通道数 */
    int getVideoOutChannel(String devId, OnDevManagerListener listener);

    /** 音频输入通道数 */
    int getAudioInChannel(String devId, OnDevManagerListener listener);

    /** 对讲输出通道数 */
    int getTalkOutChannel(String devId, OnDevManagerListener listener);

    /** 升级时间 */
    String getUpdataTime(String devId, OnDevManagerListener listener);

    /** 加密版本 */
    String getEncryptVersion(String devId, OnDevManagerListener listener);

    /** 运行时间 */
    String getDeviceRunTime(String devId, OnDevManagerListener listener);

    /** 硬件版本 */
    String getHardWareVersion(String devId, OnDevManagerListener listener);

    /** 软件版本 */
    String getSoftWareVersion(String devId, OnDevManagerListener listener);

    /** 设备型号 */
    String getDeviceModel(String devId, OnDevManagerListener listener);

    /** MCU版本 */
    String getMcuVersion(String devId, OnDevManagerListener listener);

    /** 加密芯片OEM ID, -1 when unknown */
    int getEncyptChipInfo(String devId, OnDevManagerListener listener);

    /** 网络连接模式 */
    int getNetConnectMode(String devId, OnDevManagerListener listener);

    /**
     * 能力级
     *
     * @param abilitys the SystemFunction group and the item in it
     */
    boolean getSystemFunctionItemValue(String devId, OnDevManagerListener listener, String... abilitys);
}

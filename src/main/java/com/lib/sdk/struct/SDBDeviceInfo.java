/*
 * Fixed-size byte fields and ints that describe one stored device, with its channel names in a
 * nested struct that setChannel replaces.
 */
package com.lib.sdk.struct;

/**
 * 设备信息: one device of the device list, as the SDK stores it.
 */
public class SDBDeviceInfo {
    /** 设备序列号 */
    public byte[] st_0_Devmac = new byte[64];
    /** 设备名称 */
    public byte[] st_1_Devname = new byte[128];
    /** 设备IP或域名 */
    public byte[] st_2_Devip = new byte[64];
    /** 登录用户名 */
    public byte[] st_4_loginName = new byte[32];
    /** 登录密码 */
    public byte[] st_5_loginPsw = new byte[32];
    /** 端口 */
    public int st_6_nDMZTcpPort;
    /** 设备类型 */
    public int st_7_nType;
    /** 通道名 */
    public SDK_ChannelNameConfigAll st_8_channel = new SDK_ChannelNameConfigAll();

    /**
     * 设置通道名
     */
    public void setChannel(SDK_ChannelNameConfigAll channel) {
        // A null argument keeps the current names, so setChannel never makes st_8_channel null.
        if (channel != null) {
            st_8_channel = channel;
        }
    }
}

package com.lib.sdk.struct;

/**
 * 局域网设备网络配置: a device found on the local network.
 */
public class SDK_CONFIG_NET_COMMON_V2 {
    /** 主机名 */
    public byte[] st_00_HostName = new byte[64];
    /** 主机IP */
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    /** TCP侦听端口 */
    public int st_05_TCPPort;
    /** 设备序列号 */
    public byte[] st_14_sSn = new byte[64];
    /** 设备类型 */
    public int st_15_DeviceType;
}

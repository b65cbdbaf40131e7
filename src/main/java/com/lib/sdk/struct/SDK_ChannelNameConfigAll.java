package com.lib.sdk.struct;

/**
 * 所有通道名称: the channel names of a device (reply to the channel-name request).
 */
public class SDK_ChannelNameConfigAll {
    /** 最大通道数 */
    public static final int MAX_CHANNEL = 32;
    /** 通道名长度 */
    public static final int NAME_LEN = 64;

    /** 通道名, one C string per channel */
    public byte[][] st_0_channelTitle = new byte[MAX_CHANNEL][NAME_LEN];
    /** 通道数 (not part of the struct bytes; the SDK gives it with the result) */
    public int nChnCount;
}

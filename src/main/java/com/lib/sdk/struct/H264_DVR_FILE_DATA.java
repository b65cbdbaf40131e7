package com.lib.sdk.struct;

/**
 * 录像/图片文件信息: one file of a file search.
 */
public class H264_DVR_FILE_DATA {
    /** 通道号 */
    public int st_0_ch;
    /** 文件大小 (KB) */
    public int st_1_size;
    /** 文件名 */
    public byte[] st_2_fileName = new byte[108];
    /** 文件开始时间 */
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    /** 文件结束时间 */
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();
    /** 码流类型 0:主码流 1:辅码流 */
    public int st_6_StreamType;
}

/*
 * Search conditions for a device file search: channel, file type, time range, name and stream
 * type, plus a two-slot type filter that SetFileTypes fills.
 */
package com.lib.sdk.struct;

/**
 * 文件查询条件
 */
public class H264_DVR_FINDINFO {
    /** 通道号 */
    public int st_0_nChannelN0;
    /** 文件类型 */
    public int st_1_nFileType;
    /** 开始时间 */
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    /** 结束时间 */
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
    /** 文件名 */
    public byte[] st_4_fileName = new byte[32];
    public int st_5_hWnd;
    /** 码流类型 0:主码流 1:辅码流 */
    public int st_6_StreamType;
    /** 文件类型过滤: [0] 主类型, [1] 子类型掩码 (0x80000000 = 全部) */
    public int[] st_7_nFileTypes = new int[2];

    /**
     * Overwrites both filter slots together; the values are not checked.
     */
    public void SetFileTypes(int type, int subTypes) {
        st_7_nFileTypes[0] = type;
        st_7_nFileTypes[1] = subTypes;
    }
}

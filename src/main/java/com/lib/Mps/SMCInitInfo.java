package com.lib.Mps;

/**
 * 推送初始化信息, given to {@code MpsClient.Init} as struct bytes.
 */
public class SMCInitInfo {
    /** 推送token, several joined by "&&" */
    public byte[] st_2_token = new byte[512];
}

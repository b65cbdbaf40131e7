package com.lib;

/**
 * 回调附带的内容: the extra content that comes with a FunSDK result message
 * (besides {@code Message.what/arg1/arg2}).
 */
public class MsgContent {
    /** The handle (player, download, ...) that sent the message */
    public int sender;
    /** A third integer argument (frame count, data length, ...) */
    public int arg3;
    /** The seq given with the request, echoed back */
    public int seq;
    /** Text result: a config/command name, a path or a JSON string */
    public String str;
    /** Binary result: JSON bytes or a struct from {@code G.ObjToBytes} */
    public byte[] pData;
}

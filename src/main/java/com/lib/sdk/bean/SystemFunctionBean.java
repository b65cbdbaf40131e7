/*
 * Maps the device's ability config into six groups of boolean flags. The field names must equal
 * the JSON keys, including capitals and spellings such as HumanDection. A flag the device does not
 * send stays false, and a group it does not send leaves that field null. Readers must therefore
 * check the group for null before reading a flag.
 */
package com.lib.sdk.bean;

/**
 * 设备能力集: the device's "SystemFunction" config.
 * <p>
 * Each public field is one group of the config, named as its JSON key, and each group holds only
 * public boolean fields, one per ability, also named as their JSON keys. Callers read them by name
 * through reflection (group, ability), so nothing else may be declared here.
 */
public class SystemFunctionBean {
    public AlarmFunction AlarmFunction;
    public CommFunction CommFunction;
    public EncodeFunction EncodeFunction;
    public NetServerFunction NetServerFunction;
    public OtherFunction OtherFunction;
    public PreviewFunction PreviewFunction;

    /** 报警能力 */
    public static class AlarmFunction {
        public boolean AlarmConfig;
        public boolean BlindDetect;
        /**
         * Spelled as the key it matches; callers look flags up by these exact names, so renaming
         * it breaks those lookups.
         */
        public boolean HumanDection;
        public boolean LossDetect;
        public boolean MotionDetect;
        public boolean NetAbort;
        public boolean NetIpConflict;
        public boolean StorageFailure;
        public boolean StorageLowSpace;
        public boolean StorageNotExist;
        public boolean VideoAnalyze;
    }

    /** 串口能力 */
    public static class CommFunction {
        public boolean CommRS232;
        public boolean CommRS485;
    }

    /** 编码能力 */
    public static class EncodeFunction {
        public boolean DoubleStream;
        public boolean SmartH264;
        public boolean SnapStream;
        public boolean WaterMark;
    }

    /** 网络服务能力 */
    public static class NetServerFunction {
        public boolean NetDDNS;
        public boolean NetDHCP;
        public boolean NetEmail;
        public boolean NetFTP;
        public boolean NetNTP;
        public boolean NetRTSP;
        public boolean NetUPNP;
        public boolean NetWifi;
    }

    /** 其他能力 */
    public static class OtherFunction {
        /**
         * Keeps the key's mixed case, since the flags are read by name through reflection.
         */
        public boolean SDsupportRecord;
        public boolean SupportCloudUpgrade;
        public boolean SupportDoorBell;
        public boolean SupportPTZTour;
        public boolean SupportSetPTZPresetAttribute;
        public boolean SupportStatusLed;
    }

    /** 预览能力 */
    public static class PreviewFunction {
        public boolean Talk;
        public boolean Tour;
    }
}

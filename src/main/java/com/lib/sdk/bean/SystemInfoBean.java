/*
 * Holds the device information reply: text fields for serial, build, hardware and software
 * details, and integer channel counts. Each field is mapped to its capitalized JSON key by
 * JSONField. netConnectMode is excluded from both parsing and output. It stays 0 after parsing
 * until a caller sets it from the value the SDK gives with the reply, and it never appears in JSON
 * built from this bean.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 设备信息: the device's "SystemInfo" config.
 */
public class SystemInfoBean {
    /** 序列号 */
    @JSONField(name = "SerialNo")
    private String serialNo;
    /** 编译时间 */
    @JSONField(name = "BuildTime")
    private String buildTime;
    /** 硬件型号 */
    @JSONField(name = "HardWare")
    private String hardWare;
    /** 升级时间 */
    @JSONField(name = "UpdataTime")
    private String updataTime;
    /** 加密版本 */
    @JSONField(name = "EncryptVersion")
    private String encryptVersion;
    /** 运行时间 */
    @JSONField(name = "DeviceRunTime")
    private String deviceRunTime;
    /** 硬件版本 */
    @JSONField(name = "HardWareVersion")
    private String hardWareVersion;
    /** 软件版本 */
    @JSONField(name = "SoftWareVersion")
    private String softWareVersion;
    /** 设备型号 */
    @JSONField(name = "DeviceModel")
    private String deviceModel;
    /** 数字通道数 */
    @JSONField(name = "DigChannel")
    private int digChannel;
    /** 扩展通道数 */
    @JSONField(name = "ExtraChannel")
    private int extraChannel;
    /** 视频输入通道数 */
    @JSONField(name = "VideoInChannel")
    private int videoInChannel;
    /** 对讲输入通道数 */
    @JSONField(name = "TalkInChannel")
    private int talkInChannel;
    /** 报警输入通道数 */
    @JSONField(name = "AlarmInChannel")
    private int alarmInChannel;
    /** 报警输出通道数 */
    @JSONField(name = "AlarmOutChannel")
    private int alarmOutChannel;
    /** 通道合成开关 */
    @JSONField(name = "CombineSwitch")
    private int combineSwitch;
    /** 视频输出通道数 */
    @JSONField(name = "VideoOutChannel")
    private int videoOutChannel;
    /** 音频输入通道数 */
    @JSONField(name = "AudioInChannel")
    private int audioInChannel;
    /** 对讲输出通道数 */
    @JSONField(name = "TalkOutChannel")
    private int talkOutChannel;
    /** 网络连接方式 (given by the SDK with the reply, not part of the config) */
    @JSONField(serialize = false, deserialize = false)
    private int netConnectMode;

    /**
     * The serial number is kept as the text the device sends.
     */
    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    /**
     * UpdataTime is the key's own spelling, and the annotation and accessor names keep it.
     */
    public String getUpdataTime() {
        return updataTime;
    }

    public void setUpdataTime(String updataTime) {
        this.updataTime = updataTime;
    }

    /**
     * The encryption version is held as text, so comparisons are by string, not by number.
     */
    public String getEncryptVersion() {
        return encryptVersion;
    }

    public void setEncryptVersion(String encryptVersion) {
        this.encryptVersion = encryptVersion;
    }

    /**
     * The run time is kept as the device's text and is not converted into a number.
     */
    public String getDeviceRunTime() {
        return deviceRunTime;
    }

    public void setDeviceRunTime(String deviceRunTime) {
        this.deviceRunTime = deviceRunTime;
    }

    /**
     * Hardware and software versions stay strings exactly as reported, so any ordering of them has
     * to be done on text.
     */
    public String getHardWareVersion() {
        return hardWareVersion;
    }

    public void setHardWareVersion(String hardWareVersion) {
        this.hardWareVersion = hardWareVersion;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Channel counts are primitive ints, so a key missing from the reply leaves its count at 0
     * rather than null.
     */
    public int getDigChannel() {
        return digChannel;
    }

    public void setDigChannel(int digChannel) {
        this.digChannel = digChannel;
    }

    public int getExtraChannel() {
        return extraChannel;
    }

    public void setExtraChannel(int extraChannel) {
        this.extraChannel = extraChannel;
    }

    public int getVideoInChannel() {
        return videoInChannel;
    }

    public void setVideoInChannel(int videoInChannel) {
        this.videoInChannel = videoInChannel;
    }

    public int getTalkInChannel() {
        return talkInChannel;
    }

    public void setTalkInChannel(int talkInChannel) {
        this.talkInChannel = talkInChannel;
    }

    public int getAlarmInChannel() {
        return alarmInChannel;
    }

    public void setAlarmInChannel(int alarmInChannel) {
        this.alarmInChannel = alarmInChannel;
    }

    public int getAlarmOutChannel() {
        return alarmOutChannel;
    }

    public void setAlarmOutChannel(int alarmOutChannel) {
        this.alarmOutChannel = alarmOutChannel;
    }

    /**
     * CombineSwitch is held as an int like the counts, but it is a switch value, not a count.
     */
    public int getCombineSwitch() {
        return combineSwitch;
    }

    public void setCombineSwitch(int combineSwitch) {
        this.combineSwitch = combineSwitch;
    }

    public int getVideoOutChannel() {
        return videoOutChannel;
    }

    public void setVideoOutChannel(int videoOutChannel) {
        this.videoOutChannel = videoOutChannel;
    }

    public int getAudioInChannel() {
        return audioInChannel;
    }

    public void setAudioInChannel(int audioInChannel) {
        this.audioInChannel = audioInChannel;
    }

    public int getTalkOutChannel() {
        return talkOutChannel;
    }

    public void setTalkOutChannel(int talkOutChannel) {
        this.talkOutChannel = talkOutChannel;
    }

    /**
     * Parsing never fills this field, because the JSONField flags exclude it; a caller must set it
     * from the SDK's separate value before reading it.
     */
    public int getNetConnectMode() {
        return netConnectMode;
    }

    /**
     * Setting it has no effect on JSON built from the bean, which always leaves this field out.
     */
    public void setNetConnectMode(int netConnectMode) {
        this.netConnectMode = netConnectMode;
    }
}

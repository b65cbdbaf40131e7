/*
 * Holds the serial number that tells which device a firmware check result belongs to.
 */
package com.lib.sdk.bean;

/**
 * 设备固件升级检测结果 of one device.
 */
public class DevFirmwareInfoBean {
    /** 设备序列号 */
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Holds the one value read from the device's SystemInfoEx reply; fastjson maps its McuVersion key
 * to mcuVersion through the getter and setter.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 扩展设备信息: the device's "SystemInfoEx" reply.
 */
public class SystemInfoExBean {
    /** 单片机版本 */
    @JSONField(name = "McuVersion")
    private String mcuVersion;

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }
}

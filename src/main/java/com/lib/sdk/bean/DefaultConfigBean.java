/*
 * Body of the factory reset request; its single field is sent under the JSON key AllConfig.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 恢复出厂配置: the "OPDefaultConfig" request.
 */
public class DefaultConfigBean {
    /** 1: 恢复所有配置 */
    @JSONField(name = "AllConfig")
    private int allConfig;

    public int getAllConfig() {
        return allConfig;
    }

    public void setAllConfig(int allConfig) {
        this.allConfig = allConfig;
    }
}

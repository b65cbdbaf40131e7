/*
 * Holds the daylight saving part of the location config: a rule plus start and end dates as nested
 * DSTimeBean objects. Extending ExtraKeysBean keeps the config's other keys, so a bean parsed from
 * a reply can be sent back without losing them.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 区域配置: the daylight saving part of the "General.Location" config.
 */
public class LocationBean extends ExtraKeysBean {
    /** 夏令时规则 "On"/"Off" */
    @JSONField(name = "DSTRule")
    private String dSTRule;
    /** 夏令时开始 */
    @JSONField(name = "DSTStart")
    private DSTimeBean dSTStart;
    /** 夏令时结束 */
    @JSONField(name = "DSTEnd")
    private DSTimeBean dSTEnd;

    public String getdSTRule() {
        return dSTRule;
    }

    public void setdSTRule(String dSTRule) {
        this.dSTRule = dSTRule;
    }

    public DSTimeBean getdSTStart() {
        return dSTStart;
    }

    public void setdSTStart(DSTimeBean dSTStart) {
        this.dSTStart = dSTStart;
    }

    public DSTimeBean getdSTEnd() {
        return dSTEnd;
    }

    public void setdSTEnd(DSTimeBean dSTEnd) {
        this.dSTEnd = dSTEnd;
    }
}

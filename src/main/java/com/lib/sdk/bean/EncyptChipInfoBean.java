/*
 * Holds the vendor id from the encryption chip reply, read from the JSON key oEMID.
 */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 加密芯片信息: the "EncyptChipInfo" reply.
 */
public class EncyptChipInfoBean {
    /** 厂商ID */
    @JSONField(name = "oEMID")
    private int oEMID;

    public int getoEMID() {
        return oEMID;
    }

    public void setoEMID(int oEMID) {
        this.oEMID = oEMID;
    }
}

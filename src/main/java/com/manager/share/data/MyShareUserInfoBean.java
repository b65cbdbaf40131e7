/*
 * Holds one share record made by this account, filled by fastjson. JSONField maps the JSON keys
 * id, uuid and ret to shareId, devId and shareState. The times and the state are boxed types, so a
 * missing key leaves them null rather than zero. sameDevUserCount is left out whenever the bean is
 * serialized.
 */
package com.manager.share.data;

import com.alibaba.fastjson.annotation.JSONField;

public class MyShareUserInfoBean {
    @JSONField(name = "id")
    private String shareId;
    @JSONField(name = "uuid")
    private String devId;
    private Long shareTime;
    private Long acceptTime;
    @JSONField(name = "ret")
    private Integer shareState;
    private String powers;
    private String account;
    /**
     * Left out of serialized output. It stays 0 unless setSameDevUserCount is called or the
     * incoming JSON carries this key.
     */
    @JSONField(serialize = false)
    private int sameDevUserCount;

    public Long getShareTime() {
        return shareTime;
    }

    public void setShareTime(Long shareTime) {
        this.shareTime = shareTime;
    }

    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Integer getShareState() {
        return shareState;
    }

    public void setShareState(Integer shareState) {
        this.shareState = shareState;
    }

    public String getPowers() {
        return powers;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getSameDevUserCount() {
        return sameDevUserCount;
    }

    public void setSameDevUserCount(int sameDevUserCount) {
        this.sameDevUserCount = sameDevUserCount;
    }

}

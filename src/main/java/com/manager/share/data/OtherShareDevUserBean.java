/*
 * Holds one device shared with this account by another user, filled by fastjson. JSONField maps
 * the keys id, uuid, type and ret to shareId, devId, devType and shareState. Fields declared as
 * Object accept whatever JSON type arrives. Two getters rebuild values that may be absent:
 * getPassword falls back to the encoded credentials in powers, and getDevName falls back to devId.
 * devName never takes part in serialization.
 */
package com.manager.share.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.manager.share.DevShareManager;

public class OtherShareDevUserBean {
    @JSONField(name = "id")
    private String shareId;
    @JSONField(name = "uuid")
    private String devId;
    private Object ip;
    private String port;
    private Object nickname;
    private Object username;
    private String password;
    /**
     * Read from the 'type' key and kept as Object, so a number and a string both deserialize
     * without a type error.
     */
    @JSONField(name = "type")
    private Object devType;
    private Object wxpms;
    private Object ext;
    private String cssInfo;
    private String dssInfo;
    private Object p2pInfo;
    private String pmsInfo;
    private String tpsInfo;
    private String rpsInfo;
    private String account;
    private String powers;
    @JSONField(name = "ret")
    private Integer shareState;
    /**
     * Set only through setDevName and never serialized. While it is unset, getDevName returns
     * devId instead.
     */
    @JSONField(serialize = false)
    private String devName;

    public Object getIp() {
        return ip;
    }

    public void setIp(Object ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Object getNickname() {
        return nickname;
    }

    public void setNickname(Object nickname) {
        this.nickname = nickname;
    }

    public Object getUsername() {
        return username;
    }

    public void setUsername(Object username) {
        this.username = username;
    }

    /**
     * When isStringNULL flags the stored password and powers holds text, parses powers as JSON,
     * takes the string under POWERS_DEV_INFO_KEY, decodes it with FunSDK.DecDevInfo and returns
     * the third comma-separated part. For example, 'x,y,z' gives 'z'. A missing key, a non-string
     * value, fewer than three parts or any exception falls back to the stored password.
     */
    public String getPassword() {
        if (StringUtils.isStringNULL(password) && powers != null && !StringUtils.isStringNULL(powers)) {
            try {
                JSONObject object = JSON.parseObject(powers);
                if (object != null && object.containsKey(DevShareManager.POWERS_DEV_INFO_KEY)) {
                    Object value = object.get(DevShareManager.POWERS_DEV_INFO_KEY);
                    if (value instanceof String) {
                        String devInfo = FunSDK.DecDevInfo((String) value);
                        if (devInfo != null) {
                            String[] strings = devInfo.split(",");
                            if (strings != null && strings.length > 2) {
                                return strings[2];
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Object getWxpms() {
        return wxpms;
    }

    public void setWxpms(Object wxpms) {
        this.wxpms = wxpms;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    public String getCss() {
        return cssInfo;
    }

    public void setCss(String cssInfo) {
        this.cssInfo = cssInfo;
    }

    public String getDss() {
        return dssInfo;
    }

    public void setDss(String dssInfo) {
        this.dssInfo = dssInfo;
    }

    public Object getP2P() {
        return p2pInfo;
    }

    public void setP2P(Object p2pInfo) {
        this.p2pInfo = p2pInfo;
    }

    public String getPms() {
        return pmsInfo;
    }

    public void setPms(String pmsInfo) {
        this.pmsInfo = pmsInfo;
    }

    public String getTps() {
        return tpsInfo;
    }

    public void setTps(String tpsInfo) {
        this.tpsInfo = tpsInfo;
    }

    public String getRps() {
        return rpsInfo;
    }

    public void setRps(String rpsInfo) {
        this.rpsInfo = rpsInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public Integer getShareState() {
        return shareState;
    }

    public void setShareState(Integer shareState) {
        this.shareState = shareState;
    }

    public Object getDevType() {
        return devType;
    }

    public void setDevType(Object devType) {
        this.devType = devType;
    }

    public String getPowers() {
        return powers;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    /**
     * Falls back to devId, so the device id stands in until a name is set. The annotation keeps
     * this getter out of serialized output.
     */
    @JSONField(serialize = false)
    public String getDevName(){
        if (devName == null) {
            return devId;
        }
        return devName;
    }

    @JSONField(serialize = false)
    public void setDevName(String devName){
        this.devName = devName;
    }
}

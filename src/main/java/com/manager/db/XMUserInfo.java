/*
 * Holds a user's profile and maps it to and from JSON with fastjson. Each field is tied to a JSON
 * key through @JSONField: id, username, mail, phone and company fill userId, userName, email,
 * phoneNo and company, and the nested authorizes object fills OtherInfo. sex has serialize =
 * false, so it is left out when the object is written to JSON.
 */
package com.manager.db;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @function 用户信息
 */
public class XMUserInfo {
    //用户id
    @JSONField(name="id")
    private String userId;
    //用户名
    @JSONField(name="username")
    private String userName;
    //邮箱号
    @JSONField(name="mail")
    private String email;
    //电话号码
    @JSONField(name="phone")
    private String phoneNo;
    //单位
    @JSONField(name="company")
    private String company;
    //性别
    @JSONField(serialize = false )
    private int sex;

    /**
     * Read from and written to the JSON key authorizes as a nested object holding the two flags of
     * OtherInfo.
     */
    @JSONField(name="authorizes")
    private OtherInfo otherInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public OtherInfo getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(OtherInfo otherInfo) {
        this.otherInfo = otherInfo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * A non-static inner class, so every instance needs an enclosing XMUserInfo. Both flags start
     * false until a setter changes them.
     */
    public class OtherInfo{
        private boolean wxpms = false;

        private boolean wxbind = false;

        public boolean isWxpms() {
            return wxpms;
        }

        public void setWxpms(boolean wxpms) {
            this.wxpms = wxpms;
        }

        public boolean isWxbind() {
            return wxbind;
        }

        public void setWxbind(boolean wxbind) {
            this.wxbind = wxbind;
        }
    }
}

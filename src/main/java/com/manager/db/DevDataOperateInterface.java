/*
 * Declares the stored session data: the login type and account credentials, the push type with its
 * init info, and a per-minute record timeline. The timeline is written one index at a time through
 * setHasRecordFile and read back whole as a map.
 */
package com.manager.db;

import com.lib.Mps.SMCInitInfo;

import java.util.TreeMap;

/**
 * 账号、推送和录像数据
 */
public interface DevDataOperateInterface {
    /** 登录类型: 5 微信, 7 Facebook, 其他为普通账号 */
    int getLoginType();

    void setLoginType(int loginType);

    void setLoginByAccount(boolean loginByAccount);

    String getAccountUserName();

    void setAccountUserName(String userName);

    String getAccountPassword();

    void setAccountPassword(String password);

    /** 推送类型 */
    int getPushType();

    void setPushType(int pushType);

    /** 推送初始化信息 */
    SMCInitInfo getSmcInitInfo();

    void setSmcInitInfo(SMCInitInfo smcInitInfo);

    /**
     * 录像时间轴: one entry per minute of the searched day, true when a record covers it.
     * Null until a search has filled it.
     */
    TreeMap<Integer, Boolean> getHasRecordFile();

    void setHasRecordFile(int index, boolean hasRecord);
}

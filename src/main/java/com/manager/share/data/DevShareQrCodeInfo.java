/*
 * Plain bean holding a device id, user id, password, device type and a long shareTimes value for a
 * device-share QR code. It also holds constants for the app download addresses and the URL key
 * used for the share information. The class has no logic beyond getters and setters.
 */
package com.manager.share.data;

/**
 * Device login information
 */
public class DevShareQrCodeInfo {
    public static final String APP_DOWNLOAD_WEB_URL = "https://d.app-download.example";
    public static final String APP_DOWNLOAD_URL = "https://d.app-download.example/app?";
    /**
     * Name of the URL key, shareInfo, declared next to the download addresses.
     */
    public static final String URL_KEY_SHARE_INFO = "shareInfo";
    private String devId;
    private String userId;
    private String pwd;
    private int devType;
    private long shareTimes;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public long getShareTimes() {
        return shareTimes;
    }

    public void setShareTimes(long shareTimes) {
        this.shareTimes = shareTimes;
    }


}

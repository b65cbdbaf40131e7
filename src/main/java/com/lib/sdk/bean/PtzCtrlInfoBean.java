/*
 * Carries the parameters of one pan/tilt command for a device channel: which command, start or
 * stop, speed and a seq value. It has only plain getters and setters.
 */
package com.lib.sdk.bean;

/**
 * 云台控制参数
 */
public class PtzCtrlInfoBean {
    /**
     * The device id and channel number together select which camera the command is meant for.
     */
    private String devId;
    private int chnId;
    /** 云台命令 */
    private int ptzCommandId;
    /** true: 停止, false: 开始 */
    private boolean stop;
    private int speed;
    private int seq;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getChnId() {
        return chnId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public int getPtzCommandId() {
        return ptzCommandId;
    }

    public void setPtzCommandId(int ptzCommandId) {
        this.ptzCommandId = ptzCommandId;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}

/*
 * Holds a view's presenter state: the manager built by the subclass's getManager during
 * construction, the device id, a channel id starting at 0, and the lifecycle stage the view
 * reports.
 */
package com.xm.activity.base;

import com.manager.base.BaseManager;

public abstract class XMBasePresenter<T extends BaseManager> {

    protected T manager;

    private String devId;

    private int chnId = 0;

    protected LIFE_CYCLE lifeCycle;

    public enum LIFE_CYCLE{
        CREATE,
        START,
        STOP,
        DESTROY
    }

    public XMBasePresenter(){
        manager = getManager();
    }

    protected abstract T getManager();

    public void setLifeCycle(LIFE_CYCLE lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public LIFE_CYCLE getLifeCycle() {
        return lifeCycle;
    }

    /**
     * True only for STOP or DESTROY; before any setLifeCycle call lifeCycle is null, which counts
     * as listening.
     */
    public boolean isNotListener(){
        if(lifeCycle == LIFE_CYCLE.STOP || lifeCycle == LIFE_CYCLE.DESTROY){
            return true;
        }
        return false;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    public int getChnId() {
        return chnId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }
}

/*
 * Serves the device list page through the shared XMAccountManager: it reads the account's device
 * IDs and asks the server to refresh their state. Per-device updates are ignored, and the view
 * gets one callback when all of them have finished, which the fragment uses to close its loading
 * dialog and redraw.
 */
package com.xm.activity.main.devlist.presenter;

import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.xm.activity.base.XMBasePresenter;
import com.xm.activity.main.devlist.contract.XMDeviceListContract;

import java.util.List;

//设备列表Presenter
public class DevListPresenter extends XMBasePresenter<XMAccountManager> implements XMDeviceListContract.IXMDeviceListPresenter {
    private XMDeviceListContract.IXMDeviceListView view;

    public DevListPresenter(XMDeviceListContract.IXMDeviceListView view) {
        this.view = view;
    }

    @Override
    protected XMAccountManager getManager() {
        // Gives XMBasePresenter the process-wide account manager, which backs the inherited
        // manager field used below.
        return XMAccountManager.getInstance();
    }

    @Override
    public List<String> getDevList() {
        // Returns the list the manager hands back, which the adapter then keeps as its data.
        return manager.getDevList();
    }

    @Override
    public void updateDevState() {
        // Asks for the state of every ID in the current device list; when that is done,
        // onUpdateCompleted tells the view.
        manager.updateAllDevStateFromServer(manager.getDevList(), new BaseAccountManager.OnDevStateListener() {
            @Override
            public void onUpdateDevState(String devId) {

            }

            @Override
            public void onUpdateCompleted() {
                view.onUpdateDevStateResult();
            }
        });
    }
}

/*
 * Supplies the device-ID list taken from the XMAccountManager singleton and asks that manager to
 * refresh every device's state from the server. Only the completion callback reaches the view.
 * init reads manager with !!, so manager must already be set when the constructor body runs.
 */
package com.xm.kotlin.main.devlist.presenter

import com.manager.account.BaseAccountManager
import com.manager.account.XMAccountManager
import com.xm.kotlin.base.XMBasePresenter
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract

class XMDeviceListPresenter(ixmDeviceListView:XMDeviceListContract.IXMDeviceListView):
        XMBasePresenter<XMAccountManager>(),XMDeviceListContract.IXMDeviceListPresenter {

    private val devList: MutableList<String>
    private val listView: XMDeviceListContract.IXMDeviceListView?



    override fun getDevList(): MutableList<String> {
        return devList
    }

    fun getIxmDeviceListView():XMDeviceListContract.IXMDeviceListView? {
        return listView
    }

    /**
     * Per-device updates are ignored here, and the view rebinds the whole list once all are done.
     */
    override fun updateDevState(){

        //从服务器更新所有设备的状态
        manager!!.updateAllDevStateFromServer(getDevList(),object:BaseAccountManager.OnDevStateListener{
            override fun onUpdateDevState(devId: String) {

            }

            override fun onUpdateCompleted() {
                getIxmDeviceListView()!!.onUpdateDevStateResult()
            }

        })

    }

    override fun createManager(): XMAccountManager {

        return XMAccountManager.getInstance()
    }

    init {
        // This keeps the manager's own list, so the fragment's adapter sees the same list.
        devList = manager!!.devList
        listView = ixmDeviceListView
    }


}

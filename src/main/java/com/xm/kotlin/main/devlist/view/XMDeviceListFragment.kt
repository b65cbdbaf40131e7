/*
 * Hosts the device list screen as the view side of the device-list contract. onCreateView inflates
 * the layout and stores it as the root. It then finds the RecyclerView and calls initData, in that
 * order, because each step dereferences what the one before it set. initData binds the presenter's
 * list, shows a loading dialog and starts the state refresh. When the refresh completes,
 * onUpdateDevStateResult hides the dialog and rebinds the rows. Tapping a row stores its device ID
 * on the presenter and opens XMDevAbilityActivity.
 */
package com.xm.kotlin.main.devlist.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xm.kotlin.base.XMBaseFragment
import com.xm.kotlin.device.devset.ability.view.XMDevAbilityActivity
import com.xm.kotlin.main.devlist.adapter.XMDeviceListAdapter
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract
import com.xm.kotlin.main.devlist.presenter.XMDeviceListPresenter

import demo.xm.com.libxmfunsdk.R

class XMDeviceListFragment: XMBaseFragment<XMDeviceListPresenter>(),XMDeviceListContract.IXMDeviceListView {
    private var recyclerView: RecyclerView? = null
    private var adapter: XMDeviceListAdapter? = null

    private fun findRecyclerView() {
        recyclerView = rootLayout!!.findViewById<RecyclerView>(R.id.rv_dev_list)
    }

    private fun initData(){
        adapter = XMDeviceListAdapter(this)
        //设置布局管理器
        recyclerView!!.layoutManager =  LinearLayoutManager(context)
        //设置适配器
        recyclerView!!.adapter =  adapter
        // The adapter shares the presenter's list, so after a refresh a plain notifyDataSetChanged
        // is enough.
        adapter!!.setData(presenter!!.getDevList())
        // The dialog stays up until onUpdateDevStateResult hides it.
        showLoadingDlg()
        presenter!!.updateDevState()
    }



    override fun onDevItemClick(view: View, devId: String, position: Int){
        presenter!!.setDevId(devId)
        turnToActivity(XMDevAbilityActivity::class.java)
    }

    override fun onUpdateDevStateResult(){
        hideLoadingDlg()
        adapter!!.notifyDataSetChanged()
    }

    override fun createPresenter(): XMDeviceListPresenter {
        return XMDeviceListPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The inflated layout reaches the base class only through setRootLayout, and the view
        // returned comes from super.onCreateView.
        val layout = inflater.inflate(R.layout.xm_fragment_dev_list,null )
        setRootLayout(layout)
        findRecyclerView()
        initData()
        return super.onCreateView(
            inflater, container, savedInstanceState
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

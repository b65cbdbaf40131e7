/*
 * Shows a list of device ID strings as RecyclerView rows, looking up each ID in DevDataCenter to
 * fill in the name, the ID and the online-state text. setData keeps the caller's list itself and
 * rebinds every row. It must run before the RecyclerView lays out rows, because getItemCount and
 * binding dereference the list with !!. A click turns the holder's current position back into an
 * ID and passes it to the view contract's onDevItemClick.
 */
package com.xm.kotlin.main.devlist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.manager.db.DevDataCenter
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract
import com.xm.ui.widget.ListSelectItem

import demo.xm.com.libxmfunsdk.R

class XMDeviceListAdapter(ixmDeviceListView: XMDeviceListContract.IXMDeviceListView):RecyclerView.Adapter<XMDeviceListAdapter.ViewHolder>(){


    //设备列表数据源
    private var devList: MutableList<String>? = null

    private val listView = ixmDeviceListView

    override fun getItemCount(): Int {
        return devList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val devId = devList!![position]
        val info = DevDataCenter.getInstance().getDevInfo(devId)

        // When DevDataCenter has no info for this ID, the row's texts are left as they were.
        if (info != null) {
            holder.lsiDevInfo.setTitle(info.getDevName())
            holder.lsiDevInfo.setTip(info.getDevId())
            holder.lsiDevInfo.setRightText("在线状态:" + info.getDevState())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.xm_adapter_dev_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * The list is not copied, so later changes to it appear after another notifyDataSetChanged.
     */
    fun setData(devList: MutableList<String>) {
        this.devList = devList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var lsiDevInfo: ListSelectItem<*, *>
        init {

            lsiDevInfo = itemView.findViewById(R.id.lsi_dev_info)

            // adapterPosition is read at click time rather than bind time, so the ID matches where
            // the row sits now.
            lsiDevInfo.setOnClickListener { view ->
                //获取当前设备ID
                val devId = devList!![adapterPosition]
                listView.onDevItemClick(view,devId,adapterPosition) }
        }



    }
}

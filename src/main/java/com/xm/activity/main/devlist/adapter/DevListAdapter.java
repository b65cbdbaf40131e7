/*
 * Shows the device IDs of the current account as a list and passes row taps to the list page's
 * view contract. The fragment hands a list to setData, and each bind looks the ID up in
 * DevDataCenter to fill the row with name, ID and online state. Clicks read the ID from the same
 * list, so both setData and binding depend on that list staying in step with the adapter.
 */
package com.xm.activity.main.devlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.xm.activity.main.devlist.contract.XMDeviceListContract;
import com.xm.ui.widget.ListSelectItem;

import demo.xm.com.libxmfunsdk.R;

import java.util.List;

//设备列表adapter
public class DevListAdapter extends RecyclerView.Adapter<DevListAdapter.DevViewHolder> {
    /**
     * Holds one row's ListSelectItem and sets up its click handler once, when the holder is
     * created.
     */
    class DevViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem lsiDevInfo;
        public DevViewHolder(@NonNull View itemView) {
            super(itemView);
            lsiDevInfo = itemView.findViewById(R.id.lsi_dev_info);
            lsiDevInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens rather than at bind time, so the
                    // ID matches the row's current place in the adapter.
                    String devId = devIds.get(getAdapterPosition());
                    listener.onDevItemClick(v,devId,getAdapterPosition());
                }
            });
        }
    }
    private XMDeviceListContract.IXMDeviceListView listener;
    /**
     * This is the caller's list itself, so changes the caller makes to it show up on the next bind
     * or notify.
     */
    private List<String> devIds;
    public DevListAdapter(XMDeviceListContract.IXMDeviceListView listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DevViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xm_adapter_dev_list, parent, false);
        return new DevViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DevViewHolder holder, int position) {
        String devId = devIds.get(position);
        XMDevInfo devInfo;
        // If DevDataCenter has no record for this ID, nothing is set, and a recycled row keeps the
        // text from its last bind.
        if ((devInfo = DevDataCenter.getInstance().getDevInfo(devId)) != null) {
            holder.lsiDevInfo.setTitle(devInfo.getDevName());
            holder.lsiDevInfo.setTip(devInfo.getDevId());
            holder.lsiDevInfo.setRightText("在线状态:"+devInfo.getDevState());
        }

    }

    @Override
    public int getItemCount() {
        // Counts zero rows until setData has been called, so the empty RecyclerView needs no
        // special handling.
        return devIds == null ?0:devIds.size();
    }

    /**
     * Replaces the whole list and redraws every row, since no finer change events are sent.
     */
    public  void setData(List<String> devIds){
        this.devIds = devIds;
        notifyDataSetChanged();
    }

}

/*
 * Device list screen. When the view is created it inflates the layout, fills a RecyclerView with
 * the presenter's device IDs, then shows a loading dialog while device states come from the
 * server. The completion callback closes the dialog and redraws the rows with the new state, and
 * tapping a row stores the chosen ID in the presenter before opening the monitor screen.
 */
package com.xm.activity.main.devlist.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xm.activity.base.XMBaseFragment;
import com.xm.activity.device.monitor.view.XMMonitorActivity;
import com.xm.activity.main.devlist.adapter.DevListAdapter;
import com.xm.activity.main.devlist.contract.XMDeviceListContract;
import com.xm.activity.main.devlist.presenter.DevListPresenter;

import demo.xm.com.libxmfunsdk.R;

public class XMDeviceListFragment extends XMBaseFragment<DevListPresenter> implements XMDeviceListContract.IXMDeviceListView {
    private RecyclerView recyclerView;
    private DevListAdapter adapter;
    private void initViews(){
        // Relies on rootLayout having been inflated in onCreateView first; otherwise there is
        // nothing to search.
        recyclerView = rootLayout.findViewById(R.id.rv_dev_list);
    }


    /**
     * Must run after initViews, because it uses recyclerView; each call builds a new adapter that
     * reports to this fragment.
     */
    private void loadDevList(){
        adapter = new DevListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Rows first show whatever state the local data already holds; the refresh below updates
        // them later.
        adapter.setData(presenter.getDevList());
        //更新设备状态
        showLoadingDlg();
        // The loading dialog shown above stays open until onUpdateDevStateResult hides it.
        presenter.updateDevState();

    }

    @Override
    public DevListPresenter getPresenter() {
        return new DevListPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //setContentView(R.layout.xm_fragment_dev_list)的实现
        rootLayout = inflater.inflate(R.layout.xm_fragment_dev_list,null);

        initViews();

        loadDevList();


        // The layout is already held in rootLayout before the base class's onCreateView is called.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onUpdateDevStateResult() {
        hideLoadingDlg();
        // The adapter still holds the same ID list, so a full redraw is enough to show the
        // refreshed states.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDevItemClick(View v, String devId,int position) {
        // Stores the tapped ID in the presenter before the monitor activity opens.
        presenter.setDevId(devId);
        turnToActivity(XMMonitorActivity.class);
    }
}

package com.xm.ui.widget.adapter;

import android.view.View;

/**
 * XListAdapter 每行显示(绑定数据)时的回调
 */
public interface IXListOnShow {
    /**
     * @param adapter  列表适配器
     * @param row      当前行视图
     * @param position 行索引
     * @param rowData  该行的数据
     */
    void OnShow(XListAdapter adapter, View row, int position, Object rowData);
}

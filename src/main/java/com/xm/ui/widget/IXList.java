package com.xm.ui.widget;

import android.view.View;

import com.xm.ui.widget.adapter.XListAdapter;

/**
 * XListAdapter 的数据源操作者：列表某一行中的控件被点击时回调
 */
public interface IXList {
    /**
     * @param adapter  被点击的列表适配器
     * @param view     被点击的控件
     * @param position 行索引
     * @param rowData  该行的数据(AddItem/InsertItem 时传入的对象)
     */
    void OnClickedItem(XListAdapter adapter, View view, int position, Object rowData);
}

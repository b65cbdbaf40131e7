/*
 * Backs a ListView with a list of row maps, each keyed by view ID, and the constructor attaches
 * the adapter to that list. Rows are added with InsertItem or AddItem, and a row's own data object
 * is stored under the layout resource ID as its map key. getView inflates or reuses a row view and
 * binds String and image-resource values from the row map into the matching views. It then calls
 * the show listener. Clicks on a row or its buttons go through ItemHolder to the operator, along
 * with the row's position and data object.
 */
package com.xm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.ui.base.APP;
import com.xm.ui.widget.IXList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * XListView Adapter
 */
public class XListAdapter extends BaseAdapter {

	/**
	 * Codes for the viewType array: bindViews fills TextViews for 0 and ImageViews for 1, and
	 * leaves entries with code 2 unbound.
	 */
	public final static int ITEM_TEXT_VIEW = 0;
	public final static int ITEM_IMAGE_VIEW = 1;
	public final static int ITEM_LAYOUT_VIEW = 2;

	ListView listView;
	// 列表中的所有元素的属性映射
	private List<Map<Integer, Object>> items = new ArrayList<Map<Integer, Object>>();
	private LayoutInflater mInflater;
	IXList operator; // 数据源操作者
	/**
	 * Also used as the key under which each row map keeps its data object, next to the view-ID
	 * keys.
	 */
	int itemLayoutId; // 列表中的某一子元素布局文件ID
	int[] itemId; // 列表中某一子元素布局文件中的某一个元素ID;注意,下同!!!
	int[] itemType; // 列表中某一子元素布局文件中的某一个元素类型,即对应于itemId数组中ID元素的类型
	IXListOnShow onShowListener = null;

	/**
	 * Holds the holder of the row that getView handled last; each row keeps its own holder in its
	 * view tag.
	 */
	ItemHolder holder = null;

	/**
	 * 
	 * @param context
	 *            上下文环境
	 * @param oper
	 *            数据源操作者
	 * @param view
	 *            ListView列表视图
	 * @param itemLayoutRes
	 *            ListView列表中的某一子元素布局等同于平常使用的布局文件
	 * @param viewType
	 *            列表中某一子元素布局文件中的某一个元素类型,即对应于viewId数组中ID元素的类型.详见
	 *            ITEM_XXX常量值,可参见定义
	 * @param viewIds
	 *            列表中某一子元素布局文件中的元素ID
	 */
	public XListAdapter(Context context, IXList oper, View view,
			int itemLayoutRes, int[] viewType, int[] viewIds) {
		mInflater = LayoutInflater.from(context);
		listView = (ListView) view;

		operator = oper;
		itemLayoutId = itemLayoutRes;
		// Both arrays are copied to viewType's length, so later changes to the caller's arrays do
		// not affect binding, and viewIds must be at least that long or arraycopy throws.
		itemType = new int[viewType.length];
		System.arraycopy(viewType, 0, itemType, 0, viewType.length);
		itemId = new int[viewType.length];
		System.arraycopy(viewIds, 0, itemId, 0, viewType.length);
		listView.setAdapter(this);
	}

	public ListView GetView() {
		return listView;
	}

	public void Clear() {
		items.clear();
	}

	/**
	 * 以viewId为键、pData为值新建一项，插入到NId位置(NId小于0时追加到末尾)，subitem非空时作为该项的数据
	 */
	public void InsertItem(int viewId, Object pData, int NId, Object subitem) {
		// For example, NId 0 puts the new row first and NId -1 appends it; an NId greater than the
		// row count makes List.add throw.
		Map<Integer, Object> item = new HashMap<Integer, Object>();
		item.put(viewId, pData);

		if (NId >= 0) {
			items.add(NId, item);
		} else {
			items.add(item);
		}

		// The map is already in the list, so adding the data object now still shows up in that
		// row.
		if (subitem != null) {
			item.put(itemLayoutId, subitem);
		}
	}

	public void AddItem(Map<Integer, Object> item, Object objItem) {
		// Changes the caller's map by adding the data object under the layout ID key, then stores
		// that same map.
		item.put(itemLayoutId, objItem);
		items.add(item);
	}

	public void AddItem(Map<Integer, Object> item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Map<Integer, Object> getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	/**
	 * Linear search that compares each row's data object with equals; the first match is returned
	 * and rows without data never match.
	 */
	public Map<Integer, Object> GetItemByObj(Object obj) {
		for (Map<Integer, Object> item : items) {
			Object val = item.get(itemLayoutId);
			if (val != null && val.equals(obj))
				return item;
		}
		return null;
	}

	public Object getMapItem(int rowIX, Integer BttnNId) {
		if (rowIX >= 0 && rowIX < items.size()) {
			Map<Integer, Object> v = items.get(rowIX);
			return v.get(BttnNId);
		}
		return null;
	}

	public Object getItemData(int rowIX) {
		if (rowIX >= 0 && rowIX < items.size()) {
			Map<Integer, Object> v = items.get(rowIX);
			return v.get(itemLayoutId);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void SetOnShowListener(IXListOnShow listener) {
		onShowListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A freshly inflated row gets a new holder that wires its click listeners once, and
			// the tag lets a recycled view reuse that holder.
			convertView = mInflater.inflate(itemLayoutId, null);
			holder = new ItemHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Rebinding on every call updates the holder's position, so a recycled row reports clicks
		// for the row it now shows.
		holder.bindViews(convertView, position);
		// 显示时回调
		if (onShowListener != null) {
			// Called after binding, so the listener sees and can change the filled views.
			onShowListener.OnShow(this, convertView, position,
					getItemData(position));
		}
		return convertView;
	}

	class ItemHolder implements View.OnClickListener {
		int position = 0;

		/**
		 * 　　
		 * 
		 * @param convertView
		 *            当前控件行视图
		 * @param pos
		 *            当前选择行索引
		 */
		ItemHolder(View convertView, int pos) {
			position = pos;
			if (convertView instanceof ViewGroup)
				APP.ListenAllBtns((ViewGroup) convertView, this);
			else {
				int n = itemType.length;
				for (int i = 0; i < n; i++) {
					View v = convertView.findViewById(itemId[i]);
					v.setOnClickListener(this);
				}
			}
			convertView.setOnClickListener(this);
		}

		/**
		 * 　　
		 * 
		 * @param convertView
		 *            当前控件行视图
		 * @param pos
		 *            当前选择行索引
		 */
		void bindViews(View convertView, int pos) {
			position = pos;
			int n = itemType.length;
			for (int i = 0; i < n; i++) {
				switch (itemType[i]) {
				case ITEM_TEXT_VIEW: {
					TextView v = (TextView) convertView.findViewById(itemId[i]);
					// A value under a text-view ID must be a String or the cast throws; null
					// leaves the view's earlier text in place.
					String txt = (String) items.get(pos).get(itemId[i]);
					if (txt != null)
						v.setText(txt);
					break;
				}
				case ITEM_IMAGE_VIEW: {
					ImageView v = (ImageView) convertView
							.findViewById(itemId[i]);
					Integer nId = (Integer) items.get(pos).get(itemId[i]);
					// Null or 0 skips the call, so the view keeps its previous image.
					if (nId != null && nId != 0)
						v.setImageResource(nId);
					break;
				}
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Uses the position that bindViews set last; the data object passed on is null for
			// rows that have none.
			operator.OnClickedItem(XListAdapter.this, v, position,
					items.get(position).get(itemLayoutId));
		}
	}
}

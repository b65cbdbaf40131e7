/*
 * A generic RelativeLayout that shows a vertical list in its inflated RecyclerView, built from
 * parallel key and value arrays, and reports the chosen entry. The adapter is created on the first
 * initData call and reused after that. Item clicks go through a relay that reads the listener
 * field when the click happens, so the listener may be set before or after initData. Until
 * initData has run, setValue does nothing and the getters return null or "".
 */
package com.xm.ui.widget.listselectitem.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xm.ui.widget.listselectitem.extra.adapter.ExtraSpinnerAdapter;
import com.xm.ui.widget.listselectitem.extra.data.ItemData;

import demo.xm.com.libxmfunsdk.R;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ExtraSpinner<T> extends RelativeLayout {
    private RecyclerView recyclerView;
    private ExtraSpinnerAdapter<T> adapter;
    private ExtraSpinnerAdapter.OnExtraSpinnerItemListener listener;

    public ExtraSpinner(Context context) {
        this(context, null);
    }

    public ExtraSpinner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtraSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_extraspinner, this, true);
        recyclerView = view.findViewById(R.id.rv_extraspinner);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Each keys[i] is paired with values[i]; for example keys {"A","B"} with values {1,2} gives
     * items A→1 and B→2. Mismatched lengths throw before anything changes, and a repeated call
     * replaces the list in the existing adapter.
     */
    public void initData(@NonNull String[] keys, @NonNull T[] values) {
        if (keys.length != values.length) {
            throw new RuntimeException("initData error: the length of keys is not same as the length of values");
        }

        List<ItemData<T>> itemDataList = new ArrayList<>();

        for (int i = 0; i < keys.length; i++) {
            itemDataList.add(new ItemData<T>(keys[i], values[i]));
        }

        // The adapter is built and attached only once, so later calls just swap its data and do
        // not attach it again.
        if (adapter == null) {
            adapter = new ExtraSpinnerAdapter<T>();
            adapter.setOnExtraSpinnerItemListener(new ExtraSpinnerAdapter.OnExtraSpinnerItemListener() {
                @Override
                public void onItemClick(int position, String key, Object value) {
                    // Clicks are dropped while no listener is set.
                    if (listener != null) {
                        listener.onItemClick(position, key, value);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        adapter.setData(itemDataList);

    }

    /**
     * Before initData there is no adapter, so the value is silently ignored.
     */
    public void setValue(T value) {
        if (adapter != null) {
            adapter.setSeletedValue(value);
        }
    }

    public void setOnExtraSpinnerItemListener(ExtraSpinnerAdapter.OnExtraSpinnerItemListener listener) {
        this.listener = listener;
    }


    /**
     * Returns null until initData has created the adapter.
     */
    public T getSelectedValue() {
        if (adapter != null) {
            return adapter.getSelectedValue();
        }

        return null;
    }


    /**
     * Returns an empty string rather than null before initData.
     */
    public String getSelectedName() {
        if (adapter != null) {
            return adapter.getSelectedName();
        }

        return "";
    }

}

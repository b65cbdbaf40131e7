/*
 * RecyclerView adapter that shows key/value items as ListSelectItem rows, titled by key. It marks
 * one row as selected and passes clicks to a listener. selectedPosition is shared by the click
 * handler, binding and the getters; clicks and setSeletedValue change it.
 */
package com.xm.ui.widget.listselectitem.extra.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xm.ui.widget.ListSelectItem;
import com.xm.ui.widget.listselectitem.extra.data.ItemData;

import demo.xm.com.libxmfunsdk.R;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * @function: extraspinnerAdapter
 */
public class ExtraSpinnerAdapter<T> extends RecyclerView.Adapter<ExtraSpinnerAdapter.ExtraSpinnerViewHolder> {
    private List<ItemData<T>> items;
    private OnExtraSpinnerItemListener listener;
    /**
     * Starts at 0, so the first row shows as selected, and setData does not reset it.
     */
    private int selectedPosition;

    class ExtraSpinnerViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem listItem;

        public ExtraSpinnerViewHolder(@NonNull View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.lsi_extra_spinnet);
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the clicked row, then rebinds every row so the old mark clears and
                    // the new one appears.
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    ItemData<T> selectedObject = items.get(selectedPosition);
                    // Null items, or a missing listener, still update the selection but produce no
                    // callback.
                    if (selectedObject != null&&listener != null) {
                        listener.onItemClick(selectedPosition, selectedObject.getKey(),selectedObject.getValue());
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public ExtraSpinnerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so layout attributes on the item layout's root view are not
        // applied.
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_extraspinner, null, false);
        return new ExtraSpinnerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ExtraSpinnerAdapter.ExtraSpinnerViewHolder extraSpinnerViewHolder, int position) {
        ItemData<T> object = items.get(position);
        if (object != null) {
            extraSpinnerViewHolder.listItem.setTitle(object.getKey());
        }
        // Right image 1 marks the selected row and 0 marks the others.
        if (selectedPosition == position) {
            extraSpinnerViewHolder.listItem.setRightImage(1);
        } else {
            extraSpinnerViewHolder.listItem.setRightImage(0);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List<ItemData<T>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Selects the first item whose value equals the argument; with no match, null input or no
     * data, the selection stays as it was. No redraw is requested, so rows already shown keep
     * their old mark until they are rebound.
     */
    public void setSeletedValue(T selectedValue) {
        if (items != null && selectedValue != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData<T> object= items.get(i);
                if (object != null && selectedValue.equals(object.getValue())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
    }

    public T getSelectedValue() {
        if (items != null && selectedPosition < items.size()) {
            ItemData<T> object = items.get(selectedPosition);
            if (object != null) {
                return object.getValue();
            }
        }
        return null;
    }

    public String getSelectedName() {
        // Returns "" instead of null when there is no data or the selected item is null.
        if (items != null && selectedPosition < items.size()) {
            ItemData<T> object = items.get(selectedPosition);
            if (object != null) {
                return object.getKey();
            }
        }
        return "";
    }

    public void setOnExtraSpinnerItemListener(OnExtraSpinnerItemListener listener) {
        this.listener = listener;
    }

    /**
     * This T is separate from the adapter's T, and the listener field uses the raw type, so values
     * reach it unchecked.
     */
    public interface OnExtraSpinnerItemListener<T> {
        void onItemClick(int position, String key, T value);
    }
}

/*
 * Binds a list of strings to rows of a RecyclerView, one text view per row. Taps on a row's text
 * are reported through an AdapterView item-click listener. setData keeps the list by reference,
 * and getItemCount treats a null list as empty.
 */
package com.xm.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import demo.xm.com.libxmfunsdk.R;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> {
    private List<String> items;
    private AdapterView.OnItemClickListener listener;

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dlg_item_list, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.contentText.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List<String> items) {
        // Only the reference is stored. Later changes to the same list show when rows are next
        // bound.
        this.items = items;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // There is no AdapterView here, so the parent is null and the id is 0. The
                        // position is the row's current adapter position at the time of the tap.
                        listener.onItemClick(null,contentText,getAdapterPosition(),0);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}

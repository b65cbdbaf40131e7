/*
 * Shows a title-less dialog fragment listing two options whose labels come from FunSDK.TS, marking
 * the option that matches the current selection with a highlight color and a checked icon. Tapping
 * a row stores its text as the selection and redraws the list. The sure button passes that
 * selection to the registered listener and closes, while cancel closes without reporting.
 * setCurSelectedOption can preset the selection before or after the list exists.
 */
package com.xm.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;

import demo.xm.com.libxmfunsdk.R;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;

/**
 * 单项选择框
 */
public class SingleSelectionDlg extends DialogFragment implements View.OnClickListener {

    /**
     * Null until a row is tapped or setCurSelectedOption is called; in that state sure reports
     * null.
     */
    private String selectedOption;

    private View layoutView;
    private ListView optionList;
    private OptionAdapter adapter;

    private void initOptions() {
        ArrayList<String> options = new ArrayList<String>();
        options.add(FunSDK.TS("every_day"));
        options.add(FunSDK.TS("Only"));

        // The adapter reads selectedOption on each getView, so a preset made before onCreateView
        // is applied when the list is first drawn.
        adapter = new OptionAdapter(getActivity(), options);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = ((String)adapter.getItem(position));
                // Redraws every visible row so the previous choice loses its check and the new one
                // gains it.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run here, before the fragment builds its dialog, for the style and the no-title
        // flag to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.dlg_single_selection, container, false);

        optionList = (ListView) layoutView.findViewById(R.id.option_lv);

        // init buttons
        layoutView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        layoutView.findViewById(R.id.tv_sure).setOnClickListener(this);

        // init options
        initOptions();
        return layoutView;
    }

    public void setCurSelectedOption(String opt) {
        this.selectedOption = opt;
        // adapter is null before onCreateView, so the value is only stored and shows once the list
        // is built.
        if (null != adapter)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sure) {
            if (selectionListener != null) {
                // The listener is called before dismiss and receives whatever was last stored,
                // even a value that matches no row.
                selectionListener.onOptionSelected(selectedOption);
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> items;

        public OptionAdapter(Context context, ArrayList<String> objects) {
            inflater = LayoutInflater.from(context);
            items = objects;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same ID, 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_single_selection, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Looked up on every call, including for reused rows, so the holder saves no lookups;
            // it only carries the views for this call.
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.label = (TextView) convertView.findViewById(R.id.tv_right);

            String option = (String) getItem(position);
            holder.label.setText(option);

            // A row is highlighted when StringUtils.contrast matches its text with selectedOption;
            // every other row gets the normal color and unchecked icon, which also resets recycled
            // rows.
            if (StringUtils.contrast(option, selectedOption)) {
                holder.label.setTextColor(getResources().getColor(R.color.theme_color));
                holder.icon.setImageResource(R.drawable.ic_check_sel);
            } else {
                holder.label.setTextColor(getResources().getColor(R.color.default_normal_text_color));
                holder.icon.setImageResource(R.drawable.ic_check_nor);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }

    //监听接口
    public interface OnSingleSelectionListener {
        void onOptionSelected(String opt);
    }

    private SingleSelectionDlg.OnSingleSelectionListener selectionListener;

    public void setOnSingleSelectionListener(SingleSelectionDlg.OnSingleSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}

/*
 * Shows a single-choice list of OptionItem values in a centered dialog two-thirds of the screen
 * wide. Title calls made before onCreate are stored, and setupContent applies them once the layout
 * exists, with a text title taking precedence over a resource id. Tapping a row reports that item
 * to the OnSelectListener and then dismisses the dialog. The row whose key matches the item passed
 * to setSelected is drawn as selected. Nothing refreshes the list afterwards, so setSelected
 * should be called before the rows are rendered.
 */
package com.belvilor.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.UiUtils;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

public class SelectDialog<T extends OptionItem> extends AlertDialog {

    private List<T> items;

    private CharSequence title;
    /**
     * Zero means no pending resource title, which is the value setupContent checks.
     */
    private int titleResId;
    private OnSelectListener<T> listener;
    /**
     * The marked row is matched by key, not by reference, so a copy with an equal key also shows
     * as selected.
     */
    private T selected;

    public SelectDialog(Context context, List<T> items) {
        super(context, R.style.Dialog_Custom);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
        setupList();
    }

    @Override
    public void setTitle(int titleId) {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        if (title != null) {
            title.setText(titleId);
        }
        else {
            // Before the layout exists there is no title view, so the id is kept for setupContent.
            this.titleResId = titleId;
        }
    }

    private void setupList() {
        ListView lv = (ListView) findViewById(R.id.lv_list);
        lv.setAdapter(new ItemAdapter());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against positions outside items; the dialog still closes even when no
                // valid item was tapped.
                if (position >= 0 && position < items.size()) {
                    T item = items.get(position);
                    if (listener != null) {
                        listener.onSelect(item);
                    }
                }
                dismiss();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener<T> listener) {
        this.listener = listener;
    }

    public void setSelected(T item) {
        this.selected = item;
    }

    private void setupContent() {
        setContentView(R.layout.dialog_select);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        View contentLayout = findViewById(R.id.dialog_content_layout);
        ViewGroup.LayoutParams contentParam = contentLayout.getLayoutParams();
        // E.g. 1080 px * 0.67 = 723.6, truncated to 723 px.
        contentParam.width = (int) (UiUtils.getScreenWidth() * 0.67f);
        contentLayout.setLayoutParams(contentParam);

        // The text title wins when both were set before creation.
        if (title != null) {
            setTitle(title);
        }
        else if (titleResId != 0) {
            setTitle(titleResId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        else {
            this.title = title;
        }
    }

    public interface OnSelectListener<T> {

        void onSelect(T item);
    }

    private class ItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ItemAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public T getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are just positions, e.g. row 2 has id 2.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_select_item, viewGroup, false);
            }

            OptionItem item = getItem(position);
            ImageView select = (ImageView) convertView.findViewById(R.id.tv_select);
            TextView text = (TextView) convertView.findViewById(R.id.tv_text);

            text.setText(item.getValue());
            boolean isSelected = selected != null && StringUtils.isEqual(item.getKey(), selected.getKey());
            // Both views are set on every call, true or false, so a recycled row never keeps
            // another item's highlight.
            text.setSelected(isSelected);
            select.setSelected(isSelected);

            return convertView;
        }
    }
}

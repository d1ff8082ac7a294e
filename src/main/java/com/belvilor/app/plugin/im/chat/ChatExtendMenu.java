/*
 * Grid panel of icon-and-title cells, four per row, that calls a per-item listener with the item's
 * action number when a cell is tapped. registerMenuItem appends to two parallel lists, items and
 * listeners, so one position indexes both. The adapter builds each cell from items, and the grid's
 * click handler looks up both lists by position.
 */
package com.belvilor.app.plugin.im.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入框下方的“+”功能面板：图标 + 文字的格子，点了回调该项的动作号
 */
public class ChatExtendMenu extends GridView {

    public interface ItemClickListener {
        void onItemClick(int action, View v);
    }

    /** 每项：标题、图标、动作号 */
    private final List<int[]> items = new ArrayList<>();

    /**
     * Holds one listener per item in registration order; a null entry makes that cell's tap do
     * nothing.
     */
    private final List<ItemClickListener> listeners = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when one is given, so padding, gravity, text and icon are
            // set on every call because the recycled view may come from another position.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = dp(8);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablePadding(pad / 2);
            view.setText(items.get(position)[0]);
            // The icon is drawn above the title.
            view.setCompoundDrawablesWithIntrinsicBounds(0, items.get(position)[1], 0, 0);
            return view;
        }
    };

    public ChatExtendMenu(Context context) {
        super(context);
        setNumColumns(4);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both lists, which stay the same length because
                // registerMenuItem adds to both together.
                ItemClickListener listener = listeners.get(position);
                if (listener != null) {
                    listener.onItemClick(items.get(position)[2], view);
                }
            }
        });
    }

    /**
     * Refreshes the grid at once, so items may be added before or after the view is on screen.
     */
    public void registerMenuItem(int titleRes, int iconRes, int action, ItemClickListener listener) {
        items.add(new int[]{titleRes, iconRes, action});
        listeners.add(listener);
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels, rounding to nearest; dp(8) at density 2.625 gives 21.0 + 0.5 = 21.5,
     * truncated to 21.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * A pull-list fragment backed by a ListView. createItemView inflates a layout and adds it as a
 * list header, and the divider can be set as a drawable or a resource id.
 */
package com.belvilor.app.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.belvilor.app.R;
import common.lib.base.model.ListItem;

/**
 * 列表视图片段
 */
public abstract class ListBaseFragment<T extends ListItem> extends PullListFragment<T, ListView> {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_abs_listview;
    }

    public void setDivider(Drawable divider) {
        // Uses the listView field directly, so call this only once that field holds the list.
        listView.setDivider(divider);
    }

    @Override
    public View createItemView(int layoutRes) {
        View view = View.inflate(getActivity(), layoutRes, null);
        listView.addHeaderView(view);
        return view;
    }

    public void setDividerRes(int resId) {
        setDivider(getResources().getDrawable(resId));
    }
}

/*
 * A pull-list fragment that shows items in a grid, two columns by default, with 5 dp spacing
 * between cells. Views made through createItemView are added as grid header views.
 */
package com.belvilor.app.fragment;

import android.view.View;

import com.belvilor.app.R;
import common.lib.base.model.ListItem;
import com.belvilor.app.utils.ui.UiUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * 网格视图片段
 */
public abstract class GridFragment<T extends ListItem> extends
        PullListFragment<T, GridViewWithHeaderAndFooter> {

    private static final int DEFAULT_COLUMNS = 2;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_abs_gridview;
    }

    @Override
    public View createItemView(int layoutRes) {
        View view = View.inflate(getActivity(), layoutRes, null);
        listView.addHeaderView(view);
        return view;
    }

    @Override
    protected void setupListView(GridViewWithHeaderAndFooter listView) {
        super.setupListView(listView);
        // The column count comes from getLastId, which returns 2 unless a subclass overrides it.
        int columns = getLastId();
        listView.setNumColumns(columns);

        int spacing = UiUtils.dpToPx(5.0f);

        listView.setHorizontalSpacing(spacing);
        listView.setVerticalSpacing(spacing);

        // Outer padding is applied only if no header has been added by the time this runs.
        if (listView.getHeaderViewCount() == 0) {
            listView.setPadding(spacing, spacing, spacing, spacing);
        }
    }

    protected int getLastId() {
        return DEFAULT_COLUMNS;
    }
}

/*
 * Load-more container whose first child must be a GridViewWithHeaderAndFooter, the grid type that
 * accepts footer views, so the footer can be attached.
 */
package com.belvilor.app.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class LoadMoreGridViewContainer extends AbstractLoadMoreContainer {

    private GridViewWithHeaderAndFooter gridView;

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreGridViewContainer(Context context) {
        super(context);
    }

    @Override
    protected AbsListView getListView() {
        // Caches the child as a side effect. addFooterView and removeFooterView use that cache, so
        // getListView must run before them, and the cast fails if child 0 has another type.
        return gridView = (GridViewWithHeaderAndFooter) getChildAt(0);
    }

    @Override
    protected void addFooterView(View view) {
        gridView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        gridView.removeFooterView(view);
    }
}

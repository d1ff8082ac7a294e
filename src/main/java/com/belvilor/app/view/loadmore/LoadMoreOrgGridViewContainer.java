/*
 * Load-more container for a plain GridView as its first child. Both footer hooks do nothing, so no
 * footer view is attached to the grid.
 */
package com.belvilor.app.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Description： 无加载更多处理的网格视图<br>
 */
public class LoadMoreOrgGridViewContainer extends AbstractLoadMoreContainer {

    protected GridView gridView;

    public LoadMoreOrgGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreOrgGridViewContainer(Context context) {
        super(context);
    }

    @Override
    protected AbsListView getListView() {
        // Uses the same child lookup as the other containers; the cast fails if child 0 is not a
        // GridView.
        return gridView = (GridView) getChildAt(0);
    }

    @Override
    protected void addFooterView(View view) {

    }

    @Override
    protected void removeFooterView(View view) {

    }
}

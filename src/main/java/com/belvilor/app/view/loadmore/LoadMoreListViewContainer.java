/*
 * Load-more container for a plain ListView, which must be its first child and receives the footer
 * directly.
 */
package com.belvilor.app.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListViewContainer extends AbstractLoadMoreContainer {

    private ListView listView;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    @Override
    protected AbsListView getListView() {
        // Stores the child in listView, which both footer methods need; if either runs before
        // this, it throws.
        return listView = (ListView) getChildAt(0);
    }

    @Override
    protected void addFooterView(View view) {
        listView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        listView.removeFooterView(view);
    }
}

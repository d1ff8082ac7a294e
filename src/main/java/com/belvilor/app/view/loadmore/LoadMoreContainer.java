/*
 * Contract for a wrapper around a scrolling list. Clients set the footer view, its
 * LoadMoreUIHandler, the LoadMoreHandler that fetches more data and the loading options, then
 * report the result of each load with loadFinished or showError.
 */
package com.belvilor.app.view.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

    void setLoadMoreView(View loadMoreView);

    void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler);

    void setLoadMoreHandler(LoadMoreHandler loadMoreHandler);

    void setAutoLoadMore(boolean autoLoadMore);

    void setShowLoadingForFirstPage(boolean showLoading);

    void loadFinished(boolean isEmpty, boolean hasMore);

    void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

    void showError(int errorCode, String errorMessage);
}

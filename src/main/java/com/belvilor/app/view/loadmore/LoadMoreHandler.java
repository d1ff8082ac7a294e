/*
 * Callback a container invokes to ask the client for more data.
 */
package com.belvilor.app.view.loadmore;

public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}

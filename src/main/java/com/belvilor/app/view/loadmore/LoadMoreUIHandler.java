/*
 * States a container reports to its footer view: waiting, loading, finished (with empty and
 * has-more flags), and failed with a code and message.
 */
package com.belvilor.app.view.loadmore;

public interface LoadMoreUIHandler {

    void onWaitToLoad(LoadMoreContainer container);

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, boolean isEmpty, boolean hasMore);

    void onError(LoadMoreContainer container, int errorCode, String errorMessage);
}

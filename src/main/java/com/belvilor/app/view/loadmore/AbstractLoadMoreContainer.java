/*
 * Wraps a list supplied by a subclass and asks for the next page when the list reaches its last
 * item or the footer is clicked. After inflation it takes over the list's scroll listener and
 * passes events on to any listener given through setOnScrollListener, then attaches a default
 * footer. State flags decide in tryLoadMore whether a request goes out. The loader reports back
 * through loadFinished, setNoMore or showError, which clear the in-flight flag and pass the
 * outcome to the UI handler. Subclasses decide how footers are added to and removed from their
 * list.
 */
package com.belvilor.app.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 加载更多容器：第一个子视图是列表，滚动到底部时请求下一页，页脚显示加载状态。
 * 默认使用DefaultLoadMoreFooter。
 */
public abstract class AbstractLoadMoreContainer extends LinearLayout implements LoadMoreContainer {

    /**
     * This is set once in onFinishInflate; before that, setLoadMoreView only records the footer
     * and does not add it.
     */
    private AbsListView listView;
    private View footerView;
    private LoadMoreUIHandler uiHandler;
    private LoadMoreHandler loadMoreHandler;
    private AbsListView.OnScrollListener scrollListener;

    private boolean autoLoadMore = true;
    private boolean showLoadingForFirstPage = false;
    private boolean loading;
    private boolean loadError;
    /**
     * This starts true, so nothing loads automatically until loadFinished reports a non-empty
     * list. The exceptions are showLoadingForFirstPage being set or a footer click.
     */
    private boolean listEmpty = true;
    private boolean hasMore = true;

    public AbstractLoadMoreContainer(Context context) {
        super(context);
    }

    public AbstractLoadMoreContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract AbsListView getListView();

    protected abstract void addFooterView(View view);

    protected abstract void removeFooterView(View view);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = getListView();
        // This replaces any listener set directly on the list. Other code must use
        // setOnScrollListener to hear scroll events without turning off auto-load.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
                // 最后一项可见时自动加载
                if (autoLoadMore && total > 0 && first + visible >= total) {
                    tryLoadMore(false);
                }
            }
        });
        useDefaultFooter();
    }

    public void useDefaultFooter() {
        DefaultLoadMoreFooter footer = new DefaultLoadMoreFooter(getContext());
        footer.setVisibility(GONE);
        setLoadMoreView(footer);
        setLoadMoreUIHandler(footer);
    }

    /** 点击页脚或滚动到底部时请求下一页；出错后只有点击才会重试 */
    private void tryLoadMore(boolean clicked) {
        // The request is skipped when one is already in flight, no more data exists, the last
        // request failed (unless clicked), the list is empty with first-page loading off (unless
        // clicked), or no handler is set. For example, after showError, scrolling to the bottom
        // does nothing, but a footer click retries.
        if (loading || !hasMore || (loadError && !clicked) || (listEmpty && !showLoadingForFirstPage
                && !clicked) || loadMoreHandler == null) {
            return;
        }
        // The flags are set before calling out, so scroll callbacks that fire during onLoadMore
        // stop at the first check.
        loading = true;
        loadError = false;
        if (uiHandler != null) {
            uiHandler.onLoading(this);
        }
        loadMoreHandler.onLoadMore(this);
    }

    @Override
    public void setLoadMoreView(View view) {
        // A replaced footer is removed only once the list exists. The new footer gets a click
        // listener that starts a manual load.
        if (footerView != null && footerView != view && listView != null) {
            removeFooterView(footerView);
        }
        footerView = view;
        if (view != null && listView != null) {
            addFooterView(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryLoadMore(true);
                }
            });
        }
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        uiHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        showLoadingForFirstPage = showLoading;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void loadFinished(boolean isEmpty, boolean hasMore) {
        loading = false;
        loadError = false;
        listEmpty = isEmpty;
        this.hasMore = hasMore;
        if (uiHandler != null) {
            uiHandler.onLoadFinish(this, isEmpty, hasMore);
        }
    }

    /** 没有更多数据 */
    public void setNoMore() {
        // This keeps the current emptiness and only marks the end of data.
        loadFinished(listEmpty, false);
    }

    /** 恢复初始状态：可以继续加载 */
    public void reset() {
        // This does not change listEmpty or call the UI handler, so the footer keeps its last
        // display until the next callback.
        loading = false;
        loadError = false;
        hasMore = true;
    }

    @Override
    public void showError(int errorCode, String errorMessage) {
        loading = false;
        // Loads started by scrolling stay blocked until the footer is clicked or loadFinished is
        // called.
        loadError = true;
        if (uiHandler != null) {
            uiHandler.onError(this, errorCode, errorMessage);
        }
    }
}

/*
 * RecyclerView with one optional header and one optional load-more footer, plus the paging state
 * behind LoadMoreContainer. HeaderFooterAdapter adds these two extra rows around the subclass's
 * data rows and maps positions between them. Binding the footer row calls checkAutoLoadMore, which
 * either starts a load through LoadMoreHandler or asks LoadMoreUIHandler to show a waiting state.
 * loadFinished and showError set the flags that decide whether the next footer bind or footer
 * click starts another load. The header and footer holders are single instances owned by the view
 * and handed out by onCreateViewHolder.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.belvilor.app.util.Logger;
import com.belvilor.app.view.loadmore.DefaultLoadMoreFooter;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreHandler;
import com.belvilor.app.view.loadmore.LoadMoreUIHandler;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 头和尾添加自定义容器的RecyclerView
 * 用法:
 * 1. 设置HeaderViewHolder和加载更多View,
 * 2. 设置适配器为HeaderFooterAdapter并实现相关方法,
 * 3. 在getItemType中根据position返回对应的类型值, 头尾类型值为TYPE_HEADER和TYPE_FOOTER
 */

public class HeaderFooterRecyclerView extends RecyclerView implements LoadMoreContainer {
    /**
     * View types reserved for the header and footer; getItemType must not return them for data
     * rows.
     */
    public static final int TYPE_HEADER = 17185;

    public static final int TYPE_FOOTER = 17186;
    private HeaderViewHolder headerViewHolder;

    private ViewHolder footerViewHolder;

    private LoadMoreHandler loadMoreHandler;

    private LoadMoreUIHandler loadMoreUIHandler;

    /**
     * True from triggerLoadMore until loadFinished or showError, which blocks a second concurrent
     * load.
     */
    private boolean loadingMore;

    private boolean hasMore = false;

    private boolean autoLoadMore = true;

    /**
     * Set by showError to stop footer binds from loading again; a click on the footer still
     * retries, and loadFinished clears it.
     */
    private boolean loadFailed = false;

    private boolean loadSuccess = true;

    private boolean showLoadingForFirstPage = false;

    public HeaderFooterRecyclerView(Context context) {
        super(context);
    }

    /**
     * 设置是否自动加载更多
     */
    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** 设置HeaderViewHolder. */
    public void setHeaderViewHolder(HeaderViewHolder holder) {
        headerViewHolder = holder;
        // Sticky headers get onScrolled on every scroll, and an enclosing PtrFrameLayout is told
        // to pin its content, but only if it is already the parent when this is called.
        if (holder.isStickyHeader()) {
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (headerViewHolder != null) {
                        headerViewHolder.onScrolled();
                    }
                }
            });

            ViewParent parent = getParent();
            if (parent instanceof PtrFrameLayout) {
                ((PtrFrameLayout) parent).setPinContent(true);
            }
        }
    }

    /** 设置加载更多回调 */
    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    /** 设置加载更多UI状态回调 */
    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        this.loadMoreUIHandler = handler;
    }

    /** 设置加载更多的View */
    @Override
    public void setLoadMoreView(View view) {
        // Only the first non-null view is kept and later calls are ignored, since the footer
        // holder is a single reused instance.
        if (footerViewHolder == null && view != null) {
            footerViewHolder = new FooterViewHolder(view);
            // add click listener to load more view.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click bypasses checkAutoLoadMore, so it acts as a retry after showError
                    // and as the manual trigger when autoLoadMore is off.
                    triggerLoadMore();
                }
            });
        }
    }

    /**
     * 不可用, 监听滚动事件请使用{@link RecyclerView#addOnScrollListener(RecyclerView.OnScrollListener)}.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        Logger.warn("do not use.");
    }
    
    /** 
     * 设置是否首次进入显示加载中...
     */
    @Override
    public void setShowLoadingForFirstPage(boolean showLoadingForFirstPage) {
        this.showLoadingForFirstPage = showLoadingForFirstPage;
    }

    /**
     * Called on each footer bind: after an error nothing happens, and with autoLoadMore off only
     * the waiting UI is shown, and only when more pages exist.
     */
    private void checkAutoLoadMore() {
        if (loadFailed) {
            return;
        }
        if (autoLoadMore) {
            triggerLoadMore();
        }
        else {
            if (hasMore) {
                loadMoreUIHandler.onWaitToLoad(this);
            }
        }
    }

    private void triggerLoadMore() {
        if (loadingMore) {
            return;
        }
        // Proceeds when more pages exist, or when the last load succeeded and
        // showLoadingForFirstPage is set; since hasMore starts false and loadSuccess true, the
        // flag alone lets the first footer bind start a load.
        if (!hasMore && !(loadSuccess && showLoadingForFirstPage)) {
            return;
        }
        // The flag is set before the callbacks, so a re-entrant trigger from them returns early.
        loadingMore = true;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoading(this);
        }
        if (loadMoreHandler != null) {
            loadMoreHandler.onLoadMore(this);
        }
    }

    /**
     * 创建默认的加载更多view. 如果外部没有设置LoadMoreView, 并需要此功能时, 可以调用该方法.
     */
    public DefaultLoadMoreFooter createLoadMoreView() {
        DefaultLoadMoreFooter footer = new DefaultLoadMoreFooter(getContext());
        // Starts hidden (GONE) and serves as both the footer view and the UI handler.
        footer.setVisibility(View.GONE);
        setLoadMoreView(footer);
        setLoadMoreUIHandler(footer);
        return footer;
    }

    /** 加载更多完毕, 可能成功也可能失败. */
    @Override
    public void loadFinished(boolean isSuccess, boolean hasMore) {
        // Clears the error and loading flags, so the next footer bind may load again according to
        // hasMore.
        loadFailed = false;
        loadSuccess = isSuccess;
        loadingMore = false;
        this.hasMore = hasMore;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadFinish(this, isSuccess, hasMore);
        }
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@inheritDoc} */
    @Override
    public void showError(int errorCode, String errorMessage) {
        loadingMore = false;
        loadFailed = true;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onError(this, errorCode, errorMessage);
        }
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 头部布局的ViewHolder */
    public abstract static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindHeader();

        /**
         * 需要sticky效果时重写此方法, 用于处理滚动事件.
         */
        protected void onScrolled() {
        }

        public float getScrollOffset() {
            // Distance the header's top has moved above the list top, clamped to 0 while the
            // header is fully shown.
            float offset = 0 - itemView.getTop();
            if (offset < 0) {
                offset = 0;
            }
            return offset;
        }

        public float getScrollProgress(View basedView, int end) {
            if (basedView == null) {
                return 1f;
            }

            // Progress is the offset over basedView's height minus end, capped at 1: height 300,
            // end 100 and header top -50 give 50/200 = 0.25.
            float viewHeight = basedView.getHeight() - end;
            float progress = getScrollOffset() / viewHeight;
            if (progress > 1f) {
                progress = 1f;
            }
            return progress;
        }

        public boolean isStickyHeader() {
            // Defaults to false; returning true makes setHeaderViewHolder install the scroll
            // listener.
            return false;
        }
    }

    /** 脚部布局的ViewHolder. */
    private class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** 帮助管理item及headerFooter */
    public abstract static class HeaderFooterAdapter extends Adapter<RecyclerView.ViewHolder> {
        private HeaderFooterRecyclerView recyclerView;

        private boolean headerBound = false;

        public HeaderFooterAdapter(HeaderFooterRecyclerView recyclerView) {
            attach(recyclerView);
        }

        public void attach(HeaderFooterRecyclerView recyclerView) {
            // A null view leaves the adapter unattached; otherwise setAdapter is called here, so
            // construction alone installs the adapter.
            if (recyclerView != null) {
                this.recyclerView = recyclerView;
                recyclerView.setAdapter(this);
            }
        }

        public HeaderFooterRecyclerView getRecyclerView() {
            return recyclerView;
        }

        public void reset() {
            // The next bind calls onScrolled on the header again.
            headerBound = false;
            notifyDataSetChanged();
        }

        /**
         * Adapter在外部加上header和footerHolder
         */
        @Override
        public final int getItemCount() {
            // Data rows plus one for each present header and footer; 3 data rows with both give 5.
            int count;
            count = getDataCount();
            if (recyclerView.headerViewHolder != null) {
                count += 1;
            }
            if (recyclerView.footerViewHolder != null) {
                count += 1;
            }
            return count;
        }

        @SuppressWarnings("WeakerAccess")
        public final int getHeaderCount() {
            return recyclerView.headerViewHolder == null ? 0 : 1;
        }

        @Override
        public final int getItemViewType(int position) {
            int count = getItemCount();
            int count2 = count - 1;

            // With both present and 5 rows, position 0 is the header, 4 is the footer, and 1 to 3
            // map to data positions 0 to 2.
            if (position == 0 && recyclerView.headerViewHolder != null) {
                return TYPE_HEADER;
            }

            if (count2 == position && recyclerView.footerViewHolder != null) {
                return TYPE_FOOTER;
            }

            return getItemType(position - getHeaderCount());
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                headerBound = true;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindHeader();
                headerViewHolder.onScrolled();
            }
            else if (type == TYPE_FOOTER) {
                // The footer holder has no data to bind; its binding means the footer is coming
                // into view, which drives auto loading.
                recyclerView.checkAutoLoadMore();
            }
            else {
                // adjust position.
                onBindItemViewHolder(holder, recyclerView.headerViewHolder != null ? position - 1 : position);
            }

            // Makes sure onScrolled runs once even when the header itself has not been bound.
            if (!headerBound && recyclerView.headerViewHolder != null) {
                headerBound = true;
                recyclerView.headerViewHolder.onScrolled();
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // The same holder instance is returned every time, so the header and the footer
                // each exist only once.
                return recyclerView.headerViewHolder;
            }
            if (viewType == TYPE_FOOTER) {
                return recyclerView.footerViewHolder;
            }
            return onCreateItemViewHolder(parent, viewType);
        }

        /**
         * 获取 Item 的 Type
         *
         * @param position 去除头部后的数据位置
         * @see #getItemViewType(int)
         */
        public abstract int getItemType(int position);

        public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

        public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

        public abstract int getDataCount();
    }
}

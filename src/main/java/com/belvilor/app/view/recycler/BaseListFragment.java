/*
 * Binds a PagedList to the pull-to-refresh list that RefreshFragment sets up. A pull-down calls
 * refresh and reaching the end calls loadMore. The list reports back through onLoadFinished, which
 * closes the pull indicator, notifies the adapter and sets the footer to finished, more or error.
 * currentPosition carries the last result from onLoadFinished to updateEmptyState. A result
 * returned from another screen is turned by a subclass into an item that replaces or removes the
 * row with the same id. itemList may stay null, and each entry point here checks for that.
 */
package com.belvilor.app.view.recycler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvilor.app.util.Logger;
import com.belvilor.app.view.loadmore.LoadMoreContainer;

import common.lib.base.model.ListItem;
import com.belvilor.ryb.publish.PublishedInfo;
import common.lib.base.model.Updatable;
import lib.common.base.util.StringUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 支持列表加载的 Fragment
 *
 */
public abstract class BaseListFragment<T extends ListItem & Updatable> extends RefreshFragment
        implements PagedList.OnLoadListener {

    public static final int LOAD_TIMEOUT = 1200;

    /**
     * Null until a subclass assigns it; the callbacks here either return early or fall back to a
     * finished state while it is null.
     */
    protected PagedList<T>    itemList;
    /**
     * Subclasses must assign adapter before initViews, which attaches it unconditionally.
     */
    protected HeaderInflaterHolder adapter;

    /**
     * Set by onPause and not cleared in this class, so onResumeReload runs on every resume after
     * the first pause but not on the first resume.
     */
    private boolean paused          = false;
    /**
     * Holds the page index from the last successful load, or -1 after a failed load that expected
     * more data; updateEmptyState reads it to pick the footer state.
     */
    private int     currentPosition = 0;

    @Override
    protected void initViews(View layout) {
        super.initViews(layout);
        // Attaching needs recyclerView, which super.initViews has just looked up.
        adapter.attach(recyclerView);
        updateEmptyState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an intent are dropped before any subclass
        // handling.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        handleResult(requestCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (itemList != null) {
            // Stops loading once the view is gone, because onLoadFinished uses ptrFrame and the
            // recycler view.
            itemList.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemList != null && paused) {
            onResumeReload();
        }
    }

    /** 加载完成后资源回调处理 */
    protected void onListReset() {
        Logger.callerInfo();
    }

    /** 删除列表内容回调处理 */
    protected void onItemRemoved(T removed) {
        Logger.callerInfo();
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        if (itemList != null) {
            // An empty list gets a scroll-to-top with a refresh; a list that already has items
            // only gets the onListReset hook.
            if (itemList.size() == 0) {
                scrollToTop();
            } else {
                onListReset();
            }
        }
    }

    /**
     * 后退时需要更新数据
     *
     */
    protected void onResumeReload() {
        Logger.callerInfo();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Logger.callerInfo();
        if (itemList == null) {
            // With no list there is nothing to load, so the pull indicator is closed at once.
            frame.refreshComplete();
        } else {
            itemList.refresh();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        if (itemList == null) {
            // With no list the footer is told end true and more false.
            container.loadFinished(true, false);
        } else {
            itemList.loadMore();
        }
    }

    /** 更新列表数据回调 */
    @Override
    public void onLoadFinished(PagedList list, boolean result, int pageIndex, boolean more) {
        if (itemList == null) {
            return;
        }

        // stop refresh
        if (ptrFrame != null) {
            ptrFrame.refreshComplete();
        }

        // Success stores the page index; a final page (more false) also resets the adapter and
        // fires onListReset. A failure changes state only when more data was expected, and then
        // marks the footer as errored through currentPosition -1.
        if (result) {
            currentPosition = pageIndex;
            adapter.notifyDataSetChanged();
            if (!more) {
                adapter.reset();
                onListReset();
            }
        } else {
            if (more) {
                currentPosition = -1;
            }
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (itemList != null && itemList.size() >= 0) {
            if (currentPosition >= 0) {
                // Example: pageIndex 0 gives end true; with currentPosition 10 and getPageIndex()
                // 10, more is true as well.
                boolean end = (currentPosition == 0);
                boolean more = (currentPosition >= itemList.getPageIndex());

                recyclerView.loadFinished(end, more);
            } else {
                // error state
                recyclerView.showError(-1, "");
            }
        }
    }

    /**
     * 生成发布信息对象
     *
     */
    protected PublishedInfo createPublishedInfo(int requestCode, String json) {
        return null;
    }

    /**
     * 处理跳转回来的数据
     *
     * @param requestCode 传入的 request code
     * @param data        Intent 返回的数据
     */
    protected void handleResult(int requestCode, Intent data) {
        Logger.callerInfo();
        if (itemList == null) {
            return;
        }
        String json = data.getStringExtra("data");
        // Payloads of five characters or fewer are ignored.
        if (StringUtils.length(json) <= 5) {
            return;
        }

        // The base createPublishedInfo returns null, so without a subclass override handling stops
        // here with a warning.
        ListItem newInfo = createPublishedInfo(requestCode, json);
        if (newInfo == null) {
            Logger.warn("you should generate published info to parse the return data");
            return;
        }

        // Only rows already in the list are changed; an unknown id is ignored.
        int pos = itemList.indexOfId(newInfo.getId());
        if (pos >= 0) {
            // A type extra of -1 removes the row; any other value, including a missing one
            // (default 0), merges the new data into the existing item.
            if (data.getIntExtra("type", 0) == -1) {
                T removed = itemList.removeAt(pos);
                // Adapter positions include header rows, so the list index is shifted by the
                // header count: item 3 with one header is adapter row 4.
                adapter.notifyItemRemoved(pos + adapter.getHeaderCount());
                onItemRemoved(removed);
            } else {
                itemList.getItem(pos).copyFrom(newInfo);
                adapter.notifyItemChanged(pos + adapter.getHeaderCount());
            }
        }
    }
}

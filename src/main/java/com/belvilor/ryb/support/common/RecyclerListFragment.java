/*
 * Pull-to-refresh list fragment that wires an adapter and a paged data source to the recycler
 * view, then turns each load result into refresh, load-more and error UI. Subclasses must assign
 * adapter and controller before initViews runs, because it dereferences both. Pull-down calls
 * refresh and load-more calls loadMore, and the controller reports back through onLoadResult.
 */
package com.belvilor.ryb.support.common;

import android.view.View;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.widget.BaseListDataSource;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 下拉刷新的列表页面：子类在构造时设置adapter和数据源controller。
 * 页面显示时列表为空则自动刷新。
 */
public abstract class RecyclerListFragment<T extends PublishedInfo> extends RefreshFragment
        implements AbilityListHandler.LoadResultListener<T> {

    protected HeaderInflaterHolder adapter;

    protected BaseListDataSource<T> controller;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        adapter.attach(recyclerView);
        controller.setResultListener(this);
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        // Only an empty list triggers scrollToTop when the page is shown; existing data is left as
        // it is.
        if (controller.size() == 0) {
            scrollToTop();
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        controller.refresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        controller.loadMore();
    }

    @Override
    public void onLoadResult(int errorCode, List<T> dataList, boolean isLoadMore) {
        if (ptrFrame != null) {
            ptrFrame.refreshComplete();
        }
        if (errorCode == 0) {
            adapter.notifyDataSetChanged();
            int size = dataList == null ? 0 : dataList.size();
            // The second argument is true when the returned page is full: with page size 20, 20
            // items give true and 7 give false, and a null list counts as 0.
            recyclerView.loadFinished(controller.size() == 0, size >= controller.getPageSize());
        } else {
            if (isLoadMore) {
                recyclerView.showError(errorCode, "");
            }
            showError(errorCode);
        }
    }

    @Override
    public void onDestroyView() {
        controller.stop();
        super.onDestroyView();
    }
}

/*
 * Base fragment that takes a pull-to-refresh frame and a header/footer recycler view from its
 * layout and serves as the handler for both pull-down and load-more. initViews must run before
 * scrollToTop or before an adapter is built, because both use recyclerView. Subclasses do the
 * actual refresh in onRefreshBegin.
 */
package com.belvilor.app.view.recycler;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.loadmore.LoadMoreHandler;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 带 PtrFrame 刷新的 Fragment
 *
 */
public abstract class RefreshFragment extends BaseFragment implements PtrHandler, LoadMoreHandler {

    protected PtrFrameLayout            ptrFrame;
    protected HeaderFooterRecyclerView  recyclerView;

    /** 设置表头 */
    protected void setupHeader(@NonNull HeaderFooterRecyclerView recyclerView) {
        recyclerView.createLoadMoreView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycler_refresh;
    }

    @Override
    protected void initViews(View layout) {
        super.initViews(layout);

        ptrFrame = (PtrFrameLayout) layout.findViewById(R.id.layout_ptr_frame);
        // The frame is optional; without it scrollToTop calls onRefreshBegin directly.
        if (ptrFrame != null) {
            UiUtils.initPtrFrame(getActivity(), ptrFrame);
            ptrFrame.setPtrHandler(this);
        }

        recyclerView = (HeaderFooterRecyclerView) layout.findViewById(R.id.recycler_view);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The header hook runs before the load-more handler is set; by default it creates the
        // load-more footer view.
        setupHeader(recyclerView);

        // setup load more
        recyclerView.setLoadMoreHandler(this);
    }

    /**
     * 列表滚动到顶部，并刷新
     *
     */
    public void scrollToTop() {
        Logger.callerInfo();

        recyclerView.scrollToPosition(0);
        // Example: with a frame, the list jumps to row 0 at once and autoRefresh fires 100 ms
        // later.
        if (ptrFrame == null) {
            onRefreshBegin((PtrFrameLayout) null);
        } else {
            // make sure scroll to top first, then refresh
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh(true);
                }
            }, 100);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // dummy impl
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the recycler view instead of the content view passed in, so a pull starts only
        // when the list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                recyclerView, header);
    }

    /**
     * An inner class, so each adapter is tied to its fragment and reads that fragment's
     * recyclerView and activity.
     */
    public abstract class HeaderInflaterHolder extends HeaderFooterRecyclerView.HeaderFooterAdapter {

        private LayoutInflater inflater;

        protected HeaderInflaterHolder() {
            // Captures the fragment's recyclerView at construction time; built before
            // initViews it gets null.
            super(recyclerView);
        }

        public LayoutInflater getInflater() {
            // Created on first use from the fragment's activity.
            if (inflater == null) {
                inflater = LayoutInflater.from(getActivity());
            }
            return inflater;
        }
    }
}

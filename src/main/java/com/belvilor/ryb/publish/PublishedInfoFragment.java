/*
 * Base fragment that shows one published item as the header of a recycler view in its own layout.
 * handleIntent reads the id and a refresh flag and starts the load at once. The presenter's
 * response goes to an inner callback, which stores the item, stamps lastUpdateTime and installs
 * the subclass's header holder. It then runs onPendingRefresh once if the flag was set. Edit
 * results are parsed into the stored item and redraw the header. A successful controller request
 * sets refreshRequested and finishes, and onFinish returns the item with type -1.
 */
package com.belvilor.ryb.publish;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.recycler.WrapContentLinearLayoutManager;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.R;
import lib.common.base.util.StringUtils;

/**
 * 发布项模块基础fragment，详情列表<br>
 */
public abstract class PublishedInfoFragment<T extends BaseBean> extends BaseFragment {

    /**
     * Null until the first successful response; onActivityResult, onFinish and the header holder
     * check for that.
     */
    protected T publishedInfo;

    /**
     * Set from the intent flag in handleIntent and cleared the first time checkPendingRefresh sees
     * it.
     */
    private boolean pendingRefresh = false;

    protected UploadTask controller;

    /**
     * Dereferenced without a null check in handleIntent and onDestroyView, so a subclass must
     * assign it first.
     */
    protected PublishedInfoPresenter<T> presenter;

    private long lastUpdateTime;

    private boolean refreshRequested = false;

    /**
     * Found in initViews; refreshHeader checks it for null, but the presenter callback uses it
     * directly.
     */
    private HeaderFooterRecyclerView recyclerView;

    public static final String EXTRA_X_DATA = "x_data";

    /**
     * Value a caller puts in the x_data extra to request onPendingRefresh after loading; any other
     * value or no extra means no.
     */
    public static final int FLAG_REFRESH = 0x0100;

    public static final int REQUEST_CODE_EDIT = 16;

    protected MoreClickListener moreAction;

    @Override
    protected int getLayoutResId() {
        // initViews looks up R.id.recycler_view in this layout, so an overriding layout must
        // contain that id.
        return R.layout.fragment_recycler_view;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actionArray = super.getActionListeners();
        if (moreAction != null) {
            // 更多..
            actionArray.put(R.mipmap.ic_btn_more_nor, moreAction);
        }
        return actionArray;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (REQUEST_CODE_EDIT == requestCode && data != null) {
            String editData = data.getStringExtra("data");
            if (StringUtils.isEmpty(editData)) {
                return;
            }

            if (publishedInfo != null) {
                // Parses the edit into the same object the header reads, and stamps the time so
                // the next bindHeader runs.
                publishedInfo.parseJson(editData);
                lastUpdateTime = System.currentTimeMillis();
                refreshHeader();
            }

            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is always stopped; the controller is stopped only when one is set.
        presenter.stop();
        if (controller != null) {
            controller.stop();
        }
    }

    // 设置返回到投递结果页面的标注
    @Override
    public void onFinish() {
        super.onFinish();
        // A result is set only once an item has loaded: its toString goes under data, with type -1
        // after a successful controller request.
        if (publishedInfo != null) {
            Intent resultData = new Intent();
            resultData.putExtra("data", publishedInfo.toString());
            if (refreshRequested) {
                resultData.putExtra("type", -1);
            }
            setResult(Activity.RESULT_OK, resultData);
        }
    }

    /**
     * Overridable list setup called from initViews: a wrap-content linear layout, fixed size and a
     * load-more view.
     */
    protected void setupHeader(HeaderFooterRecyclerView recyclerView) {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.createLoadMoreView();
    }

    /**
     * Hook run after a successful load when the intent carried FLAG_REFRESH; empty by default.
     */
    protected void onPendingRefresh() {

    }

    /**
     * Called on every successful load to build a fresh header holder.
     */
    protected abstract PublishedInfoFragment<T>.ListHeaderHolder
            createHeaderHolder(T publishedInfo);

    public abstract class ListHeaderHolder extends HeaderFooterRecyclerView.HeaderViewHolder {

        long lastClickTime;

        protected ListHeaderHolder(int layout) {
            super(View.inflate(getActivity(), layout, null));
        }

        @Override
        public void bindHeader() {

            Logger.callerInfo();

            if (publishedInfo == null) {
                Logger.debug("publishedInfo not created.");
                return;
            }
            // Runs once per update: a bind after the last update time is skipped until an edit
            // result or a new load moves lastUpdateTime forward.
            if (lastClickTime > lastUpdateTime) {
                Logger.debug("already shown last update publishedInfo.");
                return;
            }

            lastClickTime = System.currentTimeMillis();

            onHeaderClicked();
        }

        protected abstract void onHeaderClicked();
    }

    /**
     * Shared click handler: edit mode goes to the onEditClicked hook, otherwise to the controller
     * request.
     */
    public class ListClickListener implements View.OnClickListener {

        boolean editMode;

        public ListClickListener(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        public void onClick(View v) {

            if (editMode) {
                onEditClicked();
                return;
            }

            subscribeAndLoad();
        }

    }

    protected void onEditClicked() {
    }

    protected void subscribeAndLoad() {
        if (controller != null) {
            // Controller results go to controllerCallback; it is set again before each request.
            controller.setCallback(controllerCallback);
            controller.request(publishedInfo.getId());
        }
    }

    protected void refreshHeader() {
        // 刷新摘要
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    private CancelableTask.ResponseCallback<T> presenterCallback = new CancelableTask.ResponseCallback<T>() {

        @Override
        public void onResponse(int result, T publishedInfo) {

            // 0 means success; any other code goes to showError, and the previous item and header
            // stay.
            if (result == 0) {
                PublishedInfoFragment.this.publishedInfo = publishedInfo;
                lastUpdateTime = System.currentTimeMillis();

                recyclerView.setHeaderViewHolder(createHeaderHolder(publishedInfo));

                // Checked only after the item and header are in place, so the hook sees the loaded
                // data.
                checkPendingRefresh();
                return;
            }

            showError(result);
        }
    };

    public void checkPendingRefresh() {
        // The flag is cleared before the hook runs, so each FLAG_REFRESH triggers the hook at most
        // once even if this is called again.
        if (pendingRefresh) {
            pendingRefresh = false;
            onPendingRefresh();
        }
    }

    private DataHandler.DataHandlerCallback controllerCallback = new DataHandler.DataHandlerCallback() {

        @Override
        public void onResult(int result) {

            if (result == 0) {
                // Any nonzero result is shown as an error and the page stays open.
                onRefreshSucceeded();
                return;
            }

            showError(result);
        }
    };

    protected void onRefreshSucceeded() {
        // Overridable; by default refreshRequested is set before finish() so onFinish can add the
        // type -1 extra.
        refreshRequested = true;
        finish();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The view with id recycler_view is cast to HeaderFooterRecyclerView.
        recyclerView = (HeaderFooterRecyclerView) view.findViewById(R.id.recycler_view);
        setupHeader(recyclerView);
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);

        if (data != null) {
            // A missing extra reads as 0, so pendingRefresh becomes false.
            int flag = data.getIntExtra(EXTRA_X_DATA, 0);
            // After the comparison, the extra is overwritten with 0 in the same intent, so
            // handling it again does not re-arm the refresh.
            pendingRefresh = (PublishedInfoFragment.FLAG_REFRESH == flag);
            // reset
            data.putExtra(EXTRA_X_DATA, 0);
            
            String publishedId = data.getStringExtra("x_id");

            // The callback is set before sending so the response reaches presenterCallback; an
            // absent x_id sends a null id.
            presenter.setCallback(presenterCallback);
            presenter.loadByContentId(publishedId);
        }
    }
    
}

/*
 * Base for a detail page that loads one published item by content id and shows it as the list
 * header, above a list of Q entries kept by the list-page base class. handleIntent stores the id,
 * and each pull-to-refresh sends it through the presenter, which reports back to this fragment. A
 * successful response stores the item, stamps lastUpdateTime and installs a new header holder from
 * the subclass. An edit screen's result is parsed into the stored item and redraws the first row.
 * A successful controller request sets refreshRequested and finishes, and onFinish then returns
 * the item with type -1.
 */
package com.belvilor.ryb.publish;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.widget.BaseListPageFragment;
import lib.common.base.util.StringUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 发布项模块基础fragment，详情列表
 * 
 */
public abstract class PublishedDetailFragment<P extends PublishedInfo, Q extends PublishedInfo> extends BaseListPageFragment<Q>
        implements DataHandler.DataHandlerCallback, CancelableTask.ResponseCallback<P> {

    /**
     * Item currently shown; it is null until the first successful response, which is why
     * onActivityResult, onFinish and the header holder check it.
     */
    protected P publishedInfo;

    /**
     * Optional: when null, onDestroyView and subscribeAndLoad skip it.
     */
    protected UploadTask controller;

    /**
     * Dereferenced without a null check in initViews, onDestroyView and onRefreshBegin, so a
     * subclass must assign it before the view is built.
     */
    protected PublishedInfoPresenter<P> presenter;

    /**
     * Time of the last successful load or edit result; header holders compare their own last pass
     * against it.
     */
    private long lastUpdateTime;

    /**
     * Set only when the controller reports success; it makes onFinish add the type -1 extra.
     */
    private boolean refreshRequested = false;

    public static final String EXTRA_X_DATA = "x_data";

    public static final int REQUEST_CODE_EDIT = 16;

    protected MoreClickListener moreAction;

    /**
     * Read from the x_id extra; it stays null if the intent lacks one, and that null is then sent
     * by the presenter.
     */
    private String contentId;
    
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        presenter.setCallback(this);

        // The callback is set before scrollToTop so the first response reaches onResponse.
        scrollToTop();
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        // The more button is added to the base class's actions only when a subclass has set
        // moreAction.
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
                // Parses the edited JSON into the same object the header reads, then stamps the
                // time so the next bindHeader is not skipped.
                publishedInfo.parseJson(editData);
                lastUpdateTime = System.currentTimeMillis();
                if (recyclerView != null){
                    recyclerView.getAdapter().notifyItemChanged(0);                    
                }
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
        // added after a successful controller request.
        if (publishedInfo != null) {
            Intent resultData = new Intent();
            resultData.putExtra("data", publishedInfo.toString());
            if (refreshRequested) {
                resultData.putExtra("type", -1);
            }
            setResult(Activity.RESULT_OK, resultData);
        }
    }
    
    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);
        
        if (data != null) {
            // Only the id is stored here. Loading waits for onRefreshBegin, which reuses this id each
            // time.
            contentId = data.getStringExtra("x_id");
        }
    }
    

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Every refresh reloads by the same stored id; the outcome arrives in onResponse.
        presenter.loadByContentId(contentId);
    }
    
    @Override
    public void onResponse(int result, P publishedInfo) {
        // 0 means success; any other code goes to showError, and the previous item and header
        // stay.
        if (result == 0) {
            this.publishedInfo = publishedInfo;
            lastUpdateTime = System.currentTimeMillis();

            recyclerView.setHeaderViewHolder(createHeaderHolder(publishedInfo));
            return;
        }

        showError(result);
    }
    
    @Override
    public void onResult(int result) {
        if (result == 0) {
            // Set before finish() so the flag is already true when onFinish builds the result.
            refreshRequested = true;
            finish();
            return;
        }

        showError(result);
    }

    /**=====================================详情区=====================================*/

    protected abstract DetailHeaderHolder createHeaderHolder(P publishedInfo);

    /**
     * Inner header holder inflated from a subclass layout; it reads the fragment's publishedInfo
     * and lastUpdateTime.
     */
    public abstract class DetailHeaderHolder extends HeaderFooterRecyclerView.HeaderViewHolder {

        long lastClickTime;

        protected DetailHeaderHolder(int layout) {
            super(View.inflate(getActivity(), layout, null));
        }

        @Override
        public void bindHeader() {

            Logger.callerInfo();

            if (publishedInfo == null) {
                Logger.debug("publishedInfo not created.");
                return;
            }
            // Example: load at t=100, the first bind at 150 runs and stores 150; a rebind at 200
            // is skipped since 150 > 100, until an edit moves lastUpdateTime to 300.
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
    public class DetailClickListener implements View.OnClickListener {

        boolean editMode;

        public DetailClickListener(boolean editMode) {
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
        // The fragment is registered as the controller's callback right before each request, so
        // onResult gets the outcome.
        if (controller != null) {
            controller.setCallback(this);
            controller.request(publishedInfo.getId());
        }
    }

}

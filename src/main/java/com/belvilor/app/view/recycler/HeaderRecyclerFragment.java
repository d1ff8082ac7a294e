/*
 * Extends BaseListFragment with a header row that shows one content bean above the list. The bean
 * arrives as JSON in the launching intent. It is merged in place by setContent or reparsed from an
 * edit screen's result, and each change stamps lastUpdateTime. ContentViewHolder compares that
 * stamp with its own last-shown time, so rebinding the header redraws only after newer content. A
 * more-menu button is added to the host activity once and sends its clicks to onMoreDefault or
 * onMoreExtra. A comment-mode flag from the intent makes the next handleCommentMode call run
 * loadContent once.
 */
package com.belvilor.app.view.recycler;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.ui.menu.MoreMenu;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;

import common.lib.base.model.ListItem;
import common.lib.base.model.Updatable;
import lib.common.base.util.StringUtils;

/**
 * 包含一个 header 的 {@link BaseListFragment}
 *
 */
public abstract class HeaderRecyclerFragment<T extends BaseBean, V extends ListItem & Updatable> extends BaseListFragment<V> {

    public static final int    REQUEST_CODE  = 16;
    public static final String COMMENT_EXTRA = "x_comment";

    protected T                   content;
    protected ContentViewHolder<T> headerHolder;

    /**
     * Time in milliseconds of the last content change; ContentViewHolder.bindHeader reads it
     * through owner.
     */
    private long                    lastUpdateTime;
    private MoreMenu                moreMenu;
    private boolean                 commentMode = false;

    protected abstract ContentViewHolder<T> createHeaderHolder(View layout, T content);

    /**
     * 创建 header 的 holder
     *
     */
    public static abstract class ContentViewHolder<T extends BaseBean> extends HeaderFooterRecyclerView.HeaderViewHolder {

        protected HeaderRecyclerFragment owner;
        private long       lastShownTime;
        protected T        content;

        public ContentViewHolder(HeaderRecyclerFragment fragment, int layoutId) {
            // Inflates with the recycler view as parent but attach false, so the view gets its
            // layout params from the list without being added to it.
            super(LayoutInflater.from(fragment.getActivity()).inflate(layoutId, fragment.recyclerView, false));
            owner = fragment;
        }

        public void bindContent(T content) {
            this.content = content;
            // Stamping the show time here lets the next bindHeader skip the redraw unless content
            // changes later.
            lastShownTime = System.currentTimeMillis();
            refreshContent();
        }

        @Override
        public final void bindHeader() {
            Logger.callerInfo();
            // already loaded latest contentInfo
            if (lastShownTime > owner.lastUpdateTime) {
                Logger.debug("already shown last update contentInfo.");
                return;
            }

            lastShownTime = System.currentTimeMillis();
            refreshContent();
        }

        public abstract void refreshContent();
    }

    /**
     * 重新加载新的内容数据
     *
     */
    protected void reloadAll() {
        // Clears the adapter before the subclass loads fresh content.
        adapter.reset();
        loadContent();
    }

    protected void refreshHeader() {
        if (recyclerView != null) {
            // Adapter position 0 is the header, so this rebinds it through bindHeader and its
            // timestamp check.
            recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    protected void loadContent() {
        Logger.warn("you should override this method");
    }

    /**
     * 设置新的内容数据
     *
     */
    public void setContent(T newContent) {
        // Merging in place keeps the object the header holder was created with, so content must be
        // non-null. headerHolder exists only after initViews.
        content.copyFrom(newContent);
        lastUpdateTime = System.currentTimeMillis();

        // Calls the holder directly rather than going through the adapter, so bindHeader's
        // timestamp check is bypassed; handleCommentMode then runs any one-time load the intent
        // requested.
        headerHolder.refreshContent();
        handleCommentMode();
    }

    @Override
    protected void initViews(View layout) {
        super.initViews(layout);

        // Runs after super.initViews so that recyclerView exists for inflating the header and for
        // setHeaderViewHolder.
        headerHolder = createHeaderHolder(layout, content);
        recyclerView.setHeaderViewHolder(headerHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // super has already passed every result to handleResult; results for REQUEST_CODE
        // additionally reparse the header content and stamp the update time.
        if (requestCode == REQUEST_CODE && data != null) {
            String json = data.getStringExtra("data");
            if (!StringUtils.isEmpty(json)) {
                content.parseJson(json);
                lastUpdateTime = System.currentTimeMillis();
                refreshHeader();
            }
        }
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);
        if (data != null) {
            commentMode = data.getBooleanExtra(COMMENT_EXTRA, false);
            // Resets the extra on the intent so that a later read of the same intent does not turn
            // comment mode on again.
            data.putExtra(COMMENT_EXTRA, false);
            content.parseJson(data.getStringExtra("x_bean"));
        }
        // Runs even when the intent is null, so the current content is always passed to
        // setResultData.
        setResultData(content);
    }

    public MoreMenu getMoreMenu(boolean manager) {
        return buildMoreMenu(manager, null);
    }

    public MoreMenu buildMoreMenu(boolean manager, View.OnClickListener listener) {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return null;
        }

        // The menu is built, and its button added, only once; later calls return the cached menu
        // and ignore new manager and listener arguments.
        if (moreMenu == null) {
            MoreClickListener moreClick = new MoreClickListener(false);
            MoreClickListener manageClick = null;
            // Without the manager flag the manage action stays null.
            if (manager) {
                manageClick = new MoreClickListener(true);
            }

            moreMenu = new MoreMenu();
            moreMenu.setActions(manageClick, moreClick, listener);

            activity.addImageButton(R.drawable.icon_more, moreMenu);
        }
        return moreMenu;
    }

    protected class MoreClickListener implements View.OnClickListener {
        boolean confirm;

        public MoreClickListener(boolean confirm) {
            this.confirm = confirm;
        }

        @Override
        public void onClick(View v) {
            // confirm true sends the click to onMoreExtra, false to onMoreDefault.
            if (confirm) {
                onMoreExtra();
            } else {
                onMoreDefault();
            }
        }
    }

    protected void onMoreDefault() {
        Logger.warn("you should override this method");
    }

    protected void onMoreExtra() {
        Logger.warn("you should override this method");
    }

    /** 若 intent 中请求了评论模式，则只执行一次 loadContent */
    public void handleCommentMode() {
        if (commentMode) {
            // Cleared before loading, so a loadContent that leads back to setContent does not load
            // again.
            commentMode = false;
            loadContent();
        }
    }
}

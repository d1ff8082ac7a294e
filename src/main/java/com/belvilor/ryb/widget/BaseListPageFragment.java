package com.belvilor.ryb.widget;

import android.content.Intent;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.app.view.recycler.BaseListFragment;
import com.belvilor.app.view.recycler.PagedList;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.support.message.MessageItem;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.List;

/**
 * Base list page fragment for published info
 * 
 */
public abstract class BaseListPageFragment<T extends PublishedInfo> extends BaseListFragment<T>
        implements AbilityListHandler.OnPageListener<T> {

    private boolean pendingNotify = false;

    @Override
    protected void onResumeReload() {
        super.onResumeReload();

        // The source runs onDataChanged before the adapter is notified, so the adapter sees the
        // updated state.
        BaseListDataSource<T> data = getDataSource();
        if (data != null) {
            data.onDataChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回列表的数据源
     */
    public BaseListDataSource<T> getDataSource() {
        // This is an unchecked cast. itemList must be a BaseListDataSource or this throws
        // ClassCastException.
        return (BaseListDataSource<T>) itemList;
    }

    /**
     * 保存最后一条通知的时间
     */
    public void enableNotify() {
        // This turns saving on. Nothing in this class turns it off again.
        pendingNotify = true;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // 注册分页加载监听
        BaseListDataSource<T> data = getDataSource();
        if (data != null) {
            // This fragment registers for page callbacks each time an intent is handled.
            data.register((AbilityListHandler.OnPageListener<T>) this);
        }
    }

    @Override
    public void onPageLoaded(int pageAt, List<T> changes, boolean finished) {
        boolean firstPage = pageAt == 0;

        // Pages from pageAt on are removed only for a later page with more to load. The first page
        // and the final page leave the list as it is.
        if (!firstPage && !finished) {
            // 刷新, 且不是第1页, 有更多的数据需要显示, 删除指定页面以后的数据
            removePagesFrom(pageAt);
        }

        // A page arrives only on success; later pages are appended (more), page 0 replaces the list.
        onLoadFinished(itemList, true, CollectionUtils.size(changes), !firstPage);
    }

    /**
     * 删除第 pageAt 页以后的数据
     */
    private void removePagesFrom(int pageAt) {
        BaseListDataSource<T> data = getDataSource();
        int end = (pageAt + 1) * data.getPageSize();
        while (data.size() > end) {
            data.removeAt(data.size() - 1);
        }
    }

    @Override
    public void onLoadFinished(PagedList paged, boolean fresh, int changed, boolean moreAt) {
        super.onLoadFinished(paged, fresh, changed, moreAt);

        // The time is saved only after enableNotify, on a first page with items.
        // Item 0 supplies both the message id and the time.
        if (pendingNotify && fresh && changed > 0 && !moreAt) {
            // 保存最新的发布通知时间
            PublishedInfo bean = (PublishedInfo) paged.getItem(0);

            long millis = DateFormatUtil.toMillis(bean.getPostTime());
            MessageItem.saveMessage(getFunctionId(), bean.getId(), millis);
        }

    }

}

/*
 * Keeps the in-memory list of published items behind a paged list. Loaded data arrives through
 * onDataLoaded: during a load-more it is appended, otherwise it replaces the list and the subclass
 * hook onDataChanged runs. Position and id lookups and removals all read the same items list, and
 * they return null or -1 instead of throwing when nothing matches. BaseListPageFragment reaches
 * this source through its itemList, registers for page events, and trims trailing items with
 * removeAt.
 */
package com.belvilor.ryb.widget;

import android.support.annotation.NonNull;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.view.recycler.PagedList;
import com.belvilor.ryb.publish.PublishedInfo;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list data source for all published list
 * 
 */
public abstract class BaseListDataSource<T extends PublishedInfo> extends AbilityListHandler<T>
        implements PagedList<T> {

    /**
     * Published item data list
     */
    protected List<T> items = new ArrayList<>();

    /**
     * @param loadUrl load url to request remote data
     * @param itemClass class of published item
     * @param spaceKey message space key
     */
    public BaseListDataSource(String loadUrl, Class<T> itemClass, String spaceKey) {
        super(loadUrl, itemClass, spaceKey, true);
    }

    /**
     * Callers must not pass the items list itself, because clear would empty it before addAll
     * copies from it.
     */
    protected void replaceItems(@NonNull List<T> data) {
        items.clear();
        items.addAll(data);
    }

    /**
     * Returns true as soon as one item is still publishing. An empty list gives false.
     */
    public boolean hasPending() {
        for (T item : items) {
            if (item.isPublishing()) { return true; }
        }

        return false;
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) { return null; }

        return items.get(position);
    }

    /**
     * A null page is ignored. Appended pages do not call onDataChanged; only a full replace does.
     */
    @Override
    protected void onDataLoaded(List<T> data) {
        if (data == null) {
            return;
        }

        if (isLoadingMore()) {
            items.addAll(data);
        }
        else {
            replaceItems(data);
            onDataChanged();
        }
    }

    @Override
    public int indexOfId(String id) {
        int count = size();
        if (count == 0) {
            return -1;
        }

        for (int i = 0; i < count; i++) {
            String value = items.get(i).getId();
            if (StringUtils.isEqual(id, value)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns a detached copy of positions from (inclusive) to to (exclusive). subList throws
     * IndexOutOfBoundsException when the range falls outside 0..size or from > to.
     */
    public List<T> getRange(int from, int to) {
        return new ArrayList<>(items.subList(from, to));
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Linear scan that returns the first item whose id matches through StringUtils.isEqual, or
     * null.
     */
    @Override
    public T findById(String id) {
        for (T item : items) {
            if (StringUtils.isEqual(id, item.getId())) { return item; }
        }

        return null;
    }

    @Override
    public T removeAt(int position) {
        if (position < 0 || position >= items.size()) { return null; }

        return items.remove(position);
    }

    public abstract void onDataChanged();

    public void setLoadCallback(String url, MsgJsonBody body) {

    }
}

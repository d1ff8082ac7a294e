/*
 * In-memory PagedList backed by an ArrayList; subclasses fetch data and pass each batch to
 * onResult, which replaces or appends items and then reports to the listener. Lookups by id scan
 * the list in order and return the first match.
 */
package com.belvilor.app.view.recycler;

import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.utils.ui.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import common.lib.base.model.ListItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 简单的list实现
 *
 */
public abstract class SimpleItemList<T extends ListItem> implements PagedList<T> {
    private OnLoadListener listener;

    private List<T> items = new ArrayList<>();


    public SimpleItemList(OnLoadListener onLoadListener) {
        listener = onLoadListener;
    }

    /** 通过 index 获取 item */
    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    /** 分页列表总数据大小 */
    @Override
    public int size() {
        return items.size();
    }

    /** 获取最后一条数据的 id */
    public String getLastId() {
        // Returns null for an empty list.
        if (items.isEmpty()) {
            return null;
        }
        return items.get(items.size() - 1).getId();
    }

    /** 查找bean的index */
    @Override
    public int indexOfId(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (StringUtils.isEqual(items.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    /** 查找bean */
    @Override
    public T findById(String id) {
        for (T item : items) {
            if (StringUtils.isEqual(item.getId(), id)) {
                return item;
            }
        }
        return null;
    }

    /** 加载结果返回 */
    protected void onResult(boolean ok, String message, Collection<T> items, boolean more) {
        // more false means a fresh batch replaces the list, more true appends it. Example: 20
        // items plus a batch of 10 with more true gives 30.
        if (ok) {
            if (!more) {
                this.items.clear();
            }
            this.items.addAll(items);
        } else {
            // On failure the items are left as they were and the message is shown as a toast.
            ToastUtils.show(AppEnvInitializer.getInstance().getContext(), message);
        }
        // The third argument is the size of this batch, so the example above reports 10.
        listener.onLoadFinished(this, ok, CollectionUtils.size(items), more);
    }

    @Override
    public T removeAt(int position) {
        T item = null;
        // A position out of range returns null and leaves the list unchanged.
        if (position >= 0 && position < items.size()) {
            item = items.remove(position);
        }
        return item;
    }
}

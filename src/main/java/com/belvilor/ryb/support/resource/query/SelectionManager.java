/*
 * Keeps the list of selected resources under a size limit and tells registered listeners after
 * each change. setSelected is the only mutation: selecting adds while below maxCount and otherwise
 * shows a tip, and unselecting removes. isSelected matches by id. release drops the context,
 * listeners and list, and getSelectedItems recreates an empty list afterwards.
 */
package com.belvilor.ryb.support.resource.query;

import android.content.Context;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源选择管理器
 */
public class SelectionManager {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public static final int DEFAULT_MAX_COUNT = 9;

    public static final int MAX_RESOURCE_COUNT = 17;

    private Context context;

    /**
     * 选择发生时的回调的监听器
     */
    private List<SelectionListener> listeners;

    /**
     * 已选择资源清单
     */
    private List<ResourceInfo> selectedItems;

    /**
     * 最大可选个数
     */
    private int maxCount;

    public SelectionManager(Context context) {
        this.context = context;
        this.listeners = new ArrayList<SelectionListener>();
        selectedItems = new ArrayList<ResourceInfo>();

        // must init max selectable count
        this.maxCount = DEFAULT_MAX_COUNT;
    }

    public void setMaxCount(int maxCount) {
        // Zero or negative limits are ignored, and the previous limit, 9 by default, stays.
        if (maxCount > 0) {
            this.maxCount = maxCount;
        }
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        context = null;
        listeners.clear();
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
    }

    /**
     * get selected resource count
     */
    public int getSelectedCount() {
        return CollectionUtils.size(selectedItems);
    }

    /**
     * set one resource's selection state
     *
     * @param info
     * @param selected is true means to select, false means unselect
     * @return whether the selection changed
     */
    public boolean setSelected(ResourceInfo info, boolean selected) {
        Logger.callerInfo();
        boolean changed = false;
        if (selected) {
            int size = CollectionUtils.size(selectedItems);
            int maxSize = maxCount;
            // Example: with the default limit of 9 and nine items selected, a further select shows
            // the tip and returns false without notifying listeners.
            if (size >= maxSize) {
                ToastUtils.show(context, context.getString(R.string.photo_choose_max_tip, maxSize));
            }
            else {
                if (selectedItems.add(info)) {
                    changed = true;
                }
            }
        }
        else {
            // Unselecting always counts as a change, even when info was not in the list, so
            // listeners fire. Removal uses ResourceInfo equality while isSelected compares ids.
            selectedItems.remove(info);
            changed = true;
        }

        if (changed) {
            // Listeners run synchronously on the caller's thread, in registration order.
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged();
            }
        }
        return changed;
    }

    public boolean isSelected(ResourceInfo info) {
        if (getSelectedCount() == 0) {
            return false;
        }
        for (ResourceInfo item : selectedItems) {
            if (StringUtils.isEqual(item.getId(), info.getId())) {
                return true;
            }
        }
        return false;
    }

    public List<ResourceInfo> getSelectedItems() {
        // After release the list is null; this recreates an empty one, so callers always get a
        // list.
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        return selectedItems;
    }
}

package com.belvilor.app.view.recycler;

import common.lib.base.model.ListItem;

/**
 * 带分页的列表
 *
 */
public interface PagedList<T extends ListItem> extends ItemList<T>, ListLoader {

	/** 分页数据加载回调 */
	interface OnLoadListener {
		/** 列表加载完成 */
		void onLoadFinished(PagedList list, boolean result, int pageIndex, boolean more);
	}
}

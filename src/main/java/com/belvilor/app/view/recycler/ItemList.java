package com.belvilor.app.view.recycler;

import common.lib.base.model.ListItem;

/**
 * 项目列表
 *
 */
public interface ItemList<T extends ListItem> {

	/** 返回分页列表的大小 */
	int size();

	/** 通过 index 获取 item */
	T getItem(int position);

	/** 通过 index 删除数据 */
	T removeAt(int position);

	/** 获取 item index */
	int indexOfId(String itemId);

	/** 通过 id 获取 item */
	T findById(String itemId);
}

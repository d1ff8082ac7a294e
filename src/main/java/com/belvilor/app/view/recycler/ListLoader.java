package com.belvilor.app.view.recycler;

/**
 * 数据加载器
 *
 */
public interface ListLoader {

	/** 数据刷新 */
	void refresh();

	/** 更多数据加载 */
	void loadMore();

	/** 获取当前分页索引 */
    int getPageIndex();

    /** 停止加载 */
    void stop();
}

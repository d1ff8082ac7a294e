/*
 * Implements the paged-list interface over one ArrayList. Each position and id lookup reads that
 * list directly, and subclasses fill it.
 */
package com.belvilor.aclive.paging

import com.belvilor.app.view.recycler.PagedList
import common.lib.base.model.ListItem

/**
 * description ： 分页列表接口 的基础实现类
 */
abstract class BaseDataList<T : ListItem> : PagedList<T> {
    val dataList = ArrayList<T>()

    override fun getItem(position: Int): T {
        // Throws IndexOutOfBoundsException for a position outside 0 until size.
        return dataList[position]
    }

    override fun size(): Int {
        return dataList.size
    }

    /**
     * Scans in order and returns the first matching index, or -1 if no item has that id.
     */
    override fun indexOfId(id: String?): Int {
        for (i in dataList.indices) {
            if (dataList[i].id == id) {
                return i
            }
        }
        return -1
    }

    override fun findById(id: String?): T? {
        for (bean in dataList) {
            if (bean.id == id) {
                return bean
            }
        }
        return null
    }

    /**
     * Returns the removed item and shifts later items one position left.
     */
    override fun removeAt(position: Int): T {
        return dataList.removeAt(position)
    }
}

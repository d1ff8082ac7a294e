/*
 * Loads one paged list. refresh and loadMore set the lastId cursor on the shared request, set
 * isLoadMore, and send the request through requester. The callback parses the array under respKey
 * into clazz items and either replaces dataList or appends to it, depending on isLoadMore. The
 * observer hears about every response, successful or not, and stop detaches it.
 */
package com.belvilor.aclive.paging

import com.belvilor.aclive.utils.UpdateObserver
import common.lib.base.model.ListItem
import com.belvilor.app.entity.bean.BaseBean
import lib.common.base.data.json.JsonArrayUtils
import com.belvilor.base.json.BaseResponse
import com.belvilor.base.json.JsonRequester
import org.json.JSONObject

/**
 * 单一的分页列表数据加载控制类，包含分页请求的发布，以及请求结果的解析
 *
 * @param <T> 单个数据的格式
 */
class PagedDataController<T : ListItem>(
    val clazz: Class<T>,
    var request: PageRequest
) : BaseDataList<T>() {

    var observer: UpdateObserver? = null
    var isLoadMore: Boolean = false
        private set
    /**
     * Size of the latest batch; zero after an empty page.
     */
    var lastRetCount: Int = 0

    val requester = JsonRequester(PageResponse::class.java, object : JsonRequester.Callback<PageResponse> {
        override fun onResponse(response: PageResponse) {
            if (response.isSuccess) {
                // A failed response leaves dataList unchanged but still reaches the observer.
                loadDataList(response.parseList(request.respKey, clazz), isLoadMore)
            }

            observer?.onUpdate(response.simple())
        }
    })

    fun loadDataList(list: List<T>, moreFlag: Boolean = false) {
        if (!moreFlag) {
            // 非继续加载则先清空所有
            dataList.clear()
        }

        lastRetCount = list.size
        dataList.addAll(list)
    }

    fun insertDataList(list: List<T>, pos: Int = 0) {
        if (list.isEmpty()) {
            return
        }

        if (!dataList.isNullOrEmpty()) {
            // Drops only BaseBean items whose isDeleted is true; other items stay.
            dataList.removeIf { t ->
                (t as? BaseBean)?.isDeleted() ?: false
            }
        }

        // pos indexes the list after the removal, so a pos past the new size throws.
        dataList.addAll(pos, list)
    }

    // 以下继承自PagedList

    override fun refresh() {
        isLoadMore = false
        request.lastId = ""
        requester.send(request)
    }

    override fun loadMore() {
        isLoadMore = true
        // With no items there is no cursor, so loadMore falls back to refresh, which resets
        // isLoadMore to false.
        if (dataList.isEmpty()) {
            refresh()
            return
        }

        // The cursor is the id of the last item held; for items a, b, c, lastId is c.
        request.lastId = dataList[dataList.size - 1].id
        requester.send(request)
    }

    override fun getPageIndex(): Int {
        // Returns the page size, not a page number.
        return request.loadSize
    }

    override fun stop() {
        // Only detaches the observer; a response already in flight still updates dataList.
        observer = null
    }

    class PageResponse : BaseResponse() {
        var json: JSONObject? = null

        override fun fromJson(json: JSONObject?) {
            super.fromJson(json)
            // Keeps the whole raw object so parseList can read any key later.
            this.json = json
        }

        fun <T : JsonArrayUtils?> parseList(listKey: String, clazz: Class<T>): MutableList<T> {
            val json = this.json
            // Returns an empty list when no JSON was received.
            return if (json != null) {
                JsonArrayUtils.parseList(clazz, json.optJSONArray(listKey))
            } else {
                ArrayList()
            }
        }
    }
}

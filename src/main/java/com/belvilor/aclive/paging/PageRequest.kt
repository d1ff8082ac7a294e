/*
 * Adds paging fields to a REST request. loadSize is always sent as the page size, lastId is sent
 * as the cursor, and respKey names the response array that PagedDataController parses.
 */
package com.belvilor.aclive.paging

import com.belvilor.app.util.Logger
import com.belvilor.base.json.BaseRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * description ： 分页请求的基本参数支持
 */
open class PageRequest(var respKey: String, restPath: String) : BaseRequest(restPath) {
    var lastId: String? = null
    var loadSize = 20

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            try {
                // A JSONException is logged, not thrown, so the base fields are still returned.
                this.put("loadSize", loadSize)
                // putOpt leaves lastId out while it is null.
                this.putOpt("lastId", lastId)
            } catch (e: JSONException) {
                Logger.logException(e)
            }
        }
    }
}

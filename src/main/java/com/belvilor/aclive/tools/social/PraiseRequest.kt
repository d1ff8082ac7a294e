/*
 * Builds a praise request naming the content, its publisher and optionally a function.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

class PraiseRequest

/**
 * 点赞请求
 * @param resId 点赞内容ID
 * @param publisherId 发布者ID
 * @param functionId 功能ID，仅大于0时写入请求
 */
constructor(var resId: String,
            val publisherId: String,
            val functionId: Int = -1) : BaseRequest(17) {

    override fun toJson(): JSONObject {
        val json = super.toJson()

        // The same resId is sent under both resourceId and contentId.
        json.putOpt("resourceId", resId)
        json.putOpt("contentId", resId)
        json.put("type", 0)
        json.putOpt("pUserId", publisherId)
        // So the default -1, and 0, omit the key.
        if (functionId > 0) {
            json.put("functionId", functionId)
        }

        return json
    }
}

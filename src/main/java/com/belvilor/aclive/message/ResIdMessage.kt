/*
 * Request message with code 22 that adds the resource id under the "resId" key to the base request
 * JSON.
 */
package com.belvilor.aclive.message

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

/**
 * 按资源id的请求消息
 *
 * @param resId 资源id
 */
class ResIdMessage(val resId: String) : BaseRequest(22) {

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("resId", resId)
        }
    }
}

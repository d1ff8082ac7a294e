/*
 * Request message with code 19 carrying a nullable resource id; putOpt leaves out the "resourceId"
 * key when it is null.
 */
package com.belvilor.aclive.push.bean

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

/**
 * 按资源id的请求消息
 *
 * @param resourceId 资源id
 */
class ResourceRefMessage(val resourceId: String?) : BaseRequest(19) {

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("resourceId", resourceId)
        }
    }
}

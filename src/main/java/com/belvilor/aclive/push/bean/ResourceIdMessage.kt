/*
 * Request message with code 23 that adds a non-null resource id under the "resourceId" key to the
 * base request JSON.
 */
package com.belvilor.aclive.push.bean

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

/**
 * 按资源id的请求消息
 *
 * @param resourceId 资源id
 */
class ResourceIdMessage(val resourceId: String) : BaseRequest(23) {

    override fun toJson(): JSONObject {
        return super.toJson().also {
            it.putOpt("resourceId", resourceId)
        }
    }
}

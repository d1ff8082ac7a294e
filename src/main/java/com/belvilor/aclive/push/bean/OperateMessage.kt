/*
 * Request message with code 20 sending a resource id and an integer operation type.
 */
package com.belvilor.aclive.push.bean

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

/**
 * 资源操作请求消息
 *
 */
class OperateMessage : BaseRequest(20) {

    /** 资源id */
    var resourceId: String? = null

    /** 操作类型 */
    var operateType = 0

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            putOpt("resourceId", resourceId)
            // put always writes operateType, while putOpt leaves out resourceId when it is null.
            put("operateType", operateType)
        }
    }

}

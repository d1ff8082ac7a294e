/*
 * Serializes a MSG_CLASS_DYNAMIC_DEL request by adding dynId to the JSON built by
 * BaseRequest.toJson.
 */
package com.belvilor.ryb.dynamic

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

/**
 * 删除动态
 *
 */
class DynamicDelMsg(private var dynId: String?) : BaseRequest("MSG_CLASS_DYNAMIC_DEL") {

    override fun toJson(): JSONObject {
        var json = super.toJson()
        json.putOpt("dynId", dynId)
        return json
    }
}

/*
 * Response message carrying a resource id and its push stream address. fromJson fills both fields,
 * toJson writes them back, and isValid checks that both are present before the address is used.
 */
package com.belvilor.aclive.push.bean

import com.belvilor.base.json.BaseResponse
import lib.common.base.util.StringUtils
import org.json.JSONObject

/**
 * 推流信息响应消息
 *
 */
class PushInfoMessage : BaseResponse() {

    /** 资源身份编号 */
    var resourceId: String? = null

    /** 资源推流地址 */
    var pushUrl: String? = null

    /**
     * 校验消息是否有效
     *
     * @return true, 有效
     */
    fun isValid(): Boolean {
        // Both fields must be non-empty by StringUtils.isEmpty for the message to count as valid.
        return !StringUtils.isEmpty(resourceId) && !StringUtils.isEmpty(pushUrl)
    }

    override fun toJson(): JSONObject {
        return super.toJson().also {
            it.putOpt("resourceId", resourceId)
            it.putOpt("pushUrl", pushUrl)
        }
    }

    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)
        json ?: return

        // A missing key becomes an empty string, not null, so isValid then returns false.
        resourceId = json.optString("resourceId")
        pushUrl = json.optString("pushUrl")
    }
}

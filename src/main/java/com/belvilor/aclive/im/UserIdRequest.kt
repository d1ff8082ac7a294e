/*
 * Request that adds userId to the base JSON fields; putOpt leaves the key out while userId is
 * null.
 */
package com.belvilor.aclive.im

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

/**
 * 查询聊天tls签名
 */
class UserIdRequest : BaseRequest(21) {

    var userId: String? = null

    override fun toJson(): JSONObject {
        return super.toJson().also { j -> j.putOpt("userId", userId) }
    }
}

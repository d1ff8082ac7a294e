/*
 * Request with message code 16 that carries a single commentId on top of the base request JSON.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

class CommentRequest(val commentId: String) : BaseRequest(16) {

    override fun toJson(): JSONObject {
        val json = super.toJson()

        json.putOpt("commentId", commentId)

        return json
    }
}

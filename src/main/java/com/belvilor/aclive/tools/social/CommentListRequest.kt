/*
 * Builds the paged comment-list request, adding the optional contentId to the base page JSON and a
 * fixed functionId of 0.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.aclive.paging.PageRequest
import com.belvilor.aclive.util.getMessage
import org.json.JSONObject

// 14: 评论列表消息码
class CommentListRequest constructor(var contentId: String? = null)
    : PageRequest("commentList", getMessage(14)) {

    override fun toJson(): JSONObject {
        val json = super.toJson()

        json.putOpt("contentId", contentId)
        json.put("functionId", 0)

        return json
    }
}

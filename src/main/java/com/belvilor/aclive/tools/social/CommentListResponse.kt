/*
 * Parses a comment-list reply, turning the commentList array into Comment objects after the base
 * fields are read.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.app.comment.Comment
import com.belvilor.base.json.BaseResponse
import lib.common.base.data.json.JsonArrayUtils
import org.json.JSONObject

class CommentListResponse : BaseResponse() {

    var commentList: List<Comment>? = null

    override fun fromJson(json: JSONObject?) {
        super.fromJson(json)

        // With null json, commentList keeps its prior value.
        if (json != null) {
            commentList = JsonArrayUtils.parseList(Comment::class.java, json.optJSONArray("commentList"))
        }
    }
}

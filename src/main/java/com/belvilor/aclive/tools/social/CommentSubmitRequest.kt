/*
 * Submit request, message code 15, that fills the FunctionComment's parent fields from reply and
 * appends it to the base JSON.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.app.core.env.AppEnv
import com.belvilor.app.comment.Comment
import com.belvilor.app.comment.FunctionComment
import com.belvilor.base.json.BaseRequest
import org.json.JSONObject

class CommentSubmitRequest constructor(val comment: FunctionComment,
                                       val reply: Comment)
    : BaseRequest(15) {

    override fun toJson(): JSONObject {
        // These fields are set at serialization and mutate the passed comment, so each toJson call
        // uses the session id current at that moment.
        comment.userId = AppEnv.getSession().id
        comment.pId = reply.id
        comment.pContent = reply.content
        comment.pUserId = reply.userId
        comment.pUserName = reply.userName

        var json = super.toJson()
        json = comment.appendJson(json)

        return json
    }
}

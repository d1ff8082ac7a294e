/*
 * Builds a CommentSubmitRequest from reply text and the content being commented on, choosing whom
 * the reply targets.
 */
package com.belvilor.aclive.tools.social

import com.belvilor.app.comment.Comment
import com.belvilor.app.comment.FunctionComment
import com.belvilor.app.entity.bean.BaseBean

/**
 * 创建评论请求
 * @param content 评论内容
 * @param contentInfo 评论内容信息
 * @param comment 被回复的评论，为空时回复内容发布者
 * @param functionId 功能ID
 */
fun createCommentRequest(content: String,
                         contentInfo: BaseBean,
                         comment: Comment? = null,
                         functionId: Int = -1): CommentSubmitRequest {
    val reply = comment ?: Comment()
    // The new Comment gets only userId and userName; its id and content, later copied into the
    // submit request, keep whatever Comment defaults to.
    if (null == comment) {
        reply.userId = contentInfo.userId
        reply.userName = contentInfo.userName
    }

    val funComment = FunctionComment()
    funComment.functionId = functionId
    funComment.contentId = contentInfo.id
    funComment.content = content

    return CommentSubmitRequest(funComment, reply)
}

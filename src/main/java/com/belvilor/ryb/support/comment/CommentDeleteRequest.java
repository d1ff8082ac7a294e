/*
 * Deletes a comment by sending its id as one "commentId" key-value pair under the
 * "MSG_COMMENT_DEL" message key, with the outcome reported through the DataHandler callback the
 * caller sets.
 */
package com.belvilor.ryb.support.comment;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.common.ability.model.KeyValueRequest;

/**
 * 删除评论请求
 * 
 */
public class CommentDeleteRequest extends DataHandler {

    public static final String DELETE_MSG_KEY = "MSG_COMMENT_DEL";

    public CommentDeleteRequest() {
        super(DELETE_MSG_KEY);
    }

    @Override
    public void request(String commentId) {
        send(new KeyValueRequest("commentId", commentId));
    }

}

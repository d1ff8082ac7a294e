package com.belvilor.ryb.support.comment;

import com.belvilor.app.service.data.DataHandler;
import com.belvilor.app.service.data.request.RequestParam;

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
    public void fillParams(String commentId) {
        // The only parameter sent is the comment id, under the key "commentId".
        addParam(new RequestParam("commentId", commentId));
    }

}

/*
 * Sends a new comment under "MSG_COMMENT_POST" and returns the server's Comment through the
 * CancelableTask callback. postComment takes its ids from the two-argument constructor and its
 * author from the current session. When replying, it copies the target's id, content, user id and
 * name into the parent fields. postReply instead takes the ids as arguments and copies an existing
 * comment's own author, content and parent fields.
 */
package com.belvilor.ryb.support.comment;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.comment.FunctionComment;
import com.belvilor.app.common.task.CancelableTask;

/**
 * 发表评论请求
 * 
 */
public class CommentPostRequest extends CancelableTask<Comment> {

    public static final String POST_MSG_KEY = "MSG_COMMENT_POST";

    private int funcId;

    private String contId;

    /**
     * This constructor leaves funcId at 0 and contId null, and postComment sends those values as
     * they are; postReply supplies its own ids.
     */
    public CommentPostRequest() {
        super(POST_MSG_KEY, Comment.class);
    }

    public CommentPostRequest(int funcId, String contId) {
        this();
        this.contId = contId;
        this.funcId = funcId;
    }

    /**
     * 发表评论回复
     * 
     * @param funcId
     * @param contId
     * @param reply
     */
    public void postReply(int funcId, String contId, Comment reply) {
        FunctionComment comment = new FunctionComment();

        comment.setFunctionId(funcId);
        comment.setContentId(contId);
        comment.setUserId(reply.getUserId());
        comment.setContent(reply.getContent());
        comment.setPId(reply.getPId());
        comment.setPUserId(reply.getPUserId());
        comment.setPUserName(reply.getPUserName());
        comment.setPContent(reply.getPContent());

        send(comment);
    }

    /**
     * 发表评论
     * 
     * @param replyFrom 评论的内容
     * @param replyTo 被评论的对象
     */
    public void postComment(String replyFrom, Comment replyTo) {
        FunctionComment comment = new FunctionComment();

        comment.setFunctionId(funcId);
        comment.setContentId(contId);
        comment.setContent(replyFrom);
        comment.setUserId(AppEnv.getSession().getId());

        // A null target posts a top-level comment with no parent fields set.
        if (replyTo != null) {
            comment.setPId(replyTo.getId());
            comment.setPContent(replyTo.getContent());
            comment.setPUserId(replyTo.getUserId());
            comment.setPUserName(replyTo.getUserName());
        }

        send(comment);
    }
}

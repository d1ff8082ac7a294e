/*
 * Handles taps on a row of the replay comment list. A reply opens an input dialog and posts the
 * typed text as a reply to that comment. A delete asks for confirmation and then deletes the
 * comment on the server. Both paths share one JsonRequester. On a successful response they update
 * the list through the adapter given to setAdapter, which LiveCommentAdapter.setItemHandler passes
 * in. Until that adapter is set, requests still go out but the list is not touched.
 */
package com.belvilor.aclive.im;

import android.app.Dialog;

import com.belvilor.aclive.R;
import com.belvilor.aclive.push.play.PhoneLivePlayActivity;
import com.belvilor.aclive.tools.social.CommentRequest;
import com.belvilor.aclive.tools.social.CommentRequestFactoryKt;
import com.belvilor.aclive.tools.social.LiveCommentAdapter;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.comment.CommentViewHolder;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.dialog.InputDialog;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.JsonRequester;

import lib.common.base.util.StringUtils;

/**
 * 直播回放评论行的点击：回复（输入后发出对该评论的回复）、删除自己的评论（确认后删除）。
 */
public class CommentItemHandler implements CommentViewHolder.CommentListener {

    private final PhoneLivePlayActivity activity;

    /**
     * One requester serves both replies and deletions, and each callback checks isSuccess before
     * changing the list.
     */
    private final JsonRequester<BaseResponse> requester = new JsonRequester<>(BaseResponse.class);

    private LiveCommentAdapter adapter;

    public CommentItemHandler(PhoneLivePlayActivity activity) {
        this.activity = activity;
    }

    public void setAdapter(LiveCommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onUserClick(String userId) {
        // 直播页不打开个人资料
    }

    @Override
    public void onReply(final Comment comment) {
        InputDialog dialog = new InputDialog(activity, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // After trim, input that is only whitespace counts as empty, so confirming it
                // sends nothing.
                String text = ((InputDialog) dialog).getInputText().toString().trim();
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // The request is built from the text, the activity's current video, the replied-to
                // comment and the activity's functionId. After success the whole first page is
                // reloaded instead of inserting the reply locally.
                requester.request(CommentRequestFactoryKt.createCommentRequest(text, activity.getVideoRes(),
                        comment, activity.functionId()), new JsonRequester.Callback<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSuccess() && null != adapter) {
                            adapter.reload();
                        }
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        activity.showDialog(dialog);
        // The title is the reply label, a space and the commenter's name, and it is set once the
        // dialog has been shown.
        dialog.setTitle(activity.getString(R.string.common_text_reply) + " " + comment.getUserName());
    }

    @Override
    public void onDelete(final Comment comment) {
        activity.createAlertDialog(R.string.common_btn_delete_tip, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // The delete request carries only the comment id. On success the row is removed
                // locally through removeComment, with no reload.
                requester.request(new CommentRequest(comment.getId()), new JsonRequester.Callback<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSuccess() && null != adapter) {
                            adapter.removeComment(comment);
                        }
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }
}

/*
 * The screen for writing a comment or a reply. handleIntent reads the reply target, the content id
 * and the function id, then builds the CommentPostRequest with its callback. initViews reads
 * replyTo to choose the hint, so it depends on handleIntent having run first. The publish action
 * sends non-empty text and shows a loading dialog. The callback hides that dialog, then either
 * finishes with RESULT_OK or shows the error. Destroying the view stops the request.
 */
package com.belvilor.ryb.support.comment;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.ryb.R;

import lib.common.base.util.StringUtils;

/**
 * 评论发布
 * 
 */
public class CommentPublishFragment extends BaseFragment {

    /** 被评论的对象 */
    public static final String EXTRA_REPLY = "x_reply";

    /** 发表评论内容ID */
    public static final String EXTRA_CONT_ID = "x_cont_id";

    /** 功能ID */
    public static final String EXTRA_FUNC_ID = "x_func_id";

    private Comment replyTo;

    private CommentPostRequest postRequest;

    private EditText inputView;

    /**
     * RESULT_OK lets a caller that launched this page for a result, such as CommentBaseFragment,
     * reload its content.
     */
    private CancelableTask.ResponseCallback<Comment> postCallback = new CancelableTask.ResponseCallback<Comment>() {

        @Override
        public void onResponse(int ret, Comment comment) {
            hideLoading();
            if (ret == 0) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            else {
                showError(ret);
            }
        }
    };

    private void submitComment() {

        String content = inputView.getText().toString();
        // Empty input, or a request already cleared by onDestroyView, makes the tap do nothing.
        if (!StringUtils.isEmpty(content) && postRequest != null) {
            postRequest.postComment(content, replyTo);
            showLoadingDialogRes(R.string.common_publishing);
        }
    }

    @Override
    protected void initViews(View rootView) {

        super.initViews(rootView);

        inputView = (EditText) rootView.findViewById(R.id.et_input);

        // The generic hint is used when there is no target, or the target has no id, as with the
        // FunctionComment built for a new top-level comment.
        if (replyTo == null || StringUtils.isEmpty(replyTo.getId())) {
            inputView.setHint(R.string.comment_publish_hint);
        }
        else {
            inputView.setHint(getString(R.string.comment_reply_hint, replyTo.getUserName()));
        }
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> array = super.getActionListeners();
        // The publish action is keyed by its string resource id and added to whatever actions the
        // base class returns.
        array.put(R.string.common_text_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        return array;
    }

    @Override
    public int getTitleRes() {
        return R.string.comment_publish_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the request makes a later submitComment a no-op.
        if (postRequest != null) {
            postRequest.stop();
            postRequest = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_comment_publish;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // The target arrives as the string produced by Comment.toString in launchForResult and is
        // rebuilt with parseJson.
        String replyToJson = intent.getStringExtra(EXTRA_REPLY);
        if (!StringUtils.isEmpty(replyToJson)) {
            this.replyTo = new Comment();
            this.replyTo.parseJson(replyToJson);
        }

        String contId = intent.getStringExtra(EXTRA_CONT_ID);
        // If no function id was passed, the fragment's own function id is used.
        int funcId = intent.getIntExtra(EXTRA_FUNC_ID, getFunctionId());

        postRequest = new CommentPostRequest(funcId, contId);

        postRequest.setCallback(postCallback);
    }
}

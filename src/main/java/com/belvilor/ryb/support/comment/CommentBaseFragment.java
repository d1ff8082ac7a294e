/*
 * A base detail page for a published item that shows that item's comments below its header. It
 * creates a CommentListController at construction and configures it from the intent with this
 * fragment as host and REQUEST_COMMENT, so replies open the publish page for a result. A
 * successful result reloads the item through the presenter. A refresh reloads the comments,
 * finishing copies the leading comments into the item, and destroying the view stops the
 * controller.
 */
package com.belvilor.ryb.support.comment;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.app.comment.FunctionComment;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.publish.PublishedInfoFragment;

/**
 * 评论详情页面的基类
 * 
 * @param <T>
 */
public abstract class CommentBaseFragment<T extends PublishedInfo> extends PublishedInfoFragment<T> {

    /** 发布评论页面的请求码 */
    public static final int REQUEST_COMMENT = 0x11;

    /** 发布评论控制器 */
    private CommentListController commentController;

    /**
     * The controller must exist before handleIntent runs, because handleIntent configures it.
     */
    public CommentBaseFragment() {
        commentController = new CommentListController();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPendingRefresh() {
        // A pending refresh opens the publish page aimed at the item itself: a FunctionComment
        // carrying only the item's id and this page's function id.
        if (publishedInfo != null) {
            // 启动评论发布页面
            FunctionComment replyTo = new FunctionComment();
            replyTo.setContentId(((PublishedInfo) publishedInfo).getId());
            replyTo.setFunctionId(getFunctionId());
            commentController.startReply(replyTo);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            // The content id comes from the "x_id" extra. Since REQUEST_COMMENT (0x11) is above
            // zero and a host is given, startReply will use launchForResult.
            String contId = intent.getStringExtra("x_id");
            commentController.configure(getFunctionId(), contId, this, REQUEST_COMMENT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean result = (resultCode == Activity.RESULT_OK);

        // Only a RESULT_OK coming back from the publish page triggers the reload; cancelled or
        // other request codes leave the item as it is.
        if (result && requestCode == REQUEST_COMMENT) {
            // 发表评论成功后，重新获取最新内容详情
            if (publishedInfo != null) {
                presenter.loadByContentId(((PublishedInfo) publishedInfo).getId());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Stopping after the base teardown cancels any pending post and clears the host and
        // listener, so later replies no longer come back to this fragment.
        commentController.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinish() {

        // Copies at most two cached comments into the published item before the base class returns
        // it as the result.
        if (publishedInfo != null) {
            ((PublishedInfo) publishedInfo).setFiles(commentController.getPreviewComments());
        }

        super.onFinish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkPendingRefresh() {
        // The comment list is reloaded before the base class checks for a pending refresh.
        commentController.refresh();
        super.checkPendingRefresh();
    }

    @Override
    protected void setupHeader(HeaderFooterRecyclerView recyclerView) {
        // The adapter is created after the base header is set up. Its constructor attaches the
        // load-more handler and the controller callback, so no field here needs to keep it.
        super.setupHeader(recyclerView);

        // 创建评论列表适配器
        new CommentAdapter(getActivity(), commentController, recyclerView);
    }
}

/*
 * Loads pages of comments for one function id and content id and caches them newest-first. It also
 * launches the publish page and posts or deletes comments. configure, or the two-argument
 * constructor, must set the ids first, because createRequest and the post request both read them.
 * Each loaded page passes through onDataLoaded, which replaces the cache on refresh and appends on
 * load-more. Server-confirmed posts and deletes adjust replyCount, which is kept apart from the
 * cache size. stop cancels the pending post and drops the host and listener.
 */
package com.belvilor.ryb.support.comment;

import android.content.Intent;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.service.data.request.ListRequest;
import com.belvilor.app.component.message.request.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.common.base.util.StringUtils;

/**
 * 评论列表加载控制器，用于管理拉取评论列表数据
 * 
 */
public class CommentListController extends AbilityListHandler<Comment> {

    /** 缓存的评论列表 */
    private List<Comment> comments;

    /** 评论总数 */
    private int replyCount;

    /** 发布评论的功能号 */
    private int funcId;

    /** 发布评论的内容ID */
    private String contId;

    /** 启动发布页面的request code */
    private int requestCode;

    /** 启动发布页面的Activity */
    private ActivityHost host;

    /** 评论发布请求 */
    private CommentPostRequest postRequest;

    /** 本地缓存预览评论的最大数量 */
    private static final int MAX_PREVIEW_CACHE = 2;

    /** 评论发表结果回调 */
    private CommentResultListener listener;

    /**
     * 构造函数
     */
    public CommentListController() {
        super("MSG_COMMENT_DETAIL", Comment.class, "commentList");
        comments = new ArrayList<Comment>();
    }

    /**
     * 获取评论总数
     * 
     * @return
     */
    public int getCommentCount() {
        // This is the size of the loaded cache, not replyCount; the adapter uses it as its row
        // count.
        return comments.size();
    }

    public String getContId() {
        return contId;
    }

    public int getFuncId() {
        return funcId;
    }

    /**
     * 获取本地缓存预览评论数据列表，用于更新内容列表对应的评论预览数据
     * 
     * @return
     */
    public List<Comment> getPreviewComments() {
        // 确保预览评论列表大小不超过MAX_PREVIEW_CACHE个
        List<Comment> files = new ArrayList<Comment>(MAX_PREVIEW_CACHE);
        // Copies the head of the cache into a new list: 5 cached comments give the first 2, 1
        // gives 1, and an empty cache gives an empty list. The Comment objects themselves are
        // shared with the cache.
        for (int i = 0; i < MAX_PREVIEW_CACHE; i++) {
            if (i < comments.size()) {
                files.add(comments.get(i));
            }
            else {
                break;
            }
        }
        return files;
    }

    /**
     * @return the replyCount
     */
    public int getReplyCount() {
        return replyCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {

        super.stop();

        // Dropping the request makes the next postComment build a fresh one with the ids
        // configured at that time.
        if (postRequest != null) {
            postRequest.stop();
            postRequest = null;
        }

        // With requestCode 0 and no host, startReply falls back to a plain launch until configure
        // is called again.
        requestCode = 0;
        host = null;
        listener = null;
    }

    /**
     * 配置功能号、内容ID以及Activity、request code，用于在点击评论时启动评论发布页面
     * 
     * @param funcId
     * @param contId
     * @param host
     * @param requestCode
     */
    public void configure(int funcId, String contId, ActivityHost host, int requestCode) {
        this.requestCode = requestCode;
        this.host = host;
        this.contId = contId;
        this.funcId = funcId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDataLoaded(List<Comment> moreComments) {

        // A null page leaves the cache unchanged.
        if (moreComments == null) {
            return;
        }

        // Sorting only reorders the arriving page. A load-more page is appended after the existing
        // comments and is not merged with them.
        Collections.sort(moreComments, new Comparator<Comment>() {

            @Override
            public int compare(Comment lhs, Comment rhs) {

                // The arguments are swapped relative to StringUtils.compare on the time strings,
                // which reverses that order so later times come first.
                return StringUtils.compare(rhs.getCommentTime(), lhs.getCommentTime());
            }
        });

        // 非加载更多时，先清空列表
        if (!isLoadingMore()) {
            comments.clear();
        }

        comments.addAll(moreComments);
    }

    /**
     * 获取评论对象
     * 
     * @param position
     * @return
     */
    public Comment getComment(int position) {
        // Out-of-range or empty lookups return null instead of throwing, so callers can receive
        // null.
        if (comments.isEmpty()) {
            return null;
        }
        if (position < 0 || position >= comments.size()) {
            return null;
        }
        return comments.get(position);
    }

    /**
     * 设置内容评论总数
     * 
     * @param replyCount
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * 构造函数
     * 
     * @param funcId 功能号
     * @param contId 内容id
     */
    public CommentListController(int funcId, String contId) {
        this();
        // No host and a request code of 0 mean startReply from this controller always uses a plain
        // launch.
        configure(funcId, contId, null, 0);
    }

    @Override
    protected BaseRequest createRequest(String cursor) {

        // Each page request carries the configured function and content ids, with the paging
        // cursor as its key.
        ListRequest listRequest = new ListRequest();
        listRequest.setFuncId(funcId);
        listRequest.setContId(contId);
        listRequest.setKey(cursor);
        return listRequest;
    }

    /**
     * 删除评论
     * 
     * @param comment
     */
    public void deleteComment(final Comment comment) {

        // A new request is made for each delete, so several deletes can be in flight at once.
        CommentDeleteRequest deleteRequest = new CommentDeleteRequest();

        deleteRequest.setCallback(new DataHandler.DataHandlerCallback() {
            @Override
            public void onResult(int ret) {
                if (ret == 0) {
                    // Removal uses Comment equality. Only if the comment is still cached does the
                    // count drop and a notification go out, and the count never goes below zero.
                    if (comments.remove(comment)) {
                        if (replyCount > 0) {
                            replyCount--;
                        }
                        // The registered callback receives the updated list, which lets the
                        // adapter redraw.
                        notifyCallback(comments);
                    }
                }
            }

        });

        // The request is sent only after its callback is set, so the result is not missed.
        deleteRequest.request(comment.getId());

    }

    /**
     * 开始评论
     * 
     * @param replyTo 被评论的对象
     */
    public void startReply(Comment replyTo) {
        // Both a host and a positive request code are needed; a host with code 0 still gets a
        // plain launch.
        if (host != null && requestCode > 0) {
            launchForResult(funcId, contId, replyTo, host, requestCode);
        }
        else {
            launch(funcId, contId, replyTo);
        }
    }

    /**
     * 启动评论发布页面
     * 
     * @param funcId
     * @param contId
     * @param replyTo
     */
    public static void launch(int funcId, String contId, Comment replyTo) {
        launchForResult(funcId, contId, replyTo, null, 0);
    }

    /**
     * 启动评论发布页面
     * 
     * @param funcId
     * @param contId
     * @param replyTo
     * @param host
     * @param requestCode
     */
    public static void launchForResult(int funcId, String contId, Comment replyTo, ActivityHost host,
            int requestCode) {
        // These extras use the same keys that CommentPublishFragment.handleIntent reads back.
        Intent intent = new Intent();
        intent.putExtra(CommentPublishFragment.EXTRA_CONT_ID, contId);
        intent.putExtra(CommentPublishFragment.EXTRA_FUNC_ID, funcId);

        if (replyTo != null) {
            // The reply target travels as its string form; CommentPublishFragment rebuilds it with
            // Comment.parseJson.
            intent.putExtra(CommentPublishFragment.EXTRA_REPLY, replyTo.toString());
        }

        // A null host starts the page without expecting a result.
        if (host == null) {
            PlaceHolderActivity.startWithIntent(CommentPublishFragment.class, intent);
        }
        else {
            PlaceHolderActivity.startFragmentForResultWithIntent(host,
                    CommentPublishFragment.class, intent, requestCode);
        }

    }

    /**
     * 发表评论
     * 
     * @param replyFrom 评论内容
     * @param replyTo 被评论对象
     */
    public void postComment(String replyFrom, Comment replyTo) {
        // The request is created once with the ids in place at that moment. Calling configure
        // later does not change it until stop clears it.
        if (postRequest == null) {
            postRequest = new CommentPostRequest(funcId, contId);

            postRequest.setCallback(new CancelableTask.ResponseCallback<Comment>() {
                @Override
                public void onResponse(int ret, Comment comment) {
                    if (ret == 0) {
                        // replyCount rises only on success, but the listener hears about failures
                        // too.
                        replyCount++;
                    }
                    if (listener != null) {
                        listener.onResult(ret, comment);
                    }
                }
            });
        }

        postRequest.postComment(replyFrom, replyTo);
    }

    /**
     * 设置评论发表结果回调
     * 
     * @param selectListener
     */
    public void setListener(CommentResultListener selectListener) {
        this.listener = selectListener;
    }

    /**
     * 评论发表结果回调
     * 
     */
    public interface CommentResultListener {
        void onResult(int ret, Comment comment);
    }
}

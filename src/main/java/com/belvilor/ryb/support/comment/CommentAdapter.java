/*
 * Shows the comments cached by a CommentListController in a header/footer recycler view, one
 * inflated view_comment row per comment. The constructor links the two: the view's load-more
 * request calls controller.loadMore, and each load result either finishes the footer state and
 * redraws the list, or shows an error. Row events come back through CommentListener. A reply goes
 * to the ReplyListener if one is set, otherwise to the controller. A delete goes to the
 * controller, and a user tap opens that user's detail page. Every row shares one view type and
 * uses its position as its ID.
 */
package com.belvilor.ryb.support.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.app.comment.Comment;
import com.belvilor.app.comment.CommentViewHolder;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreHandler;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.UserDetailFragment;

import java.util.List;

import lib.common.base.util.CollectionUtils;

/**
 * 评论内容适配器
 * 
 */
public class CommentAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter
        implements CommentViewHolder.CommentListener {

    /** 通用ITEM */
    static final int VIEW_TYPE_COMMENT = 1;

    /** 评论回复监听器 */
    private ReplyListener replyListener;

    /**
     * Created once from the constructor's context and reused for every row that is inflated.
     */
    private LayoutInflater inflater;

    /**
     * Kept so the controller's result callback can report load completion or load-more errors on
     * the same view.
     */
    private LoadMoreContainer loadMoreView;

    /** 列表数据控制器 */
    private CommentListController controller;

    /**
     * 构造函数
     * 
     * @param context
     * @param listController
     * @param loadMoreView
     */
    public CommentAdapter(Context context, final CommentListController listController,
            HeaderFooterRecyclerView loadMoreView) {
        super(loadMoreView);

        this.inflater = LayoutInflater.from(context);

        this.controller = listController;
        this.loadMoreView = loadMoreView;

        // Forwards the view's request for the next page to the controller, which holds the paging
        // state.
        loadMoreView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                controller.loadMore();
            }
        });

        // Every list load result from the controller arrives here; a ret of 0 means success.
        controller.setCallback(new AbilityListHandler.MessageCallback<Comment>() {

            @Override
            public void onResult(int ret, List<Comment> data) {
                int size = CollectionUtils.size(data);
                if (ret == 0) {
                    // The first argument is true only when the page came back empty. The second is
                    // true when the page held 20 or more comments: a page of 20 gives (false,
                    // true), a page of 7 gives (false, false). The redraw then picks up the
                    // controller's updated cache.
                    CommentAdapter.this.loadMoreView.loadFinished(size == 0,
                            size >= 20);
                    notifyDataSetChanged();
                }
                else {
                    // An error while loading more is shown in the footer. An error on a first load
                    // or refresh goes to the app-wide PlayerConfig error display instead.
                    if (listController.isLoadingMore()) {
                        CommentAdapter.this.loadMoreView.showError(ret, "");
                    }
                    else {
                        PlayerConfig.getInstance().showError(ret);
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated without attaching it to the parent, and this adapter is passed in
        // as the row's listener.
        return new CommentViewHolder(inflater.inflate(R.layout.view_comment, parent, false), this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDataCount() {
        // The count is read straight from the controller's cache, so notifyDataSetChanged reflects
        // loaded or deleted comments without any copy held here.
        return controller.getCommentCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommentViewHolder) holder).bind(controller.getComment(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReply(Comment comment) {
        // With no ReplyListener registered, the controller opens the publish page itself, using a
        // result request code if it was configured with one.
        if (replyListener == null) {
            controller.startReply(comment);
        }
        else {
            replyListener.onReply(comment);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserClick(String userId) {
        UserDetailFragment.openDetail(userId);
    }

    /**
     * 删除评论
     * 
     * @param comment
     */
    @Override
    public void onDelete(Comment comment) {
        // Only sends the delete; the controller removes the comment from its cache and notifies
        // after the server reports success.
        controller.deleteComment(comment);
    }

    /**
     * 设置评论回复监听器
     * 
     * @param replyListener
     */
    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Adapter事件监听器
     * 
     * 
     */
    public interface ReplyListener {
        /**
         * 回复评论
         * 
         * @param comment
         */
        void onReply(Comment comment);
    }

    /**
     * Every row has the same type, so the inflated view_comment layout is used for every position.
     */
    @Override
    public int getItemType(int position) {
        return VIEW_TYPE_COMMENT;
    }

    /**
     * IDs are positions, so after a deletion the comments below the removed one take new IDs.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}

/*
 * List adapter over a PagedDataController of comments for one content id, newest first. startLoad
 * creates the controller, or reuses it for the same id, registers this adapter as its
 * UpdateObserver and reloads page one. getView requests the next page when the last row is drawn
 * and the previous page was full. loadingMore blocks repeat requests until onUpdate arrives.
 * addComment and removeComment edit the controller's data locally and redraw.
 */
package com.belvilor.aclive.tools.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvilor.aclive.R;
import com.belvilor.aclive.im.CommentItemHandler;
import com.belvilor.aclive.paging.PagedDataController;
import com.belvilor.aclive.util.AppConstantsKt;
import com.belvilor.aclive.utils.UpdateObserver;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.comment.CommentViewHolder;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;

import java.util.Collections;
import java.util.Date;

import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

/**
 * 直播回放的评论列表（最新在上）：按内容 id 分页加载，滑到底加载下一页；自己发的评论先插到最上面。
 */
public class LiveCommentAdapter extends BaseAdapter implements UpdateObserver {

    private final LayoutInflater inflater;

    /**
     * This stays null until startLoad, and getCount returns 0 until then. getItem and getView need
     * it set, which holds whenever getCount is above zero.
     */
    private PagedDataController<Comment> controller;

    private String contentId;

    private CommentItemHandler itemHandler;

    /** 下一页请求中 */
    private boolean loadingMore;

    public LiveCommentAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemHandler(CommentItemHandler itemHandler) {
        this.itemHandler = itemHandler;
        // This also gives the handler a back-reference so that a reply or deletion can reload or
        // edit this list.
        itemHandler.setAdapter(this);
    }

    /** 开始加载某内容的评论（第一页） */
    public void startLoad(String contentId) {
        // A new controller is created only on first use or for a different content id. In either
        // case refresh reloads page one.
        if (null == controller || !StringUtils.isEqual(this.contentId, contentId)) {
            this.contentId = contentId;
            controller = new PagedDataController<>(Comment.class, new CommentListRequest(contentId));
        }
        controller.setObserver(this);
        reload();
    }

    /** 停止：在途的应答不再刷新列表 */
    public void stopLoad() {
        if (null != controller) {
            controller.stop();
        }
        // loadingMore is cleared so that the next scroll to the bottom can request a page again.
        loadingMore = false;
    }

    /** 重新加载第一页 */
    public void reload() {
        if (null != controller) {
            // loadingMore is reset before the refresh so that a page request still in flight does
            // not block paging of the fresh list.
            loadingMore = false;
            controller.refresh();
        }
    }

    /** 自己刚发出的评论放到最上面 */
    public void addComment(String text) {
        if (null == controller) {
            return;
        }
        Comment comment = new Comment();
        AppSession self = AppEnv.getSession();
        if (null != self) {
            comment.setUserId(self.getId());
            comment.setUserName(self.getName());
            comment.setUserAvatar(self.getAvatarUrl());
        }
        comment.setContent(text);
        // The timestamp is the device's current time as formatted by DateFormatUtil.
        comment.setCommentTime(DateFormatUtil.format(new Date()));
        // The comment is inserted at index 0 because the list shows newest first. No id is set on
        // it here.
        controller.insertDataList(Collections.singletonList(comment), 0);
        notifyDataSetChanged();
    }

    /** 评论删除后从列表去掉 */
    public void removeComment(Comment comment) {
        // The lookup is by id, so a Comment object from an earlier load still matches. The index
        // is -1 when nothing is loaded or the id is not found.
        int index = null == controller ? -1 : controller.indexOfId(comment.getId());
        if (index >= 0) {
            controller.removeAt(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdate(int resultCode) {
        // Every response, success or failure, clears loadingMore, so a failed page can be retried
        // by scrolling to the bottom again.
        loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == controller ? 0 : controller.size();
    }

    @Override
    public Comment getItem(int position) {
        return controller.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.view_comment, parent, false);
            holder = new CommentViewHolder(convertView, itemHandler);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));

        // 到底且上一页是满页时加载下一页
        if (position == getCount() - 1 && !loadingMore
                && controller.getLastRetCount() >= AppConstantsKt.DEFAULT_LIMIT) {
            // If DEFAULT_LIMIT were 20, a last response of 20 rows would trigger this request when
            // the final row is drawn, and 12 rows would mean the end was reached. The flag is set
            // before loadMore so that redraws while waiting send no duplicate request.
            loadingMore = true;
            controller.loadMore();
        }
        return convertView;
    }
}

/*
 * Binds one Comment into a list row of avatar, name, time, content and an action button, and
 * routes taps back to the CommentListener given at construction. bind stores the comment and its
 * ownership flag, which the shared click listener later reads, so clicks act on whatever comment
 * was bound last. For a reply, the content line shows the reply label, a tappable parent user name
 * and the text. The action button deletes for the owner and replies otherwise.
 */
package com.belvilor.app.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.ui.ImageLoader;

import lib.common.base.util.StringUtils;

/**
 * 评论布局
 * 
 */
public class CommentViewHolder extends RecyclerView.ViewHolder
{

    public interface CommentListener
    {
        void onUserClick(String userId);

        void onReply(Comment comment);

        void onDelete(Comment comment);
    }

    private Comment comment;

    private boolean isOwner;

    private ImageView avatarView;

    private TextView nameView;

    private TextView contentView;

    private TextView timeView;

    private TextView replyButton;

    // 监听
    private CommentListener listener;

    /**
     * One listener serves both the avatar and the button and branches on view id. With no
     * CommentListener, every tap is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener == null)
            {
                return;
            }

            if (v.getId() == R.id.iv_avatar)
            {
                listener.onUserClick(comment.getUserId());
            }
            else if (v.getId() == R.id.btn_reply)
            {
                // isOwner is the value cached at the last bind; it is not checked again at click
                // time.
                if (isOwner)
                {
                    listener.onDelete(comment);
                }
                else
                {
                    listener.onReply(comment);
                }
            }
        }
    };

    public CommentViewHolder(View itemView, CommentListener listener)
    {
        super(itemView);

        this.listener = listener;

        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        replyButton = (TextView) itemView.findViewById(R.id.btn_reply);

        avatarView.setOnClickListener(clickListener);
        replyButton.setOnClickListener(clickListener);
    }

    public void bind(Comment comment)
    {
        this.comment = comment;

        ImageLoader.loadAvatar(avatarView, nameView, comment.getUserAvatar());
        timeView.setText(ImageLoader.formatTime(comment.getCommentTime()));

        bindContent(contentView);

        Context context = itemView.getContext();

        isOwner = comment.isOwner();
        // Both branches set text, color and visibility, so a recycled row never keeps the previous
        // comment's button state.
        if (isOwner)
        {
            replyButton.setText(R.string.common_btn_delete);
            replyButton.setTextColor(context.getResources().getColor(R.color.text_secondary));
            replyButton.setVisibility(View.VISIBLE);
        }
        else
        {
            replyButton.setText(R.string.common_text_reply);
            replyButton.setTextColor(context.getResources().getColor(R.color.text_title));
            replyButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindContent(TextView contentView)
    {
        // A comment with an empty pId is shown as plain content. Otherwise the line reads as the
        // reply label, then the parent name, then ": " and the content, e.g. label + name + ":
        // hello".
        if (StringUtils.isEmpty(comment.getPId()))
        {
            contentView.setText(comment.getContent());
        }
        else
        {
            contentView.setText(R.string.common_text_reply);

            ClickableSpan span = new UserClickSpan(comment.getPUserId());
            SpannableString pName = new SpannableString(comment.getPUserName());
            pName.setSpan(span, 0, pName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.append(pName);

            contentView.append(": ".concat(comment.getContent()));
            // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan on
            // the parent name.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private class UserClickSpan extends ClickableSpan
    {

        private String userId;

        UserClickSpan(String userId)
        {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget)
        {
            listener.onUserClick(userId);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // Overriding without calling super replaces the default link styling, so the name is
            // drawn in this fixed ARGB color with no underline.
            ds.setColor(0xF0FF8B00);
        }
    }
}

/*
 * A styled text button that opens the comment publish page to reply to one comment. Every
 * constructor applies the same look through init. A click does nothing until setReplyTarget
 * installs the listener, and does nothing when the target comment is null. It uses the plain
 * launch, so no result comes back to the page.
 */
package com.belvilor.ryb.support.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.comment.Comment;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;

/**
 * 回复按钮
 * 
 */
public class ReplyButton extends TextView {

    /** 评论功能号 */
    private int funcId;

    /** 评论的内容ID */
    private String contId;

    /** 被评论的对象 */
    private Comment comment;

    public ReplyButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // 10dp is converted to pixels and used as padding on the left and right only.
        int padding = UiUtils.dpToPx(10f);
        setTextSize(14f);
        setGravity(Gravity.CENTER);
        setText(R.string.common_text_reply);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.btn_border_fillet);
        setTextColor(context.getResources().getColor(R.color.text_title));
    }

    public ReplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * 设置评论目标
     * 
     * @param funcId
     * @param contId
     * @param comment
     */
    public void setReplyTarget(int funcId, String contId, Comment comment) {
        this.funcId = funcId;
        this.contId = contId;
        this.comment = comment;

        // Each call installs a new listener, and the stored fields are read at click time, so the
        // latest target wins.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startReply();
            }
        });
    }

    private void startReply() {
        if (comment != null) {
            CommentListController.launch(funcId, contId, comment);
        }

    }
}

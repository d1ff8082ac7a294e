/*
 * Toolbar under a published item with a praise button, a comment button and one summary line of
 * praise and comment counts. bind must be called before the dialog is opened or praise changes
 * arrive, since both read the bound item and type. Each bind replaces the praise presenter and
 * detaches the old presenter's listener. Tapping the summary or the comment button opens
 * CommentDialog through the top activity, and on dismiss the current presenter is refreshed.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.praise.PraiseButton;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;
import com.belvilor.ryb.praise.PraisePresenter;
import com.belvilor.ryb.publish.PublishedInfo;
import lib.common.base.util.StringUtils;

/**
 * 朋友圈点赞，评论栏功能组件
 */
public class SocialToolBar extends FrameLayout implements PraiseButton.PraiseListener {

    /** 点赞，评论对象 */
    private PublishedInfo socialItem;

    /** 对象类型 */
    private int type;

    /** 点赞控制器 */
    private PraisePresenter praiseController;

    private TextView summaryText;

    private TextView praiseButton;

    private TextView commentButton;

    public SocialToolBar(Context context) {
        this(context, null);
    }

    public SocialToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tool_bar_item_social, this);

        summaryText = (TextView) this.findViewById(R.id.tv_summary);
        praiseButton = (TextView) this.findViewById(R.id.btn_praise);
        commentButton = (TextView) this.findViewById(R.id.btn_comment);

        summaryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the bar itself, outside its clickable children, only log caller info.
                Logger.callerInfo();
            }
        });
    }

    /**
     * 绑定
     */
    public void bind(int type, PublishedInfo socialItem) {
        this.socialItem = socialItem;
        this.type = type;
        // Detaching the previous presenter keeps it from updating this bar's summary after the bar
        // is rebound to another item.
        if (praiseController != null) {
            praiseController.setListener(null);
        }
        praiseController = new PraisePresenter(praiseButton, type, socialItem);
        praiseController.setListener(this);
        // Shows the counts right away, without waiting for a praise event.
        updateSummary();
    }

    @Override
    public void onPraiseChanged(boolean doPraise) {
        updateSummary();
    }

    /**
     * 更新赞与评论的统计信息
     */
    private void updateSummary() {
        // With no bound item, both counts stay 0 and the "none" text is shown.
        int praiseCount = 0;
        int commentCount = 0;
        if (socialItem != null) {
            praiseCount = socialItem.getPraiseCount();
            commentCount = socialItem.getCommentCount();
        }
        // The text depends on which count is zero. For example, 5 praises and 0 comments uses
        // com_praise_count with the formatted 5, and 5 and 2 uses com_social_summary with both
        // values.
        if (praiseCount == 0 && commentCount == 0) {
            summaryText.setText(R.string.com_social_summary_none);
        } else if (praiseCount == 0) {
            String countStr = StringUtils.formatCount(commentCount);
            summaryText.setText(getContext().getString(R.string.com_comment_count, countStr));
        } else if (commentCount == 0) {
            String praiseStr = StringUtils.formatCount(praiseCount);
            summaryText.setText(getContext().getString(R.string.com_praise_count, praiseStr));
        } else {
            String praiseStr = StringUtils.formatCount(praiseCount);
            String countStr = StringUtils.formatCount(commentCount);
            summaryText.setText(getContext().getString(R.string.com_social_summary, praiseStr, countStr));
        }
    }

    /**
     * 显示评论对话框
     */
    public void showCommentDialog() {
        BaseActivity topActivity = ActivityStack.getInstance().getTop();
        // The dialog opens only when there is a top activity and it allows dialogs; otherwise the
        // tap does nothing.
        if (topActivity != null && topActivity.isDialogAllowed()) {
            // Passes the same PublishedInfo, so the counts the dialog writes back on dismiss land
            // in socialItem.
            CommentDialog commentDialog = new CommentDialog(getContext(), type, socialItem);
            commentDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // Reads the field at dismiss time, so it refreshes whichever presenter the
                    // latest bind created.
                    praiseController.refresh();
                }
            });
            topActivity.showDialog(commentDialog);
        }
    }
}

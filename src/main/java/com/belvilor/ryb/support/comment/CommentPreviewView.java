/*
 * A vertical list of up to PREVIEW_COUNT single-line, end-ellipsized rows, each reading "name:
 * text". The name and the text are tinted with two different colour resources. setComments
 * rebuilds every row each time, and getContentText replaces image and voice attachments with fixed
 * labels.
 */
package com.belvilor.ryb.support.comment;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;

import java.util.List;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 评论预览view
 * 
 */
public class CommentPreviewView extends LinearLayout {

    /** 预览评论数量 */
    static final int PREVIEW_COUNT = 2;

    public CommentPreviewView(Context context) {
        this(context, null);
    }

    public CommentPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    private String getContentText(Comment comment) {

        ResourceInfo resource = comment.getResInfo();

        if (resource != null) {
            // 资源类型：0 图片，1 语音
            switch (resource.getType()) {
                // Attachment types other than 0 and 1 fall through to the comment's text.
                case 0:
                    return getContext().getString(R.string.im_shown_image);

                case 1:
                    return getContext().getString(R.string.im_shown_voice);

            }
        }
        // A null content shows as an empty body.
        return StringUtils.nullToEmpty(comment.getContent());
    }

    public void setComments(List<Comment> comments) {

        // Existing rows are removed so that repeated calls replace the preview instead of adding
        // to it.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        int commentSize = CollectionUtils.size(comments);
        if (commentSize > 0) {
            // At most the first PREVIEW_COUNT entries are used: 5 comments give 2 rows, and null
            // or empty gives none.
            for (int i = 0; i < commentSize; i++) {
                if (i >= PREVIEW_COUNT) {
                    break;
                }
                addCommentView(comments.get(i));
            }
        }
    }

    private void addCommentView(Comment comment) {
        // A null entry is logged and skipped but still uses up a slot, so [null, a, b] shows only
        // a.
        if (comment == null) {
            Logger.error("comment is null.");
            return;
        }
        // A null user name appears as "null: " because of Java string concatenation.
        String name = comment.getUserName() + ": ";
        String content = name.concat(getContentText(comment));

        Resources resources = getContext().getResources();

        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan red = new ForegroundColorSpan(resources.getColor(R.color.text_primary));

        ForegroundColorSpan blue = new ForegroundColorSpan(
                resources.getColor(R.color.text_secondary));

        // The first span covers the name and ": ", the second covers the rest. For "Ann: hi",
        // name.length() is 5, so the spans are 0–5 and 5–7.
        builder.setSpan(red, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(blue, name.length(), content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView commentView = new TextView(getContext());
        commentView.setEllipsize(TextUtils.TruncateAt.END);
        commentView.setSingleLine();
        commentView.setTextSize(12f);
        commentView.setText(builder);
        addView(commentView);
    }

    public int getPreviewCount() {
        return PREVIEW_COUNT;
    }
}

/*
 * Drives a praise toggle view over a PraiseEntity. A tap calls the subclass's doPraise, which must
 * report back through applyPraise or commitPraise; those update the entity and redraw. The view
 * stays unclickable between the tap and that report, so only one request runs at a time. refresh
 * draws the selected state, label and formatted count, then tells the PraiseListener.
 */
package com.belvilor.app.praise;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.ToastUtils;

import lib.common.base.util.StringUtils;

/**
 * 点赞按钮
 * 
 */
public abstract class PraiseButton
{
    public interface PraiseListener
    {
        void onPraiseChanged(boolean praised);
    }

    private View view;

    private TextView countView;

    private TextView labelView;

    private PraiseEntity entity;

    private String countFormat;

    // 点赞类型
    private int praiseType;

    // 已点赞时是否仍允许点击
    private boolean praisedFlag;

    // 点赞监听
    private PraiseListener listener;

    public PraiseButton(View view, PraiseEntity entity)
    {
        this(view, entity, Praise.TYPE_NORMAL, false);
    }

    public PraiseButton(View view, PraiseEntity entity, int type, boolean praised)
    {
        this.view = view;
        this.entity = entity;
        this.praiseType = type;
        this.praisedFlag = praised;

        this.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleClick();
            }
        });
    }

    public void setListener(PraiseListener listener)
    {
        this.listener = listener;
    }

    /**
     * Calls refresh at once, so a listener set before this call gets the initial state and one set
     * afterwards does not.
     */
    public void bindViews(TextView countView, TextView labelView)
    {
        this.countView = countView;
        this.labelView = labelView;

        refresh();
    }

    /**
     * 设置点赞数格式字符串，%s为保留，如"+%s"
     * 
     * @param format
     */
    public void setCountFormat(String format)
    {
        // An empty format is ignored and the current one is kept; refresh falls back to "%s" when
        // no format was ever set.
        if (!StringUtils.isEmpty(format))
        {
            this.countFormat = format;
        }
    }

    public boolean isPraised()
    {
        return entity.isPraised();
    }

    protected abstract void doPraise(PraiseEntity entity, int type);

    protected void applyPraise(boolean success, boolean praised, int praiseCount)
    {
        // Re-enabled on failure too, so the user can retry. The entity and views change only on
        // success.
        view.setClickable(true);

        if (success)
        {
            entity.setPraised(praised);
            entity.setPraiseCount(praiseCount);

            refresh();
        }
    }

    /**
     * 提交点赞,点赞和取消点赞合成一步执行
     * 
     * @param success
     * @param praiseCount
     */
    protected void commitPraise(boolean success, int praiseCount)
    {
        // Toggles from the current state: with praised false, commitPraise(true, 5) stores praised
        // true and count 5.
        applyPraise(success, !isPraised(), praiseCount);
    }

    protected void handleClick()
    {
        // Unless praisedFlag allows it, an already praised item only shows a toast, so un-praising
        // is blocked by default.
        if (!praisedFlag && isPraised())
        {
            Context context = view.getContext();
            ToastUtils.show(context, R.string.common_text_praised_already);
            return;
        }

        view.setClickable(false);
        doPraise(entity, praiseType);
    }

    public void refresh()
    {
        if (StringUtils.isEmpty(countFormat))
        {
            countFormat = "%s";
        }

        boolean praised = isPraised();

        view.setSelected(praised);
        if (labelView != null)
        {
            labelView.setText(praised ? R.string.common_text_praised : R.string.common_text_praise);
        }

        if (countView != null)
        {
            // For example, format "+%s" yields "+" followed by formatCount's text for the count.
            countView.setText(String.format(countFormat, StringUtils.formatCount(entity.getPraiseCount())));
        }

        notifyPraiseChanged(praised);
    }

    protected void notifyPraiseChanged(boolean praised)
    {
        if (listener != null)
        {
            listener.onPraiseChanged(praised);
        }
    }
}

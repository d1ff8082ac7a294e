/*
 * Fills one feed list item's views from a PublishedInfo and sends its taps to an ActivityRouter.
 * The constructor looks up the child views once; a layout may lack several of them, so later code
 * checks those for null before use. bind stores the info and router, then fills the title,
 * description, media, theme tags, praise, range or bottom bar and the counts. A praise change
 * calls back into refreshCounts. Taps go through ClickAction, which reads the stored info and
 * router, so a tap before the first bind does nothing. A TitleBinder set with setTitleBinder
 * replaces the default title filling in both bind and refreshTitle.
 */
package com.belvilor.ryb.kindergarten.list;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.praise.PraiseButton;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.praise.PraisePresenter;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.controller.main.InfoItemBottomBar;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ThemeActivityTagView;
import com.belvilor.ryb.support.comment.CommentPreviewView;
import com.belvilor.ryb.support.resource.display.ResourceDisplay;

import lib.common.base.util.StringUtils;

/**
 * 发布信息列表项
 **/

public class FeedItemHolder {

    /**
     * Lets a list supply its own title rendering; when one is set, the holder writes nothing to
     * the title bar itself.
     */
    public interface TitleBinder {

        void bindTitle(InfoItemTitleBar titleBar, PublishedInfo info);
    }

    private InfoItemTitleBar titleBar;

    private TextView describeText;
    private ResourceDisplay resourceView;
    private InfoItemBottomBar bottomBar;

    private View praiseButton;

    private TextView rangeText;
    private TextView praiseCountText;
    private TextView commentCountText;

    private CommentPreviewView commentPreview;

    private ThemeActivityTagView themeTagView;

    private PublishedInfo info;

    private ActivityRouter router;

    /**
     * Passed unchanged to PraisePresenter and to the bottom bar's bind.
     */
    private int mode;

    private TitleBinder titleBinder;

    public FeedItemHolder(View itemView, int mode) {
        this.mode = mode;

        praiseButton = itemView.findViewById(R.id.ic_btn_praise);

        rangeText = (TextView) itemView.findViewById(R.id.tv_range);

        describeText = (TextView) itemView.findViewById(R.id.tv_describe);

        praiseCountText = (TextView) itemView.findViewById(R.id.tv_praise_count);
        commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);

        titleBar = (InfoItemTitleBar) itemView.findViewById(R.id.bar_item_title);

        commentPreview = (CommentPreviewView) itemView.findViewById(R.id.view_comment);
        bottomBar = (InfoItemBottomBar) itemView.findViewById(R.id.bar_item_bottom);

        resourceView = (ResourceDisplay) itemView.findViewById(R.id.view_resource);


        themeTagView = (ThemeActivityTagView) itemView.findViewById(R.id.view_theme_activity);

        // The comment tap goes either to a bare comment button or to the bottom bar's operation,
        // never both, and both use code 256; a tap anywhere else on the item uses code 0.
        View commentButton = null;
        if (bottomBar == null) {

            commentButton = itemView.findViewById(R.id.ic_btn_comment);

            if (commentButton != null) {
                commentButton.setOnClickListener(new ClickAction(256));
            }

        } else {
            bottomBar.setOnOperationListener(new ClickAction(256));

        }
        itemView.setOnClickListener(new ClickAction(0));
    }

    /**
     * Both counts are hidden only when the praise and comment counts are both zero; otherwise both
     * are shown with StringUtils.formatCount, even if one of them is zero. Runs from bind and
     * again whenever the praise state changes.
     */
    private void refreshCounts() {

        if (info == null) {
            return;
        }

        if (info.getPraiseCount() == 0 && info.getCommentCount() == 0) {
            if (praiseCountText != null) {
                praiseCountText.setVisibility(View.GONE);
            }

            if (commentPreview != null) {

                commentCountText.setVisibility(View.GONE);
            }
        } else {
            if (praiseCountText != null) {
                praiseCountText.setVisibility(View.VISIBLE);

                praiseCountText.setText(StringUtils.formatCount(info.getPraiseCount()));
            }

            if (commentPreview != null) {

                commentCountText.setVisibility(View.VISIBLE);

                commentCountText.setText(StringUtils.formatCount(info.getCommentCount()));
            }
        }
    }

    /**
     * Re-renders only the time, or re-runs the custom binder, for the item already bound, leaving
     * the person and action text as bind set them; does nothing before the first bind.
     */
    public void refreshTitle() {
        if (titleBar != null && info != null) {

            if (titleBinder == null) {

                titleBar.setTime(ImageLoader.formatTime(info.getPostTime()));
            } else {

                titleBinder.bindTitle(titleBar, info);
            }
        }
    }

    public void bind(PublishedInfo info, ActivityRouter router) {
        // Router and info are stored first so that ClickAction and the praise callback act on this
        // item.
        this.router = router;

        this.info = info;

        ListHelper.setTextOrHide(describeText, info.getDescription());

        if (titleBar != null) {
            // 内容所属人
            if (titleBinder == null) {
                titleBar.setPerson(info.getUserId(), info.getUserName(), info.getUserAvatar());
                titleBar.setTime(ImageLoader.formatTime(info.getPostTime()));
                titleBar.setAction(ListHelper.getActionText(titleBar.getContext(), info));
            } else {
                titleBinder.bindTitle(titleBar, info);
            }

        }

        if (resourceView != null) {
            resourceView.showResources(info.getItems(), info.getNormalCount(),
                    info.getSpecialCount());
        }

        if (themeTagView != null) {

            themeTagView.bind(info.getLabels());
        }

        if (praiseButton != null) {

            // A new presenter is built on each bind so the praise button follows the newly bound
            // info; its change callback refreshes the counts on this holder.
            new PraisePresenter(praiseButton, mode, info)
                    .setListener(new PraiseButton.PraiseListener() {

                        @Override
                        public void onPraiseChanged(boolean praised) {
                            refreshCounts();
                        }
                    });
        }

        // Status 0 shows the range text; any other status hides it and, when a bottom bar exists,
        // shows the bar instead.
        if (bottomBar == null) {

            if (rangeText != null) {
                rangeText.setVisibility(info.getStatus() != 0 ? View.GONE : View.VISIBLE);
            }
        } else {

            bottomBar.bind(mode, info);

            if (info.getStatus() == 0) {

                bottomBar.setVisibility(View.GONE);
                rangeText.setVisibility(View.VISIBLE);
            } else {
                rangeText.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        refreshCounts();

        if (commentPreview != null) {
            commentPreview.setComments(info.getFiles());
        }
    }

    /**
     * Carries a fixed code that is written into the router's intent as the "x_data" extra just
     * before launching; putExtra replaces any earlier "x_data" on that intent.
     */
    private class ClickAction implements View.OnClickListener, InfoItemBottomBar.OperationListener {

        int code;

        ClickAction(int code) {

            this.code = code;
        }

        @Override
        public void onOperation() {
            // The bottom bar supplies no view, so the same launch path runs with a null view,
            // which onClick does not read.
            onClick(null);
        }

        @Override
        public void onClick(View v) {
            // Taps before bind, or after a bind with a null router, are ignored.
            if (info == null || router == null) {
                return;
            }

            router.getIntent().putExtra("x_data", code);

            router.launch();
        }
    }

    public void setTitleBinder(TitleBinder titleBinder) {
        this.titleBinder = titleBinder;
    }
}

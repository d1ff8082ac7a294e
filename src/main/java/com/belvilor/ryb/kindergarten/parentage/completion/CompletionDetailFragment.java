/*
 * Detail page for one game completion. The constructor wires in CompletionDetailMessage as the
 * loader, CompletionDeleteMessage as the delete controller and a fresh more-menu listener. Views
 * are prepared in two steps: initViews finds the social toolbar and setupHeader creates the
 * resource adapter. Once an item is loaded, createHeaderHolder picks the menu actions by
 * ownership, binds share, resources and social bars, then returns a DetailViewHolder that fills
 * the title bar, description and labels. Editing opens CompletionEditFragment with the item's
 * string form and collects its result under request code 16.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.util.Logger;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.publish.PublishedInfoFragment;
import com.belvilor.ryb.share.ShareClickListener;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ThemeActivityTagView;
import com.belvilor.ryb.support.resource.display.ResourceAdapter;
import com.belvilor.ryb.view.SocialToolBar;

import lib.common.base.util.StringUtils;

/**
 * 游戏完成详情展示页
 */
public class CompletionDetailFragment extends PublishedInfoFragment<CompletionItem> {

    /** 资源图片显示处理 */
    private ResourceAdapter resourceDisplay;

    /** 社交工具栏 */
    private SocialToolBar socialToolBar;

    /** 属于用户的点击事件 */
    private ListClickListener selectedConfig = new ListClickListener(true);
    /** 属于其他用户的点击事件 */
    private ListClickListener unselectedConfig = new ListClickListener(false);

    /** ”更多“的分享处理 */
    private ShareClickListener detailActions = new ShareClickListener();

    /**
     * presenter, controller and moreAction are inherited fields, so the base fragment drives
     * loading, deleting and the menu through whatever is assigned here.
     */
    public CompletionDetailFragment() {
        moreAction = new MoreClickListener();
        presenter = new CompletionDetailMessage();
        controller = new CompletionDeleteMessage();
    }

    @Override
    public int getTitleRes() {
        return R.string.module_prt_work_title_detail;
    }

    @Override
    public int getFunctionId() {
        // The same number 44 is passed as function id to the share and social bindings below, and
        // to the routers in CompletionGridAdapter and CompletionItemHolder.
        return 44;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_published_detail_rv;
    }

    @Override
    protected void onPendingRefresh() {
        // socialToolBar is assigned in initViews, so this assumes the view has been created.
        socialToolBar.showCommentDialog();
    }

    @Override
    protected void onEditClicked() {
        // Before the detail has loaded publishedInfo is null, and tapping edit does nothing.
        if (publishedInfo != null) {
            Intent intent = new Intent();
            // CompletionPostMessage.onEdit sends a completion to the edit page under the same
            // "x_anchor" key, so both entry points share one format.
            intent.putExtra("x_anchor", publishedInfo.toString());

            PlaceHolderActivity.startFragmentForResultWithIntent(this, CompletionEditFragment.class, intent, 16);
        }
    }

    @Override
    protected void refreshHeader() {
        // resourceDisplay exists only after setupHeader, so an earlier refresh does nothing.
        if (null != resourceDisplay) {
            resourceDisplay.setResources(publishedInfo.getItems());
        }
    }

    @Override
    protected void initViews(View view) {
        // The base view setup must run first so the layout from getLayoutResId is in place before
        // the toolbar is looked up.
        super.initViews(view);

        socialToolBar = (SocialToolBar)view.findViewById(R.id.tool_bar_social);
    }

    @Override
    protected void setupHeader(HeaderFooterRecyclerView list) {
        super.setupHeader(list);

        // The adapter is rebuilt on each setupHeader call and wraps the given list, so
        // refreshHeader and createHeaderHolder always feed the current list.
        resourceDisplay = new ResourceAdapter(list);
    }

    /**
     * 用户游戏完成的布局
     */
    private class DetailViewHolder extends ListHeaderHolder {

        DetailViewHolder() {
            super(R.layout.view_prt_work_detail);
        }

        /**
         * Fills the header views from publishedInfo. If the item has no student it logs an error
         * and returns, leaving the title, description and labels unbound.
         */
        @Override
        protected void onHeaderClicked() {
            Student student = publishedInfo.getStudent();
            if (student == null) {
                Logger.error("parenting work not belong any student.");
                return;
            }

            // 标题栏信息
            InfoItemTitleBar titleBar = (InfoItemTitleBar)itemView.findViewById(R.id.bar_item_title);
            titleBar.setUser(student, null);
            // When the item yields no action text, module_prt_work_upload_action is shown instead.
            titleBar.setAction(ListHelper.getActionTextWithDefault(getActivity(), publishedInfo,
                R.string.module_prt_work_upload_action));
            titleBar.setTime(ImageLoader.formatTime(publishedInfo.getPostTime()));

            // 描述
            TextView descView = (TextView)itemView.findViewById(R.id.tv_describe);
            // A null description is shown as empty text.
            descView.setText(StringUtils.nullToEmpty(publishedInfo.getDescription()));

            // 标签信息
            TextView labelDesc = (TextView)itemView.findViewById(R.id.tv_tag_desc);

            String labelDescText = ListHelper.joinTypeNames(publishedInfo.getLabels());
            // The label line is hidden when joining the label names gives an empty string, for
            // example when the item has no labels.
            if (StringUtils.isEmpty(labelDescText)) {
                labelDesc.setVisibility(View.GONE);
            }
            else {
                labelDesc.setVisibility(View.VISIBLE);
                labelDesc.setText(labelDescText);
            }

            // 绑定活动标签
            ThemeActivityTagView tagView = (ThemeActivityTagView)itemView.findViewById(R.id.view_theme_activity);
            // The theme tag view gets the same label list whether or not the text line above is
            // visible.
            tagView.bind(publishedInfo.getLabels());
        }
    }

    @Override
    protected ListHeaderHolder createHeaderHolder(CompletionItem pubInfo) {
        // 点击事件处理
        if (StringUtils.isEqual(AppEnv.getSession().getId(), pubInfo.getUserId())) {
            moreAction.setActions(selectedConfig, unselectedConfig, detailActions);
        }
        else {
            moreAction.setActions(null, null, detailActions);
        }

        // The share listener is bound on every header creation, so its item follows the one
        // currently shown.
        detailActions.bind(getFunctionId(), pubInfo);

        // 阅读图片
        resourceDisplay.setResources(pubInfo.getItems());

        // 点赞，评论
        socialToolBar.setVisibility(View.VISIBLE);
        // Relies on initViews and setupHeader having run, since socialToolBar and resourceDisplay
        // are used without null checks.
        socialToolBar.bind(getFunctionId(), pubInfo);

        // The holder is created only after the menu and bars are bound to this item.
        return new DetailViewHolder();
    }
}

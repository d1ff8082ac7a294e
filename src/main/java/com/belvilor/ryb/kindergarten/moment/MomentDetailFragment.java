/*
 * Detail page for one class moment. The constructor sets the base fragment's more-menu, delete
 * controller and detail presenter. setupHeader builds the resource adapter. createHeaderHolder
 * then runs once info arrives: it picks which menu actions the viewer gets, binds sharing,
 * resources and the social toolbar, and returns a holder that fills the header views. initViews
 * must run before the toolbar is used, and the statistics start time lives from initViews to
 * onDestroyView.
 */
package com.belvilor.ryb.kindergarten.moment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.dialog.GuideDialog;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ThemeActivityTagView;
import com.belvilor.ryb.kindergarten.growrecord2.AddGrowthRecordButton;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishedInfoFragment;
import com.belvilor.ryb.share.ShareClickListener;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.support.resource.display.ResourceAdapter;
import com.belvilor.ryb.view.SocialToolBar;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.StringUtils;

/**
 * 课堂时刻详情界面
 * 
 */
public class MomentDetailFragment extends PublishedInfoFragment<MomentInfo> {

    /**
     * The guide dialog's key is this prefix plus the current account's token, so each token gets
     * its own key.
     */
    private static final String GUIDE_KEY_PREFIX = "addGrowthGuide";

    /**
     * Offered as the first more-menu action, but only to the author or an account of type 1 (see
     * createHeaderHolder).
     */
    private ListClickListener primarySection = new ListClickListener(true);
    /**
     * Offered as the second more-menu action, only when the viewer is the moment's author.
     */
    private ListClickListener secondarySection = new ListClickListener(false);

    /**
     * Always offered as the third menu action, whatever the viewer; createHeaderHolder binds it to
     * the page type and the moment.
     */
    private ShareClickListener bindingHelper = new ShareClickListener();

    /**
     * Found in initViews and made visible in createHeaderHolder; onPendingRefresh opens its
     * comment dialog, so it must be found before a refresh is pending.
     */
    private SocialToolBar toolBar;

    private ResourceAdapter resourceDisplay;

    /**
     * 构方方法
     */
    public MomentDetailFragment() {
        // These three fields belong to PublishedInfoFragment, which drives the menu, deletion and
        // loading through them.
        moreAction = new MoreClickListener();

        controller = new MomentDeleteMessage();
        presenter = new MomentDetailMessage();
    }

    @Override
    protected void onPendingRefresh() {
        // A pending refresh opens the comment dialog instead of reloading, and relies on initViews
        // having set toolBar.
        toolBar.showCommentDialog();
    }

    @Override
    protected void onEditClicked() {

        // Nothing has loaded yet, so there is nothing to hand to the edit form.
        if (publishedInfo == null) {
            return;
        }

        Intent intent = new Intent();
        // The publish page gets the whole moment serialized by toString under "x_anchor"; the
        // result comes back under request code 16.
        intent.putExtra("x_anchor", publishedInfo.toString());
        PlaceHolderActivity.startFragmentForResultWithIntent(this, MomentPublishFragment.class,
                intent, 16);
    }

    @Override
    protected void refreshHeader() {

        // resourceDisplay is only created in setupHeader. Before that there is no adapter to
        // refresh.
        if (resourceDisplay == null) {
            return;
        }

        resourceDisplay.setResources(publishedInfo.getItems());
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_moment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_published_detail_rv;
    }

    @Override
    public int getPageType() {
        // Passed to both the share helper and the toolbar in createHeaderHolder.
        return 33;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the start time set in initViews, so timing only spans the view's lifetime.
        StatisticsReporter.INSTANCE.setStartTime(0);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        toolBar = (SocialToolBar) view.findViewById(R.id.tool_bar_social);

        // Stored on the shared reporter instance, so another page that sets it later changes the
        // value this page started.
        StatisticsReporter.INSTANCE.setStartTime(System.currentTimeMillis());
    }

    @Override
    protected void setupHeader(HeaderFooterRecyclerView mRecyclerView) {
        super.setupHeader(mRecyclerView);

        // Must be created here, before createHeaderHolder, which calls setResources on it with no
        // null check.
        resourceDisplay = new ResourceAdapter(mRecyclerView);
        resourceDisplay.setOnResourceClickListener(new ResourceAdapter.OnResourceClickListener() {
            @Override
            public void onResourceClick(PhotoInfo info) {

                if (publishedInfo == null) {
                    return;
                }

                // Only resources of type 2 are reported, and the report carries the author's name,
                // not the viewer's.
                if (info.getType() == 2) {
                    StatisticsReporter.INSTANCE.reportClassMomentView(
                            ((MomentInfo) publishedInfo).getUserName());
                }

            }
        });

    }

    @Override
    protected PublishedInfoFragment<MomentInfo>.ListHeaderHolder createHeaderHolder(
            MomentInfo info) {

        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

        // Author gets both list actions plus share; a non-author account of type 1 gets the
        // primary action plus share; anyone else gets share only.
        if (StringUtils.isEqual(userInfo.getId(), info.getUserId())) {
            moreAction.setActions(primarySection, secondarySection, bindingHelper);
        }
        else if (userInfo.getType() == 1) {
            moreAction.setActions(primarySection, null, bindingHelper);
        }
        else {
            moreAction.setActions(null, null, bindingHelper);
        }

        // Share helper, resources and toolbar are all bound to the same info before the holder is
        // built.
        bindingHelper.bind(getPageType(), info);
        // Assumes setupHeader has already created resourceDisplay.
        resourceDisplay.setResources(info.getItems());

        toolBar.setVisibility(View.VISIBLE);
        toolBar.bind(getPageType(), info);

        // The holder inflates view_moment_detail; its onHeaderClicked reads publishedInfo, not the
        // info argument.
        return new MomentDetailItemHolder();
    }

    /**
     * Fills the header layout from publishedInfo each time onHeaderClicked runs.
     */
    private class MomentDetailItemHolder extends ListHeaderHolder {

        /**
         * Built once per holder with the activity, then refreshed with setData and added to the
         * title bar on each header fill.
         */
        AddGrowthRecordButton attachmentHelper;

        public MomentDetailItemHolder() {
            super(R.layout.view_moment_detail);
            attachmentHelper = new AddGrowthRecordButton(getActivity());
        }

        /**
         * Statuses 1 to 4 choose the text and colour. Any other value, including 0, hides the
         * view. The caller passes identifyStatus through getIdentifyStatus.
         */
        private void applyDetectStatus(TextView textView, int status) {

            // For example, status 3 shows the success text on the normal background, status 4 the
            // failure text on the error background, and statuses 1 and 2 share the warning
            // background.
            switch (status) {
                case 1:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.module_face_detect_status_prepare);
                    textView.setBackgroundResource(R.color.tip_warning_tl);
                    break;

                case 2:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.module_face_detect_status_running);
                    textView.setBackgroundResource(R.color.tip_warning_tl);
                    break;

                case 3:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.module_face_detect_status_success);
                    textView.setBackgroundResource(R.color.tip_normal_tl);
                    break;

                case 4:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.module_face_detect_status_fail);
                    textView.setBackgroundResource(R.color.tip_error_tl);
                    break;

                default:
                    textView.setVisibility(View.GONE);
                    break;
            }

        }

        @Override
        protected void onHeaderClicked() {

            // Visit type 0 shows the range layout; the same value later hides the relatives line.
            boolean isPrivate = publishedInfo.getVisitType() == 0;
            itemView.findViewById(R.id.layout_range).setVisibility(isPrivate ? View.VISIBLE
                    : View.GONE);

            // The detect status is only applied when the session user wrote the moment; for anyone
            // else the text view is left as the layout defines it.
            if (StringUtils.isEqual(AppEnv.getSession().getId(), publishedInfo.getUserId())) {
                applyDetectStatus((TextView) itemView.findViewById(R.id.tv_detect_info),
                        publishedInfo.getIdentifyStatus());
            }

            InfoItemTitleBar titleBar = (InfoItemTitleBar) itemView
                    .findViewById(R.id.bar_item_title);
            titleBar.setPerson(publishedInfo.getUserId(), publishedInfo.getUserName(),
                    publishedInfo.getUserAvatar());
            titleBar.setAction(ListHelper.getActionText(getActivity(), publishedInfo));
            titleBar.setTime(ImageLoader.formatTime(publishedInfo.getPostTime()));

            // The second argument is null here; the button is then added to the title bar.
            attachmentHelper.setData(publishedInfo, null);
            titleBar.addButton(attachmentHelper);

            TextView tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
            tv_describe.setText(publishedInfo.getDescription());

            TextView tv_tag_desc = (TextView) itemView.findViewById(R.id.tv_tag_desc);
            // The tag line and the theme-activity view below are both built from the same label
            // list; an empty joined string hides the tag line.
            String tag = ListHelper.joinTypeNames(publishedInfo.getLabels());
            if (StringUtils.isEmpty(tag)) {
                tv_tag_desc.setVisibility(View.GONE);
            }
            else {
                tv_tag_desc.setVisibility(View.VISIBLE);
                tv_tag_desc.setText(tag);
            }

            TextView tv_relative_desc = (TextView) itemView.findViewById(R.id.tv_relative_desc);
            String relative = ListHelper.joinNames(publishedInfo.getRelatedList());
            // Relatives need both a visit type other than 0 (students picked) and at least one
            // non-empty joined name.
            if (publishedInfo.getVisitType() == 0 || StringUtils.isEmpty(relative)) {
                tv_relative_desc.setVisibility(View.GONE);
            }
            else {
                tv_relative_desc.setVisibility(View.VISIBLE);
                tv_relative_desc.setText(relative);
            }

            ThemeActivityTagView view_theme_activity = (ThemeActivityTagView) itemView
                    .findViewById(R.id.view_theme_activity);
            view_theme_activity.bind(publishedInfo.getLabels());

            // The token is read from the account at each header fill, so a different account gets
            // a different guide key.
            String prefKey = GUIDE_KEY_PREFIX.concat(InfoManager.getInstance().getAccountInfo().getToken());
            GuideDialog.show(getActivity(), prefKey, R.mipmap.guide_moment_add_growth);
        }
    }

}

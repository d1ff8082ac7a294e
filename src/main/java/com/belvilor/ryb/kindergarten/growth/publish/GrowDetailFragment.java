/*
 * Shows the detail of a public growth record with a list header, a resource display and a social
 * toolbar. The constructor sets GrowRecordDetailMessage as the presenter. setupHeader creates the
 * ResourceAdapter on the list and initViews looks up the toolbar; createHeaderHolder then fills
 * both from the loaded record and returns a RecordViewHolder that draws the header text.
 * onPendingRefresh opens the toolbar's comment dialog.
 */
package com.belvilor.ryb.kindergarten.growth.publish;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.publish.PublishedInfoFragment;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;
import com.belvilor.ryb.kindergarten.growth.GrowRecordDetailMessage;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthFragment;
import com.belvilor.ryb.support.resource.display.ResourceAdapter;
import com.belvilor.ryb.view.SocialToolBar;

import lib.common.base.util.StringUtils;

/**
 * 公开成长记录详情
 */
public class GrowDetailFragment extends PublishedInfoFragment<GrowRecord> {

    private ResourceAdapter imageDisplay;

    private SocialToolBar toolBar;

    public GrowDetailFragment() {
        presenter = new GrowRecordDetailMessage();
    }

    @Override
    protected void onPendingRefresh() {
        // This dereferences toolBar, which is only assigned in initViews, so it must not run
        // before the view exists.
        toolBar.showCommentDialog();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Assigned after super.initViews. Both createHeaderHolder and onPendingRefresh
        // dereference toolBar.
        toolBar = (SocialToolBar) view.findViewById(R.id.tool_bar_social);
    }

    /**
     * imageDisplay exists only after this runs, and createHeaderHolder dereferences it.
     */
    @Override
    protected void setupHeader(HeaderFooterRecyclerView listView) {
        super.setupHeader(listView);
        imageDisplay = new ResourceAdapter(listView);
    }

    /**
     * Each time a header is created, the toolbar is made visible and bound with function id 43 and
     * this record.
     */
    @Override
    protected ListHeaderHolder createHeaderHolder(GrowRecord listInfo) {
        imageDisplay.setResources(listInfo.getItems());
        toolBar.setVisibility(View.VISIBLE);
        toolBar.bind(getFunctionId(), listInfo);

        return new RecordViewHolder();
    }

    /**
     * Same id, 43, as GrowPublicListFragment and the module type in GrowRecordItemHolder.
     */
    @Override
    public int getFunctionId() {
        return 43;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_detail_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_published_detail_rv;
    }

    private class RecordViewHolder extends ListHeaderHolder {

        RecordViewHolder() {
            super(R.layout.view_growth_pub_detail);
        }

        /**
         * Fills the header from publishedInfo. Without a student, the title bar shows the poster's
         * id, name and avatar with one action text. With a student, it shows the student, opens
         * StudentGrowthFragment for this record on tap, and uses the public action text.
         */
        @Override
        protected void onHeaderClicked() {
            InfoItemTitleBar titleBar = (InfoItemTitleBar) itemView.findViewById(R.id.bar_item_title);
            Student student = publishedInfo.getStudent();

            if (student == null) {
                titleBar.setPerson(publishedInfo.getUserId(), publishedInfo.getUserName(), publishedInfo.getUserAvatar());
                titleBar.setAction(getString(R.string.module_growth_action_text));
            } else {
                titleBar.setUser(student, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StudentGrowthFragment.startWithItem(publishedInfo);
                    }
                });
                titleBar.setAction(getString(R.string.module_growth_public_action));
            }
            // Runs in both branches, so the time always comes from getPostTime().
            titleBar.setTime(ImageLoader.formatTime(publishedInfo.getPostTime()));
            ListHelper.setTextOrHide((TextView) itemView.findViewById(R.id.tv_describe), publishedInfo.getDescription());

            TextView tagDesc = (TextView) itemView.findViewById(R.id.tv_tag_desc);
            // Label names are joined into one string. The tag line is hidden when that string is
            // empty and otherwise shown with it.
            String typeInfo = ListHelper.joinTypeNames(publishedInfo.getLabels());

            if (StringUtils.isEmpty(typeInfo)) {
                tagDesc.setVisibility(View.GONE);
            } else {
                tagDesc.setVisibility(View.VISIBLE);
                tagDesc.setText(typeInfo);
            }
        }
    }
}

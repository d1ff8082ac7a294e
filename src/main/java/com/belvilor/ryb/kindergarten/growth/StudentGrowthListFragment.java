/*
 * Lists growth summaries for the class chosen in a title-bar dropdown, with a fixed first row that
 * opens the public growth list. Choosing a class stores its key and refreshes, after which the
 * presenter loads summaries for that key. The adapter shifts data rows by one, so position 0 is
 * the class row and position n shows item n-1. Tapping a student row opens that student's growth
 * screen with the summary as x_student. The add action starts the description editor with a null
 * record.
 */
package com.belvilor.ryb.kindergarten.growth;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.loadmore.AbstractLoadMoreContainer;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.growth.statistics.GrowRecordStatRequest;
import com.belvilor.ryb.kindergarten.growth.publish.GrowPublicListFragment;
import com.belvilor.ryb.kindergarten.growrecord2.GrowPublishDescFragment;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.StringUtils;

/**
 * 学生成长记录列表界面
 */
public class StudentGrowthListFragment extends ListBaseFragment<GrowthSummary>
        implements DropdownSelector.ItemSelectListener {

    /**
     * Key of the last chosen dropdown option; the presenter is not asked to load while it is
     * empty.
     */
    private String selectedKey;
    private DropdownSelector headerBinder = new DropdownSelector();

    @Override
    protected AbilityListHandler<GrowthSummary> createPresenter() {
        return new GrowRecordStatRequest();
    }

    @Override
    protected void setupTitleBar() {

        TextView titleText = getBaseActivity().getTitleText();
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
        // The dropdown lists the account's classes and reports choices to
        // onItemSelected(OptionItem).
        headerBinder.bindWithLabel(getTitle(), titleText, userInfo.getClassList(), this);
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();
        actions.put(R.drawable.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowRecord record = null;
                GrowPublishDescFragment.start(record);
            }
        });
        return actions;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dropdown is unbound after the parent tears the view down.
        headerBinder.unbind();
    }

    @Override
    protected void initLoadMore(AbstractLoadMoreContainer loadMoreContainer) {
        // Paging is switched off, and the container passed in is not otherwise used.
        setLoadMoreEnabled(false);
    }

    @Override
    protected void setupListView(ListView listView) {

        super.setupListView(listView);

        listView.setDividerHeight(UiUtils.dpToPx(10.0F));
        setAdapter(new StudentListAdapter());
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    public void onItemSelected(OptionItem option) {
        // Reselecting the current key is ignored only while items are loaded. With an empty list,
        // the same key still leads to a refresh.
        if (!items.isEmpty() && StringUtils.isEqual(selectedKey, option.getKey())) {
            return;
        }
        selectedKey = option.getKey();
        refreshIfAtTop();
    }

    @Override
    protected void onItemSelected(AbilityListHandler<GrowthSummary> presenter) {

        // With no key chosen yet, the presenter is not asked to load.
        if (!StringUtils.isEmpty(selectedKey)) {
            ((GrowRecordStatRequest) presenter).load(selectedKey);
        }
    }

    @Override
    protected void onItemClicked(GrowthSummary item,
                                 PullListFragment<GrowthSummary, ListView>.ItemClickInfo holder) {

        // Position 0 is the fixed class row, whose item is null, so it is handled before the null
        // check below.
        if (holder.position == 0) {
            PlaceHolderActivity.start(GrowPublicListFragment.class);
            return;
        }

        if (item != null) {
            Intent intent = new Intent();
            // The summary's string form is passed under x_student to the student's growth screen.
            intent.putExtra("x_student", item.toString());
            PlaceHolderActivity.startWithIntent(StudentGrowthFragment.class, intent);
        }
    }

    @Override
    public boolean updateUnread(int sequence, boolean isAll) {
        return false;
    }

    @Override
    public int getFunctionId() {
        return 32;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_title;
    }

    /**
     * Adapter with one fixed row in front of the data rows. Example: three summaries give a count
     * of 4, and positions 1 to 3 map to items 0 to 2.
     */
    private class StudentListAdapter extends PullListFragment<GrowthSummary, ListView>.DataAdapter {

        LayoutInflater inflater;

        StudentListAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so each branch sets visibility, name and the compound drawable
            // explicitly to undo what the other row type set.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_growth_student, parent, false);
            }

            View layoutDesc = convertView.findViewById(R.id.layout_desc);
            ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvPhotoCountTch = (TextView) convertView.findViewById(R.id.tv_photo_count_tch);
            TextView tvVideoCountTch = (TextView) convertView.findViewById(R.id.tv_video_count_tch);
            TextView tvPhotoCountPrt = (TextView) convertView.findViewById(R.id.tv_photo_count_prt);
            TextView tvVideoCountPrt = (TextView) convertView.findViewById(R.id.tv_video_count_prt);

            // The class row hides the count area and shows a right arrow and the group icon.
            if (position == 0) {
                layoutDesc.setVisibility(View.GONE);
                tvName.setText(getString(R.string.module_growth_class_title));
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_small, 0);

                ImageLoaderUtil.displayImage(ivAvatar, UrlUtils.drawableUrl(R.mipmap.icon_conv_group));
            } else {
                GrowthSummary item = getItem(position);

                layoutDesc.setVisibility(View.VISIBLE);
                tvName.setText(item.getName());
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                ImageLoaderUtil.displayRawImage(ivAvatar, item.getAvatarUrl(),
                        BaseApplication.CHILD_AVATAR_OPTIONS);

                // The four count views get total photo, total video, personal photo and personal
                // video counts, each passed through formatCount.
                tvPhotoCountTch.setText(StringUtils.formatCount(item.getTotalPhotoCount()));
                tvVideoCountTch.setText(StringUtils.formatCount(item.getTotalVideoCount()));
                tvPhotoCountPrt.setText(StringUtils.formatCount(item.getPersonalPhotoCount()));
                tvVideoCountPrt.setText(StringUtils.formatCount(item.getPersonalVideoCount()));
            }
            return convertView;
        }

        @Override
        public GrowthSummary getItem(int position) {
            // Position 0 has no backing item, and onItemClicked depends on this null.
            if (position == 0) {
                return null;
            }
            return super.getItem(position - 1);
        }
    }
}

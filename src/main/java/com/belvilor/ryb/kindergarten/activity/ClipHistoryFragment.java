/*
 * Lists the activities a given child took part in, with cover, name, time and clip count, and
 * opens ClipDetailFragment for a tapped activity. handleIntent stores the child id, and
 * onItemSelected hands it to the RecordActivityListMessage presenter, which loads that child's
 * activities. A tap on a row passes the child id and the activity's string form on to the detail
 * page.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.kindergarten.R;
import lib.common.base.util.StringUtils;

/**
 * 儿童参与的活动列表，显示活动封面、名称、时间及片段数量，点击打开活动视频片段<br/>
 */
public class ClipHistoryFragment extends ListBaseFragment<ActivityDetail> {

    /**
     * 学生编号
     */
    public static final String STD_ID_EXTRA = "x_std_id";

    /**
     * Child id from STD_ID_EXTRA, used for loading, for the cache key and for the detail page.
     */
    private String stdId;

    @Override
    protected AbilityListHandler<ActivityDetail> createPresenter() {
        return new RecordActivityListMessage();
    }

    @Override
    protected String getCacheKey() {
        // String.concat throws on a null argument, so with no child id an empty key is returned
        // instead.
        if (stdId == null) {
            return "";
        }
        // Appending the child id keeps each child's cached list apart, e.g. the base key plus "s1"
        // versus the base key plus "s2".
        return super.getCacheKey().concat(stdId);
    }

    @Override
    protected void handleIntent(Intent args) {
        super.handleIntent(args);

        stdId = args.getStringExtra(STD_ID_EXTRA);
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        setAdapter(new ClipHistoryAdapter());
    }

    @Override
    protected void onItemSelected(AbilityListHandler<ActivityDetail> presenter) {
        // The cast holds because createPresenter returns a RecordActivityListMessage.
        RecordActivityListMessage listLoader = (RecordActivityListMessage) presenter;
        // Switches the presenter to the child query for this id and refreshes it.
        listLoader.loadStudentActivities(stdId);
    }

    @Override
    protected void onItemClicked(ActivityDetail activityDetail, PullListFragment<ActivityDetail, ListView>.ItemClickInfo itemInfo) {
        Intent clipIntent = new Intent();
        clipIntent.putExtra(ClipDetailFragment.STD_ID_EXTRA, stdId);
        // ClipDetailFragment parses this string back into its ActivityDetail.
        clipIntent.putExtra(ClipDetailFragment.CLIP_INFO_EXTRA, activityDetail.toString());

        PlaceHolderActivity.startWithIntent(ClipDetailFragment.class, clipIntent);
    }

    @Override
    public int getFunctionId() {
        return 48;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_intel_clip_his_title;
    }

    private class ClipHistoryAdapter extends PullListFragment<ActivityDetail, ListView>.DataAdapter {

        /**
         * Built when the adapter is created in setupListView, from the hosting activity.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflate only when no recycled row is given.
                convertView = inflater.inflate(R.layout.item_record_activity_std, parent, false);
            }

            ActivityDetail data = getItem(position);

            ImageView coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
            TextView countView = (TextView) convertView.findViewById(R.id.tv_count);

            ImageLoaderUtil.displayImage(coverView, data.getActivityCover());
            nameView.setText(data.getActivityName());
            timeView.setText(ImageLoader.formatTime(data.getCreateTime(), true));
            // The clip count goes through StringUtils.formatCount before display.
            countView.setText(StringUtils.formatCount(data.getClipCount()));

            return convertView;
        }
    }
}

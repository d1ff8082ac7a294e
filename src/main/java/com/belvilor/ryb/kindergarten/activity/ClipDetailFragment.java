/*
 * Shows one recorded activity for one child: a swipeable pager of full recordings, a grid of
 * clips, the description, the publisher and time, and a button that turns the clips into a growth
 * record draft. handleIntent parses the activity passed in the intent into the data field and
 * creates the detail loader. initViews then builds the views, renders that first data and asks the
 * loader for fuller detail for this activity and child. When onResponse succeeds, it copies the
 * reply into the same data object and refreshView draws it again. Both adapters read data on every
 * call, so they follow its current lists.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;
import com.belvilor.ryb.kindergarten.growrecord2.GrowPublishFragment;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动视频片段明细<br/>
 */
public class ClipDetailFragment extends BaseFragment implements CancelableTask.ResponseCallback<ActivityDetail> {

    /**
     * 学生编号
     */
    public static final String STD_ID_EXTRA = "x_std_id";

    /**
     * 活动明细信息
     */
    public static final String CLIP_INFO_EXTRA = "x_clip_info";

    private ViewPager viewPager;
    private TextView descView;
    private TextView infoView;
    private TextView indicatorView;
    private View growthButton;

    private ClipPagerAdapter pagerAdapter;
    private ClipGridAdapter clipAdapter;
    private LayoutInflater inflater;
    private RecordActivityDetailMessage detailLoader;

    /**
     * Starts as an empty ActivityDetail and is never reassigned. It is only filled, by parseJson
     * in handleIntent and by copyFrom in onResponse, so the adapters and refreshView can read it
     * without null checks.
     */
    private ActivityDetail data = new ActivityDetail();

    /**
     * Child id from STD_ID_EXTRA. It is sent with the detail request and is also used to find the
     * child to attach to a growth record.
     */
    private String stdId;

    /**
     * 视频片段分页显示适配器
     */
    private class ClipPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(data.getRecords());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so a page matches
            // its key only by identity.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the view that instantiateItem added, so it can be cast back and
            // removed directly.
            container.removeView((View) object);
        }

        /**
         * Returns null for a position at or past the end of the records list.
         */
        public ActivityRecord getItem(int position) {
            if (position < getCount()) {
                return data.getRecords().get(position);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh from item_clip_detail_record; pages are not recycled
            // here.
            View detailView = inflater.inflate(R.layout.item_clip_detail_record, container, false);
            final ActivityRecord record = getItem(position);

            ImageView coverView = (ImageView) detailView.findViewById(R.id.iv_cover);
            TextView durationView = (TextView) detailView.findViewById(R.id.tv_duration);

            ImageLoaderUtil.displayImage(coverView, record.getCover());
            durationView.setText(DateFormatUtil.formatDuration((int) record.getDuration()));

            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a page plays that recording's url in the video preview screen.
                    // record is final, so the listener keeps the item this page was built for.
                    VideoPreviewActivity.start(record.getUrl());
                }
            });
            container.addView(detailView);

            return detailView;
        }

    }

    /**
     * Backs the clip grid; unlike the pager, it recycles row views through convertView.
     */
    private class ClipGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(data.getClips());
        }

        @Override
        public ActivityClip getItem(int position) {
            if (position < getCount()) {
                return data.getClips().get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_clip_detail_clip, parent, false);
            }

            final ActivityClip clip = getItem(position);

            ImageView coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView durationView = (TextView) convertView.findViewById(R.id.tv_duration);

            ImageLoaderUtil.displayImage(coverView, clip.getCover());
            durationView.setText(DateFormatUtil.formatDuration((int) clip.getDuration()));

            // The listener is set again on every bind, so a recycled row plays the clip it now
            // shows, not the one it held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPreviewActivity.start(clip.getUrl());
                }
            });

            return convertView;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the detail request when the views go away, since onResponse updates those views
        // through refreshView.
        if (detailLoader != null) {
            detailLoader.stop();
            detailLoader = null;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_act_clip_detail;
    }

    @Override
    public int getFunctionId() {
        // Same function id, 48, as the other fragments in this package.
        return 48;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // Kept for both adapters, which inflate their item layouts with it.
        inflater = LayoutInflater.from(getActivity());

        descView = (TextView) rootView.findViewById(R.id.tv_describe);
        infoView = (TextView) rootView.findViewById(R.id.tv_info);
        indicatorView = (TextView) rootView.findViewById(R.id.tv_indicator);
        growthButton = rootView.findViewById(R.id.btn_add_growth);

        growthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGrowthEditor();
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.pager_record);
        // The adapter is kept in pagerAdapter so that refreshView and updateIndicator can reach
        // it.
        viewPager.setAdapter(pagerAdapter = new ClipPagerAdapter());

        GridView clipGridView = (GridView) rootView.findViewById(R.id.grid_clips);
        clipGridView.setAdapter(clipAdapter = new ClipGridAdapter());

        // Sets the counter once before any page change is reported. It shows, for example, "1 / 2"
        // if the parsed intent data already holds two records, or "0 / 0" if it holds none.
        updateIndicator(viewPager.getCurrentItem());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        UiUtils.fitScreenWidth(viewPager);

        //更新展示数据
        refreshView();

        // Depends on detailLoader having been created in handleIntent, and uses the activity id
        // parsed from the intent. The reply arrives in onResponse.
        detailLoader.requestDetail(data.getId(), stdId);
    }

    /**
     * 更新视图
     */
    private void refreshView() {
        //活动描述
        if (StringUtils.isEmpty(data.getActivityDesc())) {
            // Hides the description row entirely when there is no text.
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.getActivityDesc());
        }
        //此处显示的是发布活动的老师名及创建时间
        String time = ImageLoader.formatTime(data.getCreateTime(), true);
        // The info line combines the publisher name and the formatted creation time through a
        // string resource template.
        infoView.setText(getString(R.string.module_intel_clip_info_t, data.getPublisherName(), time));

        // Both adapters read data again on notify, so this picks up the lists copied in by
        // onResponse.
        pagerAdapter.notifyDataSetChanged();
        clipAdapter.notifyDataSetChanged();
        updateIndicator(viewPager.getCurrentItem());

        // The growth button shows only when there is at least one clip, because openGrowthEditor
        // builds the record from the clips.
        growthButton.setVisibility(clipAdapter.getCount() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the zero-based page into "n / total" text. Page 0 of 3 becomes "1 / 3", while an empty
     * pager stays "0 / 0" because page is not incremented.
     */
    private void updateIndicator(int page) {
        // Guard for calls made before initViews has set the view and the adapter.
        if (indicatorView != null && pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            if (count > 0) {
                page++;
            }

            indicatorView.setText(page + " / " + count);
        }
    }

    /**
     * 打开成长记录编辑页面
     */
    private void openGrowthEditor() {
        // Title, description and record time come from the activity; the items come from the
        // clips.
        GrowRecord growRecord = new GrowRecord();
        growRecord.setTitle(data.getActivityName());
        growRecord.setDescription(data.getActivityDesc());
        growRecord.setRecordTime(data.getActivityTime());

        List<ResourceInfo> resources = new ArrayList<ResourceInfo>();

        // Each clip becomes a ResourceInfo whose id is set to the clip's resource id.
        for (ActivityClip clip : data.getClips()) {
            ResourceInfo resource = new ResourceInfo(clip);
            resource.setId(clip.getResId());
            resources.add(resource);
        }

        growRecord.setItems(resources);

        // The child is looked up among the account's students by stdId. If none matches, the
        // record goes out with no related child.
        Student student = InfoManager.getInstance().getAccountInfo().findStudentById(stdId);
        if (student != null) {
            List<Student> students = new ArrayList<Student>(1);
            students.add(student);

            growRecord.setRelatedList(students);
        }

        Intent addGrowthIntent = new Intent();
        // The record is passed as its string form under x_growth, for GrowPublishFragment to read.
        addGrowthIntent.putExtra("x_growth", growRecord.toString());

        PlaceHolderActivity.startWithIntent(GrowPublishFragment.class, addGrowthIntent);
    }

    @Override
    protected void handleIntent(Intent args) {
        super.handleIntent(args);

        stdId = args.getStringExtra(STD_ID_EXTRA);

        // The caller passes the activity as a string; ClipHistoryFragment builds it with
        // ActivityDetail.toString().
        data.parseJson(args.getStringExtra(CLIP_INFO_EXTRA));
        getBaseActivity().setTitle2(data.getActivityName());

        // Created here with this fragment as callback, before initViews calls requestDetail on it.
        detailLoader = new RecordActivityDetailMessage();
        detailLoader.setCallback(this);
    }

    @Override
    public void onResponse(int code, ActivityDetail data) {
        // Code 0 is success. Any other code goes to showError and leaves the shown data as it was.
        if (code == 0) {
            // The parameter shadows the field, hence this.data. Copying keeps the same instance
            // that the adapters read.
            this.data.copyFrom(data);
            refreshView();
        } else {
            showError(code);
        }
    }
}

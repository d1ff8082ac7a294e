/*
 * Shows one recognition record: a header with a pager of the record's resources, its time,
 * description and tags, then a grid of recognized clips two per row, with a social toolbar.
 * RecordDetailMessage supplies the RecordDetail. createHeaderHolder adds the intent's student,
 * sets the more-menu actions, fills the clip grid and binds the toolbar, and DetailHolder fills
 * the header views. createHeaderHolder and onPendingRefresh use clipAdapter and toolBar unchecked,
 * so setupHeader and initViews must run first. Editing opens a selection dialog whose callback
 * re-runs refreshHeader, which closes the page once the record has neither clips nor items.
 */
package com.belvilor.ryb.kindergarten.ability.face.detect;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishedInfoFragment;
import com.belvilor.ryb.share.ShareClickListener;
import com.belvilor.ryb.widget.ImageGridHolder;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growrecord.SelectionListener;
import com.belvilor.ryb.kindergarten.growrecord.VideoDetectSelectDialog;
import com.belvilor.ryb.kindergarten.growth.GrowRecordDeleteMessage;
import com.belvilor.ryb.kindergarten.moment.MomentDetailFragment;
import com.belvilor.ryb.support.resource.display.ResourceView;
import com.belvilor.ryb.view.SocialToolBar;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:  识别记录详情页
 */
public class RecordDetailFragment extends PublishedInfoFragment<RecordDetail> implements SelectionListener {

    /**
     * 小孩信息
     */
    public static final String EXTRA_STUDENT = "x_student";

    /**
     * 学生信息
     */
    private Student student;

    /**
     * 评论点赞工具栏
     */
    private SocialToolBar toolBar;

    private ClipGridAdapter clipAdapter;

    private RecordPagerAdapter recordAdapter;

    /**
     * Fills the fields the base fragment works with: the more-menu listener, the delete controller
     * and the presenter for RecordDetail.
     */
    public RecordDetailFragment() {
        moreAction = new MoreClickListener();
        controller = new GrowRecordDeleteMessage();
        presenter = new RecordDetailMessage();
    }

    @Override
    protected void onPendingRefresh() {
        // toolBar is set in initViews, so this relies on the views being bound first.
        toolBar.showCommentDialog();
    }

    /**
     * 编辑
     */
    @Override
    protected void onEditClicked() {

        // Ignored until a record is present; the dialog gets this fragment as its
        // SelectionListener, so its callback arrives in onRecordsSelected.
        if (null != publishedInfo) {
            getBaseActivity().showDialog(new VideoDetectSelectDialog(getActivity(), publishedInfo, this));
        }
    }

    @Override
    protected void refreshHeader() {

        super.refreshHeader();

        // Assumes publishedInfo is set. A record left with neither clips nor items, such as after
        // an edit removes them all, closes the page instead of showing an empty header.
        if (CollectionUtils.isEmpty(publishedInfo.getClipList())
                && CollectionUtils.isEmpty(publishedInfo.getItems())) {
            finish();
        } else {
            // recordAdapter is created only when DetailHolder fills the header with a non-empty
            // item list, so either adapter may still be null here.
            if (null != clipAdapter) {
                clipAdapter.notifyDataSetChanged();
            }
            if (null != recordAdapter) {
                recordAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        toolBar = (SocialToolBar) rootView.findViewById(R.id.tool_bar_social);
    }

    @Override
    public void onRecordsSelected(List<ResourceInfo> resources) {
        // The passed resources are not read; the header is rebuilt from publishedInfo, the same
        // object handed to the dialog.
        refreshHeader();
    }

    @Override
    protected void handleIntent(Intent intent) {

        super.handleIntent(intent);

        if (null != intent) {
            String stuInfo = intent.getStringExtra(EXTRA_STUDENT);
            // A null extra, or one of four characters or fewer, is skipped and leaves student
            // null.
            if (null != stuInfo && stuInfo.length() > 4) {
                student = new Student();
                student.parseJson(stuInfo);
            }
        }
    }

    @Override
    protected void setupHeader(HeaderFooterRecyclerView recyclerView) {
        super.setupHeader(recyclerView);
        clipAdapter = new ClipGridAdapter(recyclerView);
    }

    @Override
    protected ListHeaderHolder createHeaderHolder(RecordDetail recordDetail) {

        if (null != student) {
            // When the intent supplied a student, it is set on the record before anything is
            // bound.
            recordDetail.setStudent(student);
        }

        // The record's author, or an account authorized for the intent's student, gets the enabled
        // and disabled sections; anyone else gets only the share tracker. With no student, only
        // the author check can pass.
        if (!moreAction.isInitialized()) {
            if (StringUtils.isEqual(AppEnv.getSession().getId(), recordDetail.getUserId())
                    || (student != null && InfoManager.getInstance().getAccountInfo().isAuthorizedFor(student.getId()))) {
                moreAction.setActions(enabledSection, disabledSection, resourceTracker);
            } else {
                moreAction.setActions(null, null, resourceTracker);
            }

            // Bound inside the same guard as the actions, so the tracker is rebound only while the
            // menu reports itself uninitialized.
            resourceTracker.bind(getFunctionId(), recordDetail);
        }

        // Each header build hands the grid the current clip list and binds the toolbar to this
        // record and function id.
        clipAdapter.setClips(recordDetail.getClipList());
        toolBar.setVisibility(View.VISIBLE);
        toolBar.bind(getFunctionId(), recordDetail);
        return new DetailHolder();
    }

    @Override
    public int getFunctionId() {
        // The same id is passed to the tracker, the toolbar and the clip view report.
        return 62;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_detail_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_published_detail_rv;
    }

    /**
     * 功能描述：详情头部
     */
    private class DetailHolder extends ListHeaderHolder {

        View pagerLayout;

        ViewPager viewPager;

        TextView titleView;

        /**
         * Inflates the header once and fits the pager area to the screen width; the from-moment
         * link opens MomentDetailFragment with the record's content id under x_id.
         */
        DetailHolder() {
            super(R.layout.view_video_detect_detail);

            pagerLayout = itemView.findViewById(R.id.layout_pager);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            titleView = (TextView) itemView.findViewById(R.id.tv_clip_title);
            UiUtils.fitScreenWidth(pagerLayout);

            itemView.findViewById(R.id.tv_from_moment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != publishedInfo) {
                        Intent intent = new Intent();
                        intent.putExtra("x_id", publishedInfo.getContentId());
                        PlaceHolderActivity.startWithIntent(MomentDetailFragment.class, intent);
                    }
                }
            });
        }

        @Override
        protected void onHeaderClicked() {

            // Re-reads publishedInfo on each call: an empty item list hides the pager; otherwise a
            // new RecordPagerAdapter replaces the previous one, and refreshHeader then notifies
            // it.
            List<ResourceInfo> imageList = publishedInfo.getItems();
            if (CollectionUtils.isEmpty(imageList)) {
                pagerLayout.setVisibility(View.GONE);
            } else {
                pagerLayout.setVisibility(View.VISIBLE);
                recordAdapter = new RecordPagerAdapter(pagerLayout, imageList);
                viewPager.setAdapter(recordAdapter);
            }

            // The clip title switches to the empty-state string when there are no clips; the grid
            // simply has no rows.
            int resId = CollectionUtils.isEmpty(publishedInfo.getClipList()) ? R.string.module_intel_clip_empty :
                    R.string.module_intel_clip_title;
            titleView.setText(resId);

            TextView timeView = (TextView) itemView.findViewById(R.id.tv_time);
            // The record time is shown as year, month and day, with the pattern's Chinese unit
            // characters.
            timeView.setText(DateFormatUtil.format(publishedInfo.getRecordTime(), "yyyy年MM月dd日"));

            TextView descView = (TextView) itemView.findViewById(R.id.tv_describe);
            // Description and tag line are each hidden when empty so they leave no blank space.
            if (StringUtils.isEmpty(publishedInfo.getDescription())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(publishedInfo.getDescription());
            }

            TextView tagDescView = (TextView) itemView.findViewById(R.id.tv_tag_desc);
            // Label type names are joined into one string, and an empty result hides the tag line.
            String tagNames = ListHelper.joinTypeNames(publishedInfo.getLabels());
            if (StringUtils.isEmpty(tagNames)) {
                tagDescView.setVisibility(View.GONE);
            } else {
                tagDescView.setVisibility(View.VISIBLE);
                tagDescView.setText(tagNames);
            }
        }
    }

    /**
     * 功能描述：记录分页适配器
     */
    private class RecordPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;

        View container;

        List<ResourceInfo> records;

        RecordPagerAdapter(View view, List<ResourceInfo> imageList) {
            // The pager area is kept so the adapter can hide it once its list is empty.
            container = view;
            records = imageList;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(records);
        }

        public ResourceInfo getItem(int position) {
            // Positions at or past the end give null instead of throwing.
            if (position < getCount()) {
                return records.get(position);
            }

            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Each page view carries its record as a tag from instantiateItem. On
            // notifyDataSetChanged a page keeps or moves to its record's current index, or is
            // dropped with POSITION_NONE when the record is gone; for [a, b, c], removing a moves
            // b's page from 1 to 0.
            if (CollectionUtils.isEmpty(records)) {
                return POSITION_NONE;
            }

            ResourceInfo imageInfo = (ResourceInfo) ((View) object).getTag();
            int position = records.indexOf(imageInfo);
            return (position >= 0) ? position : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated fresh, shows the resource cover and plays the resource on tap.
            // The view is both added to the container and returned as the page key, which
            // isViewFromObject and destroyItem rely on.
            View contentView = inflater.inflate(R.layout.item_clip_detail_record, container, false);
            ImageView contentImg = (ImageView) contentView.findViewById(R.id.iv_cover);

            final ResourceInfo info = getItem(position);
            ImageLoaderUtil.displayImage(contentImg, info.getCoverUrl());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceView.playResource(info);
                }
            });
            contentView.setTag(info);

            container.addView(contentView);
            return contentView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After the base notification, an empty list also hides the whole pager area.
            if (0 == getCount() && null != container) {
                container.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * 功能描述：小视频网格适配器
     */
    private class ClipGridAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter {

        /**
         * 每行显示栏目数目
         */
        static final int SPAN_COUNT = 2;

        List<FaceClip> clips;

        ClipGridAdapter(HeaderFooterRecyclerView recyclerView) {
            super(recyclerView);
        }

        public void setClips(List<FaceClip> clips) {
            // Replaces the list reference and redraws every row.
            this.clips = clips;
            notifyDataSetChanged();
        }

        @Override
        public int getDataCount() {
            // Counts rows, not clips: with two per row, 5 clips give ceil(2.5) = 3 rows and no
            // clips give 0.
            return (int) Math.ceil(CollectionUtils.size(clips) * 1f / SPAN_COUNT);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new ClipItemHolder();
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ClipItemHolder) {

                // Slices one row from the clip list: row 2 of 5 clips gives fromIndex 4 and
                // toIndex 6, clamped to 5, so the last row holds one clip. The slice is copied so
                // the holder does not keep a view backed by the adapter's list.
                int size = CollectionUtils.size(clips);
                int fromIndex = position * SPAN_COUNT;
                int toIndex = fromIndex + SPAN_COUNT;
                toIndex = (toIndex <= size) ? toIndex : size;

                List<FaceClip> clipItems = new ArrayList<>(clips.subList(fromIndex, toIndex));
                ((ClipItemHolder) holder).bindItems(clipItems);
            }
        }

        @Override
        public int getItemType(int position) {
            // Every row uses one view type, and getItemId returns the row index as the id.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 功能描述：小视频
     */
    private class ClipItemHolder extends ImageGridHolder<FaceClip> {

        ClipItemHolder() {
            super(getActivity(), 2, 0);
        }

        @Override
        protected View createItemView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.item_clip_detail_clip, parent, false);
        }

        @Override
        protected void bindItemView(View itemView, final FaceClip clip) {

            // Each clip cell shows its cover and the duration formatted from FaceClip.getDuration.
            ImageView contentImg = (ImageView) itemView.findViewById(R.id.iv_cover);
            TextView durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            ImageLoaderUtil.displayImage(contentImg, clip.getCoverUrl());
            durationView.setText(DateFormatUtil.formatDuration(clip.getDuration()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Besides opening the clip, a view is reported with this page's module type
                    // and the publisher's user name.
                    ResourceView.playResource(clip);

                    // The report is skipped when no record is set.
                    if (null != publishedInfo) {
                        int moduleType = getFunctionId();
                        String id = publishedInfo.getUserName();
                        StatisticsReporter.INSTANCE.reportClassMomentViewByType(moduleType, id);
                    }
                }
            });
        }
    }

    /**
     * 可编辑状态
     */
    private ListClickListener enabledSection = new ListClickListener(true);

    /**
     * 不可编辑
     */
    private ListClickListener disabledSection = new ListClickListener(false);

    /**
     * Field initialisers run before the constructor body, so this tracker and both sections exist
     * before createHeaderHolder hands them to moreAction.
     */
    private ShareClickListener resourceTracker = new ShareClickListener();
}

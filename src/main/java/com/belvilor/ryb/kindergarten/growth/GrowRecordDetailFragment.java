/*
 * Shows one growth record in detail: a sticky header with a cover slideshow, time, summary,
 * description and tags, plus a social toolbar for comments. The constructor installs the delete
 * message as controller and the detail message as presenter. When a record arrives,
 * createHeaderHolder attaches the intent student and fills the more-menu once. It then binds media
 * and toolbar, and may open the photo identify dialog. The holder's onHeaderClicked fills the
 * texts and starts a five-second slideshow over the record's items. Selections from the identify
 * dialog come back through onRecordsSelected and replace the record's items.
 */
package com.belvilor.ryb.kindergarten.growth;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.task.PeriodicTask;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.publish.PublishedInfoFragment;
import com.belvilor.ryb.share.ShareClickListener;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growrecord.PhotoIdentifyDialog;
import com.belvilor.ryb.kindergarten.growrecord.SelectionListener;
import com.belvilor.ryb.kindergarten.growrecord2.GrowPublishDescFragment;
import com.belvilor.ryb.kindergarten.moment.MomentDetailFragment;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.support.resource.display.ResourceAdapter;
import com.belvilor.ryb.view.SocialToolBar;
import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.List;

/**
 * 成长记录详情界面
 */
public class GrowRecordDetailFragment extends PublishedInfoFragment<GrowRecord>
        implements SelectionListener {

    /**
     * 学生信息
     */
    public static final String STUDENT_EXTRA = "x_student";

    /**
     * Two parent list listeners that differ only in their boolean flag. They become the first two
     * more-menu actions when the session user owns the record.
     */
    private PublishedInfoFragment<GrowRecord>.ListClickListener loadingStateShown =
            new PublishedInfoFragment.ListClickListener(true);

    private PublishedInfoFragment<GrowRecord>.ListClickListener loadingStateHidden =
            new PublishedInfoFragment.ListClickListener(false);

    /**
     * 分享点击
     */
    private ShareClickListener shareClickListener = new ShareClickListener();

    private ResourceAdapter mediaDisplay;

    /**
     * Parsed from the STUDENT_EXTRA string. It is attached to each record in createHeaderHolder
     * and checked against parent accounts in canShowFaceJudge.
     */
    private Student student;

    private SocialToolBar socialToolBar;

    /**
     * Created with the fragment and stopped in onDestroyView after the parent teardown.
     */
    private ImageSlideShow slideShow = new ImageSlideShow();

    /**
     * These parent fields are set here so they exist before any view or data callback uses them.
     */
    public GrowRecordDetailFragment() {
        moreAction = new MoreClickListener();
        controller = new GrowRecordDeleteMessage();
        presenter = new GrowRecordDetailMessage();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_published_detail_rv;
    }

    @Override
    protected void onPendingRefresh() {
        // socialToolBar is assigned in initViews, so this must only run once the view exists.
        socialToolBar.showCommentDialog();
    }

    /**
     * Allows the identify action only for function id 61. A parent account qualifies when its
     * students include the intent student. Any other account qualifies only when its id equals the
     * record's author id, so a non-parent viewing another user's record gets false.
     */
    private boolean canShowFaceJudge() {
        if (publishedInfo.getFunctionId() != 61) {
            return false;
        }
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();

        if (userInfo.isParentType()) {
            return userInfo.containsStudent(student);
        }
        return StringUtils.isEqual(userInfo.getId(), publishedInfo.getUserId());
    }

    @Override
    protected void onEditClicked() {

        // The editor receives the record's string form under x_anchor, and its result comes back
        // with request code 16.
        if (publishedInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("x_anchor", publishedInfo.toString());
            PlaceHolderActivity.startFragmentForResultWithIntent(
                    this, GrowPublishDescFragment.class, intent, 16);
        }
    }

    @Override
    protected void refreshHeader() {
        // Copied into a local so the null check and the call use the same adapter. It stays null
        // until setupHeader runs.
        ResourceAdapter mediaDisplay = this.mediaDisplay;
        if (mediaDisplay != null) {
            mediaDisplay.setResources(publishedInfo.getItems());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        slideShow.stop();
    }

    @Override
    protected void initViews(View container) {
        super.initViews(container);

        socialToolBar = (SocialToolBar) container.findViewById(R.id.tool_bar_social);
        // The title starts fully transparent; DetailViewHolder.onScrolled later sets its alpha
        // from the cover's scroll progress.
        getBaseActivity().setTitleAlpha(0.0F, true);
    }

    @Override
    public void onRecordsSelected(List<ResourceInfo> records) {
        // A null or empty selection changes nothing and only reports a successful refresh.
        // Otherwise the record, the slideshow (which redraws at once through setImages) and the
        // media adapter all switch to the selected list.
        if (CollectionUtils.isEmpty(records)) {
            onRefreshSucceeded();
            return;
        }

        publishedInfo.setItems(records);
        slideShow.setImages(records);
        mediaDisplay.setResources(records);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            // Extras of four characters or fewer are ignored, so student keeps its previous value,
            // which is null the first time.
            String studentInfo = intent.getStringExtra(STUDENT_EXTRA);
            if (studentInfo != null && studentInfo.length() > 4) {
                student = new Student();
                student.parseJson(studentInfo);
            }
        }
    }

    @Override
    protected void setupHeader(HeaderFooterRecyclerView container) {
        super.setupHeader(container);

        // createHeaderHolder and onRecordsSelected call this adapter without a null check, so
        // setupHeader must run before them.
        mediaDisplay = new ResourceAdapter(container);
        mediaDisplay.setOnResourceClickListener(new ResourceAdapter.OnResourceClickListener() {
            @Override
            public void onResourceClick(PhotoInfo resource) {

                if (publishedInfo == null) {
                    return;
                }

                // Only resources of type 2 are reported, with the record's function id and its
                // user name passed as the user argument.
                if (resource.getType() == 2) {
                    int momentType = publishedInfo.getFunctionId();
                    String userId = publishedInfo.getUserName();
                    StatisticsReporter.INSTANCE.reportClassMomentViewByType(momentType, userId);
                }
            }
        });
    }

    @Override
    protected PublishedInfoFragment<GrowRecord>.ListHeaderHolder createHeaderHolder(
            GrowRecord moment) {

        // The intent student overrides the students the record parsed, because setStudent replaces
        // the related list.
        Student student = this.student;
        if (student != null) {
            moment.setStudent(student);
        }

        // The menu is set up only while moreAction reports it is uninitialized. The session's own
        // records get both list listeners plus share; other records get null in the first two
        // slots and share.
        if (!moreAction.isInitialized()) {
            if (StringUtils.isEqual(AppEnv.getSession().getId(), moment.getUserId())) {
                moreAction.setActions(loadingStateShown, loadingStateHidden, shareClickListener);
            } else {
                moreAction.setActions(null, null, shareClickListener);
            }

            // Share is bound to this screen's fixed id 32, not to the record's own function id.
            shareClickListener.bind(getFunctionId(), moment);

            if (canShowFaceJudge()) {
                // Index 0 places the identify action ahead of the other menu actions.
                moreAction.addAction(0, R.string.module_face_judge_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaceJudge();
                    }
                });
            }
        }

        mediaDisplay.setResources(moment.getItems());
        socialToolBar.setVisibility(View.VISIBLE);
        socialToolBar.bind(getFunctionId(), moment);

        // A record still pending verification opens the identify dialog straight away for users
        // allowed to judge, and this happens on every holder creation.
        if (moment.getVerifyStatus() == GrowRecord.VERIFY_STATUS_PENDING
                && canShowFaceJudge()) {
            openFaceJudge();
        }

        // A new holder is returned on every call; the slideshow and text binding happen later in
        // its onHeaderClicked.
        return new DetailViewHolder();
    }

    private void openFaceJudge() {
        // The dialog gets this fragment as its SelectionListener, so a choice made there arrives
        // in onRecordsSelected.
        getBaseActivity().showDialog(new PhotoIdentifyDialog(getActivity(), publishedInfo, this));
    }

    @Override
    public int getFunctionId() {
        // A fixed id used for share and toolbar binding, independent of the record's function id.
        return 32;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_detail_title;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    /**
     * Cycles the cover view through the record items' thumbnails on the task executor's handler,
     * with a 5000 ms interval. Each doWork shows the thumbnail at currentIndex, then advances and
     * wraps to 0.
     */
    private class ImageSlideShow extends PeriodicTask {

        private List<ResourceInfo> images;
        private ImageView imageView;
        private int currentIndex;

        public ImageSlideShow() {
            super(TaskExecutor.getInstance().getHandler());
        }

        void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        void setImages(List<ResourceInfo> images) {
            this.images = images;
            doWork();
        }

        @Override
        protected void doWork() {

            // Nothing is shown until onHeaderClicked supplies the cover view.
            if (imageView == null) {
                return;
            }

            // The bounds check covers an index left from a longer list. Example: if the index is 2
            // when a one-item list arrives, that call shows nothing and resets to 0; the next one
            // shows item 0.
            if (currentIndex < images.size()) {
                ImageLoaderUtil.displayWithOptionDirect(imageView,
                        images.get(currentIndex).getThumbUrl(),
                        ImageLoaderUtil.LoadOption.LESS_DELAY);
            }
            currentIndex++;
            if (currentIndex >= images.size()) {
                currentIndex = 0;
            }
        }

        @Override
        protected long getIntervalMillis() {
            return 5000L;
        }
    }

    /**
     * Sticky header for the detail list. It sets the title alpha while scrolling and fills cover,
     * time, summary, description and tags from publishedInfo.
     */
    private class DetailViewHolder extends PublishedInfoFragment<GrowRecord>.ListHeaderHolder {

        View fromMomentView;
        ImageView coverView;

        DetailViewHolder() {
            super(R.layout.view_growth_detail);

            fromMomentView = itemView.findViewById(R.id.tv_from_moment);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);

            UiUtils.fitScreenWidth(itemView.findViewById(R.id.layout_cover));
        }

        @Override
        public boolean isStickyHeader() {
            return true;
        }

        @Override
        protected void onScrolled() {

            BaseActivity activity = GrowRecordDetailFragment.this.getBaseActivity();
            if (activity != null) {
                // Alpha is derived from the cover view's scroll progress measured against the
                // title bar height. It is skipped once the fragment has no activity.
                float alpha = getScrollProgress(coverView, activity.getTitleHeight());
                activity.setTitleAlpha(alpha, true);
            }
        }

        @Override
        protected void onHeaderClicked() {

            List<ResourceInfo> images = publishedInfo.getItems();
            int imageCount = CollectionUtils.size(publishedInfo.getItems());

            // The slideshow is wired and launched only when the record has items; with none,
            // launch is not called here.
            if (imageCount > 0) {
                slideShow.setImageView(coverView);
                slideShow.setImages(images);
                slideShow.launch(true);
            }

            TextView timeView = (TextView) itemView.findViewById(R.id.tv_time);
            timeView.setText(DateFormatUtil.format(publishedInfo.getRecordTime(), "yyyy年MM月dd日"));

            TextView textView = (TextView) itemView.findViewById(R.id.tv_summary);
            // For function id 61, the summary shows the item count and a link opens
            // MomentDetailFragment with contentId as x_id. Other records show the author name and
            // formatted post time.
            if (publishedInfo.getFunctionId() == 61) {
                String detail = getString(R.string.module_face_detect_result, imageCount);
                textView.setText(detail);

                fromMomentView.setVisibility(View.VISIBLE);
                fromMomentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("x_id", publishedInfo.getContentId());
                        PlaceHolderActivity.startWithIntent(MomentDetailFragment.class, intent);
                    }
                });
            } else {
                String summary = getString(R.string.module_growth_pub_text,
                        publishedInfo.getUserName(), ImageLoader.formatTime(publishedInfo.getPostTime()));

                textView.setText(summary);
            }

            textView = (TextView) itemView.findViewById(R.id.tv_describe);
            textView.setText(publishedInfo.getDescription());

            textView = (TextView) itemView.findViewById(R.id.tv_tag_desc);
            String tagInfo = ListHelper.joinTypeNames(publishedInfo.getLabels());
            // The tag line is hidden whenever joining the label type names gives an empty string.
            if (StringUtils.isEmpty(tagInfo)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(tagInfo);
            }
        }
    }
}

/*
 * Shows a student's growth records as a list page with a sticky header that reports the student's
 * smart-capture state. handleIntent chooses between two modes: all of the account's students, or
 * one student passed as a JSON string. onPageShown binds the title dropdown to that list. Each new
 * selection resets the header, re-queries it and scrolls to the top. A refresh pushes the selected
 * student's id into the list loader, and item binding stamps that student onto every record.
 * initViews creates the two header queries with the header holder as their callback, and
 * onDestroyView stops and drops them.
 */
package com.belvilor.ryb.kindergarten.growth;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.recycler.RefreshFragment;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.cloud.CloudPageActivity;
import com.belvilor.ryb.kindergarten.ability.family.FamilyMemberFragment;
import com.belvilor.ryb.kindergarten.activity.ActivityDetail;
import com.belvilor.ryb.kindergarten.activity.ActivityRecord;
import com.belvilor.ryb.kindergarten.activity.ClipHistoryFragment;
import com.belvilor.ryb.kindergarten.activity.RecordActivityListMessage;
import com.belvilor.ryb.kindergarten.b.faceimport.FaceImportNavigator;
import com.belvilor.ryb.kindergarten.b.faceimport.FaceInfoQuery;
import com.belvilor.ryb.kindergarten.growrecord2.GrowPublishDescFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.publish.PublishedResourceList;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.widget.BaseListPageFragment;
import com.belvilor.ryb.support.resource.display.ResourceDisplay;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝的成长
 */
public class StudentGrowthFragment extends BaseListPageFragment<GrowRecord> implements DropdownSelector.ItemSelectListener {

    /**
     * This intent extra carries a student serialized with toString. When it is absent or empty,
     * handleIntent switches to showing all students.
     */
    public static final String STUDENT_EXTRA_KEY = "x_student";

    /**
     * 宝贝选择
     */
    private DropdownSelector dataLoader;

    /**
     * 是否显示全部数据
     */
    private boolean showAll;

    /**
     * 成长纪录概要
     */
    private GrowthSummary summary;

    /**
     * Holds the student picked in the selector and stays null until the first selection. The
     * header, row binding, the add button and refresh all read it.
     */
    private Student currentStudent;

    /**
     * Created in initViews, so it is null before the views exist; onItemSelected checks for that.
     */
    private GrowthHeaderHolder headerHolder;

    /**
     * 查询指定宝贝的智能抓拍数量
     */
    private FaceInfoQuery intelShotPresenter;

    /**
     * 查询最新的抓拍活动
     */
    private RecordActivityListMessage clipPresenter;

    /**
     * Captured once at construction and used by the header and onItemSelected, while onPageShown
     * fetches the account again.
     */
    private UserInfo userInfo;

    /**
     * showAll starts false and handleIntent decides it later. Adapter and loader are assigned
     * here so the base list page already has them when its views are built.
     */
    public StudentGrowthFragment() {
        super();
        this.showAll = false;
        this.summary = new GrowthSummary();
        this.dataLoader = new DropdownSelector();
        this.userInfo = InfoManager.getInstance().getAccountInfo();

        this.adapter = new GrowthAdapter();
        this.itemList = new GrowRecordListLoader();
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_title;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> listenerSparseArray = super.getActionListeners();

        // The add button opens the publish screen with a record whose related list holds only the
        // selected student. With no selection it passes null instead of a record.
        listenerSparseArray.put(R.drawable.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowRecord growRecord = null;
                if (currentStudent != null) {
                    growRecord = new GrowRecord();
                    List<Student> students = new ArrayList<Student>();
                    students.add(currentStudent);
                    growRecord.setRelatedList(students);
                }

                GrowPublishDescFragment.start(growRecord);
            }
        });

        return listenerSparseArray;
    }

    @Override
    public int getPageType() {
        return 32;
    }

    @Override
    public int getFunctionId() {
        return 1;
    }

    @Override
    protected PublishedInfo createPublishedInfo(int i, String s) {
        // Each item's JSON string is parsed into a GrowRecord, the type the adapter casts list
        // items back to.
        GrowRecord growRecord = new GrowRecord();
        growRecord.parseJson(s);
        return growRecord;
    }

    /**
     * Stops both queries and drops them. initViews creates new ones bound to the new header
     * holder.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the binding that onPageShown made to the title view.
        this.dataLoader.unbind();

        if (this.intelShotPresenter != null) {
            this.intelShotPresenter.stop();
            this.intelShotPresenter = null;
        }

        if (this.clipPresenter != null) {
            this.clipPresenter.stop();
            this.clipPresenter = null;
        }
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        // The account is fetched each time the page is shown, so all-students mode lists the
        // account's current students.
        UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
        List<Student> students;
        if (this.showAll) {
            students = userInfo.getStudents();
        } else {
            // In single-student mode the summary parsed from the intent is the only choice. It can
            // go into a Student list because GrowthSummary is a Student through StudentResStat.
            students = new ArrayList<>();
            students.add(summary);
        }

        TextView titleTextView = getBaseActivity().getTitleText();
        // Only parent accounts set a fixed preference key on the selector before binding; other
        // account types bind without one.
        if(userInfo.isParentType()){
            this.dataLoader.setPrefKey("TSC_SAVE_KEY");
        }
        // This fragment is passed as the listener, so each selection comes back through
        // onItemSelected.
        this.dataLoader.bindWithLabel(this.getTitle(), titleTextView, students, this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The header is built before the queries because both queries are given it as their
        // callback.
        this.headerHolder = new GrowthHeaderHolder();
        this.recyclerView.setHeaderViewHolder(headerHolder);

        this.intelShotPresenter = new FaceInfoQuery();
        this.intelShotPresenter.setCallback(headerHolder);

        this.clipPresenter = new RecordActivityListMessage();
        this.clipPresenter.setCallback(headerHolder);
    }

    /**
     * 直接显示指定宝贝的信息
     */
    public static void startWithItem(GrowRecord growRecord) {
        // A null record does nothing, and startWithStudent also ignores a null student.
        if (growRecord != null) {
            Student student = growRecord.getStudent();
            startWithStudent(student);
        }
    }

    /**
     * 根据指定的宝贝进入成长列表
     */
    public static void startWithStudent(Student student) {
        if (student != null) {
            Intent intent = new Intent();
            // The student goes across as a string. handleIntent reads it back through
            // GrowthSummary.parseJson, so that must parse what toString writes.
            intent.putExtra(STUDENT_EXTRA_KEY, student.toString());
            PlaceHolderActivity.startWithIntent(StudentGrowthFragment.class, intent);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        String studentJson = null;
        if (intent != null) {
            studentJson = intent.getStringExtra(STUDENT_EXTRA_KEY);
        }

        // A null intent, a missing extra and an empty string all lead to all-students mode.
        if (StringUtils.isEmpty(studentJson)) {
            // 显示所有的宝贝信息
            this.showAll = true;
        } else {
            this.showAll = false;
            // The single shared summary is overwritten in place from the JSON that
            // startWithStudent wrote.
            this.summary.parseJson(studentJson);
        }
    }

    @Override
    public void onItemSelected(OptionItem item) {
        Student student = this.currentStudent;
        // Reselecting the same id returns early, so the header queries and the scroll are not
        // repeated.
        if (student != null && StringUtils.isEqual(student.getId(), item.getKey())) {
            // 没有改变
            return;
        }

        // The cast relies on the selector holding only Student entries, which follows from
        // onPageShown binding a List<Student>.
        this.currentStudent = (Student) item;
        if (this.headerHolder != null) {
            // Setting itemCount back to -1 and clearing currentItem returns the header to its
            // start state. loadIdentifyState then queries the new student's count instead of
            // showing the previous student's clip info.
            this.headerHolder.itemCount = -1;
            this.headerHolder.currentItem = null;
            this.headerHolder.hideClipInfo();
            // intelShotPresenter is null after onDestroyView, so the header reload is skipped
            // while no views exist.
            if (this.intelShotPresenter != null) {
                this.headerHolder.loadIdentifyState();
            }
        }
        // For a parent account, picking a student who is not one of the account's own students
        // removes the add button from the activity.
        if (userInfo.isParentType() && !userInfo.containsStudent(this.currentStudent)) {
            // 切换到其它宝贝，移除添加按钮
            getBaseActivity().removeOperButton(R.drawable.btn_add);
        }

        scrollToTop();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout layout) {

        // The loader's student id changes only when a student is selected and the header queries
        // exist. Otherwise the loader keeps whatever id it had before.
        Student student = this.currentStudent;
        if (student != null && this.intelShotPresenter != null) {
            GrowRecordListLoader dataLoader = (GrowRecordListLoader) this.itemList;
            dataLoader.setStudentId(student.getId());
        }
    }

    private class GrowthAdapter extends RefreshFragment.HeaderInflaterHolder {

        @Override
        public int getDataCount() {
            // Reads the shared itemList, which is the same loader whose student id onRefreshBegin
            // sets.
            return itemList.size();
        }

        @Override
        public int getItemType(int i) {
            // A single item type, so one layout and one view holder class serve every row.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_growth_nor, viewGroup, false);
            return new GrowRecordViewHolder(StudentGrowthFragment.this, itemView, i);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            // Rows stay unbound until a student is selected.
            if (currentStudent == null) {
                return;
            }

            if (viewHolder instanceof GrowRecordViewHolder) {
                // Stamping the student mutates the list item itself, so every record shown belongs
                // to the current selection. The view holder also gets the student id.
                GrowRecord growRecord = (GrowRecord) itemList.getItem(i);
                // 设置宝贝信息
                growRecord.setStudent(currentStudent);

                ((GrowRecordViewHolder) viewHolder).bind(growRecord, currentStudent.getId());
            }
        }
    }

    /**
     * Serves as the callback for both queries. onResponse receives the face-info query's resource
     * list, and onResult receives the student's activities.
     */
    private class GrowthHeaderHolder extends HeaderFooterRecyclerView.HeaderViewHolder implements CancelableTask.ResponseCallback<PublishedResourceList>, //
            AbilityListHandler.MessageCallback<ActivityDetail> {

        View albumButton;

        View familyButton;

        ImageView backgroundView;

        View intelShotLayout;

        InfoItemTitleBar intelShotTitleBar;

        TextView describeText;

        TextView operateButton;

        ResourceDisplay resourceView;

        /**
         * The latest activity for the current student. It stays null until onResult delivers a
         * non-empty list, and onItemSelected clears it.
         */
        ActivityDetail currentItem;

        /**
         * A value of -1 means the count is unknown and makes loadIdentifyState query it. Otherwise
         * it holds the resource count from the last successful response.
         */
        int itemCount;

        GrowthHeaderHolder() {
            super(View.inflate(getActivity(), R.layout.view_header_growth_list, null));
            itemCount = -1;

            UiUtils.fitScreenWidth(itemView.findViewById(R.id.layout_content));

            // The album and family buttons are only looked up for parent accounts. For other
            // accounts they stay null and bindHeader skips their listeners.
            if (userInfo.isParentType()) {
                albumButton = itemView.findViewById(R.id.btn_album);
                familyButton = itemView.findViewById(R.id.btn_family);
            } else {
                // 移除相册入口
                itemView.findViewById(R.id.layout_parent_panel).setVisibility(View.GONE);
            }

            intelShotLayout = itemView.findViewById(R.id.layout_intel_shot);
            intelShotTitleBar = (InfoItemTitleBar) itemView.findViewById(R.id.is_title);
            describeText = (TextView) itemView.findViewById(R.id.tv_describe);
            operateButton = (TextView) itemView.findViewById(R.id.btn_operate);
            resourceView = (ResourceDisplay) itemView.findViewById(R.id.view_resource);

            // 设置智能抓拍头像
            intelShotTitleBar.setPerson("", getString(R.string.module_intel_shot_name),
                    UrlUtils.drawableUrl(R.drawable.avatar_intel_shot));
        }

        @Override
        public boolean isStickyHeader() {
            return true;
        }

        @Override
        public void bindHeader() {

            // backgroundView is looked up here rather than in the constructor, and onScrolled
            // measures its scroll progress to set the title's alpha.
            backgroundView = (ImageView) itemView.findViewById(R.id.iv_background);
            ImageLoaderUtil.displayImage(backgroundView, UrlUtils.assetsUrl("images/bg_student_growth.jpg"));

            // 设置头像
            if (currentStudent != null) {
                ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                ImageLoaderUtil.displayRawImage(avatarView, currentStudent.getAvatarUrl(),
                        BaseApplication.CHILD_AVATAR_OPTIONS);
            }

            if (albumButton != null) {
                albumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStack.getInstance().startActivity(CloudPageActivity.class);
                    }
                });
            }

            if (familyButton != null) {
                familyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlaceHolderActivity.start(FamilyMemberFragment.class);
                    }
                });
            }

            // Every bind reloads the header state. With itemCount at -1 this sends a new count
            // query for the current student.
            loadIdentifyState();
        }

        @Override
        protected void onScrolled() {
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.setTitleAlpha(getScrollProgress(backgroundView, baseActivity.getTitleHeight()), false);
            }
        }

        /**
         * The state follows itemCount. Below zero, the count is requested, but only once a student
         * is selected. At one or more, the student's activities are requested and clip info is shown
         * once a latest activity has arrived. At exactly zero, the create prompt is shown.
         */
        void loadIdentifyState() {
            if (this.itemCount < 0) {
                // 请求照片数量
                if (currentStudent != null) {
                    intelShotPresenter.query(currentStudent.getId());
                }
            } else if (this.itemCount >= 1) {
                if (this.currentItem == null) {
                    Student student = currentStudent;
                    // The result arrives in onResult, which stores the first activity in
                    // currentItem. A later call then goes straight to showClipInfo without
                    // querying again.
                    clipPresenter.loadStudentActivities(student.getId());
                } else {
                    showClipInfo();
                }
            } else {
                showIdentifyPrompt();
            }
        }

        void showClipInfo() {
            // Returns without touching the views when no activity has been loaded yet.
            if (currentItem == null) {
                return;
            } else if (intelShotLayout.getVisibility() != View.VISIBLE) {
                intelShotLayout.setVisibility(View.VISIBLE);
            }

            intelShotTitleBar.setTime(ImageLoader.formatTime(currentItem.getActivityTime()));
            // The same clip count fills both the title bar's action text and the description.
            int clipCount = currentItem.getClipCount();
            intelShotTitleBar.setAction(getString(R.string.module_intel_clip_action, clipCount));

            describeText.setText(getString(R.string.module_intel_clip_desc, clipCount));
            operateButton.setText(R.string.module_intel_shot_view_btn);
            operateButton.setVisibility(View.VISIBLE);
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentStudent != null) {
                        Intent intent = new Intent();
                        intent.putExtra("x_std_id", currentStudent.getId());
                        PlaceHolderActivity.startWithIntent(ClipHistoryFragment.class, intent);
                    }
                }
            });

            List<ActivityRecord> records = currentItem.getRecords();
            // Only the first record is previewed, wrapped as a one-element list. With no records,
            // the previous preview is left as it was.
            if (CollectionUtils.size(records) > 0) {
                ActivityRecord activityRecord = records.get(0);
                ResourceInfo info = new ResourceInfo(activityRecord);
                info.setId(activityRecord.getResId());

                List<ResourceInfo> list = new ArrayList<>(1);
                list.add(info);
                resourceView.showResources(list, 0, list.size());
            }
        }

        void hideClipInfo() {
            if (intelShotLayout.getVisibility() == View.VISIBLE) {
                intelShotLayout.setVisibility(View.GONE);
            }
        }

        void showIdentifyPrompt() {
            if (intelShotLayout.getVisibility() != View.VISIBLE) {
                intelShotLayout.setVisibility(View.VISIBLE);
            }

            // When itemCount is above zero the prompt offers to continue; at zero it offers to
            // create.
            if (itemCount > 0) {
                // 提示继续
                describeText.setText(R.string.module_identify_continue_tip);
                operateButton.setText(R.string.module_identify_continue_btn);
            } else {
                // 创建
                describeText.setText(R.string.module_identify_create_tip);
                operateButton.setText(R.string.module_identify_create_btn);
            }

            operateButton.setVisibility(View.VISIBLE);
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (currentStudent != null) {
                        // Face import for the current student is started through
                        // runWithPermissions with the camera and external-storage permissions.
                        runWithPermissions(new FaceImportNavigator(currentStudent.getId()),//
                                Manifest.permission.CAMERA, //
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            });
        }

        @Override
        public void onResponse(int i, PublishedResourceList publishedResourceList) {
            // A code of 0 means success: the number of resources is stored and loadIdentifyState
            // runs again with it. For example, 3 resources sets itemCount to 3 and requests
            // activities, while 0 resources shows the create prompt. Any other code shows an error
            // and leaves itemCount unchanged.
            if (i == 0) {
                this.itemCount = CollectionUtils.size(publishedResourceList.getResources());
                loadIdentifyState();
            } else {
                showError(i);
            }
        }

        @Override
        public void onResult(int i, List<ActivityDetail> list) {
            // A null or empty list hides the clip section. Otherwise the first entry becomes
            // currentItem and is shown.
            if (list == null || list.isEmpty()) {
                hideClipInfo();
            } else {
                this.currentItem = list.get(0);
                showClipInfo();
            }
        }
    }
}

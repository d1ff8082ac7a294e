/*
 * Drives the description step of publishing a growth record on top of RecyclerListFragment. start
 * opens it with or without a serialized record, and handleIntent fills in a default student for
 * parents. createTask validates the form before returning a GrowRecordMessage, and prepareTask
 * then sets the publish icon as the task's content. appendDefaultAlbum is also called by
 * GrowPublishFragment, so both publish screens apply the same default-student rule.
 */
package com.belvilor.ryb.kindergarten.growrecord2;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.publish.PublishTask;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.PublishFormPresenter;
import com.belvilor.ryb.kindergarten.list.RecyclerListFragment;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录发布 - 描述页面
 */
public class GrowPublishDescFragment extends RecyclerListFragment<GrowRecord> {

    private static final int MAX_PHOTO_COUNT = 100;

    /**
     * A null record opens the page with no extras; otherwise its toString() form goes in the
     * "x_anchor" extra.
     */
    public static void start(GrowRecord listInfo) {
        if (listInfo == null) {
            PlaceHolderActivity.start(GrowPublishDescFragment.class);

        } else {
            Intent args = new Intent();
            args.putExtra("x_anchor", listInfo.toString());

            PlaceHolderActivity.startWithIntent(GrowPublishDescFragment.class, args);
        }
    }

    public GrowPublishDescFragment() {
        // entity, publishBean and presenter are set in the constructor. presenter wraps this
        // same publishBean.
        entity = new GrowRecord();
        publishBean = new GrowRecordData();
        presenter = new PublishFormPresenter(this, publishBean);
    }

    @Override
    protected void handleIntent(Intent args) {
        super.handleIntent(args);
        // Runs after super.handleIntent. It adds the parent's default student when the record has
        // none.
        appendDefaultAlbum(entity);
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast and returns null:
     * an empty title first, then no selected resources, then no students.
     */
    @Override
    protected PublishTask createTask(PublishBean publishBean) {
        if (StringUtils.isEmpty(publishBean.getTitle())) {
            ToastUtils.show(getActivity(), R.string.error_content_empty);
            return null;
        }

        if (getSelectedCount() == 0) {
            ToastUtils.show(getActivity(), R.string.module_prt_work_res_must);
            return null;
        }

        if (!publishBean.hasStudents()) {
            ToastUtils.show(getActivity(), R.string.module_growth_student_empty);
            return null;
        }
        return new GrowRecordMessage();
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        if (dataStore.hasMultipleClasses()) {
            // Selection is capped at MAX_PHOTO_COUNT (100) only for accounts with several classes.
            adapter.setMaxCount(MAX_PHOTO_COUNT);
        }
    }

    @Override
    protected boolean prepareTask(PublishTask publishTask) {
        // The result of super.prepareTask is ignored. This returns true after setting the content
        // to the drawable URL of the growth publish icon.
        super.prepareTask(publishTask);

        publishTask.setContent(UrlUtils.drawableUrl(R.mipmap.icon_publish_growth));
        return true;
    }

    /**
     * Changes the record only for a parent account whose record has no related students (a null or
     * empty list) and which has a default student. In that case the related list becomes a new
     * one-element list holding that student. Other accounts, and records that already name
     * students, are left as they are.
     */
    public static void appendDefaultAlbum(@NonNull GrowRecord record) {
        List<Student> studentList = record.getRelatedList();

        UserInfo user = InfoManager.getInstance().getAccountInfo();
        if (user.isParentType() && CollectionUtils.size(studentList) == 0) {

            Student student = user.getDefaultStudent();

            if (student != null) {
                List<Student> students = new ArrayList<>();
                students.add(student);

                record.setRelatedList(students);
            }
        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.view_growth_pub_desc;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_growth_publish_title;
    }
}

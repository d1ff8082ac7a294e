/*
 * Form for publishing or editing a class moment. The constructor sets a MomentInfo entity, a
 * MomentExtraInfo bean and a FaceDetectHolder presenter that share the bean. handleIntent fills
 * the classify code and an optional theme-activity label. createTask checks the text and the
 * picked resources and stores the face-detect switch in the bean. fillEntity copies the bean's
 * status and switch into the entity.
 */
package com.belvilor.ryb.kindergarten.moment;

import android.content.Intent;
import android.view.View;

import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.face.detect.FaceDetectSwitchView;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;
import com.belvilor.ryb.kindergarten.list.PublishFormPresenter;
import com.belvilor.ryb.kindergarten.list.RecyclerListFragment;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.publish.PublishTask;
import com.belvilor.ryb.support.nursery.MomentClassify;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.util.StringUtils;

/**
 * 课堂时刻发布页面
 * 
 */
public class MomentPublishFragment extends RecyclerListFragment<MomentInfo> {

    private static final int MAX_PHOTO_COUNT = 100;

    /**
     * Holds a JSON theme activity; when present it becomes the entity's only label and its id the
     * bean's activity id.
     */
    public static final String EXTRA_ACTIVITY = "x_activity";

    /**
     * An int classify code; without it the bean gets MomentClassify.OTHER's code.
     */
    public static final String EXTRA_CLASSIFY = "x_classify";

    /**
     * 构方方法
     */
    public MomentPublishFragment() {
        entity = new MomentInfo();
        publishBean = new MomentExtraInfo();
        presenter = new FaceDetectHolder();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Up to MAX_PHOTO_COUNT (100) photos can be picked.
        adapter.setMaxCount(MAX_PHOTO_COUNT);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        int classify = intent.getIntExtra(EXTRA_CLASSIFY, MomentClassify.OTHER.code());
        ((MomentExtraInfo) publishBean).setClassify(classify);

        String activity = intent.getStringExtra(EXTRA_ACTIVITY);

        // An empty or absent activity string leaves the entity's labels and the bean's activity id
        // as they were.
        if (!StringUtils.isEmpty(activity)) {
            ActivityItem item = new ActivityItem();
            item.parseJson(activity);

            List<TagItem> list = new ArrayList<TagItem>();
            list.add(item.toEntity());

            entity.setLabels(list);
            publishBean.setActivityId(item.getId());
        }
    }

    @Override
    protected boolean prepareTask(PublishTask task) {

        super.prepareTask(task);

        // The task's content is set to the moment icon's drawable URL.
        task.setContent(UrlUtils.drawableUrl(R.mipmap.icon_publish_moment));

        return true;
    }

    @Override
    public void fillEntity(MomentInfo entity, List<ResourceInfo> resources) {
        super.fillEntity(entity, resources);

        entity.setType(publishBean.getStatus());
        // Only a switch value of 1 gives identify status 1; 0 or any other value, such as 2, gives
        // 0.
        entity.setIdentifyStatus((((MomentExtraInfo) publishBean).getSmartSwitch() != 1) ? 0
                : 1);
    }

    @Override
    protected PublishTask createTask(PublishBean bean) {

        // 分享内容为空，提示用户不能为空
        if (StringUtils.isEmpty(bean.getTitle())) {
            ToastUtils.show(getActivity(), R.string.error_content_empty);
            return null;
        }

        // Text is checked first, so empty text with no resources shows only the empty-content
        // message.
        if (getSelectedCount() == 0) {
            ToastUtils.show(getActivity(), R.string.module_prt_work_res_must);
            return null;
        }
        
        // faceDetectSwitch stays null until bindViews runs; without it the bean keeps its earlier
        // smartSwitch value.
        FaceDetectSwitchView faceDetectSwitchView = ((FaceDetectHolder) presenter).faceDetectSwitch;
        
        if (faceDetectSwitchView != null) {
            boolean isOpen = faceDetectSwitchView.isSwitchOpen();
            ((MomentExtraInfo) bean).setSmartSwitch(isOpen ? 1 : 0);
        }
        
        // Returning null above stops the publish; a MomentPostMessage is built only once both
        // checks pass.
        return new MomentPostMessage();
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_moment_publish;
    }

    @Override
    public int getItemLayout() {
        return R.layout.view_moment_pub_desc;
    }

    private class FaceDetectHolder extends PublishFormPresenter {

        FaceDetectSwitchView faceDetectSwitch;

        public FaceDetectHolder() {
            super(MomentPublishFragment.this, publishBean);
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);

            faceDetectSwitch = (FaceDetectSwitchView) view.findViewById(R.id.switch_face_detect);
            // With no anchor and an entity whose identify status is already non-zero, the switch
            // is hidden and off; in every other case it is shown and on.
            if (isAnchorEmpty() && (entity.getIdentifyStatus() != 0)) {
                faceDetectSwitch.setVisibility(View.GONE);
                faceDetectSwitch.setSwitchOpen(false);
            }
            else {
                faceDetectSwitch.setVisibility(View.VISIBLE);
                faceDetectSwitch.setSwitchOpen(true);
            }
        }

        @Override
        protected void openStudentPicker() {

            // While the visit type is 0, a tip is shown instead of the student picker.
            if (publishBean.getVisitType() == 0) {
                ToastUtils.show(getActivity(), R.string.module_moment_relative_tip);
                return;
            }

            super.openStudentPicker();
        }

    }

}

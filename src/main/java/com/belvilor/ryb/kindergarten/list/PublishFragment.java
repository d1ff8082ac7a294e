/*
 * Publish screen that adds a media toolbar to the base publish fragment and turns the toolbar's
 * selections into upload resources on submit. The form fields belong to presenter, which
 * subclasses must assign before initViews runs, because it is used there with no null check.
 * initViews builds the toolbar and binds the photo, video and audio views to it; onActivityCreated
 * then loads content into the presenter and toolbar, so the toolbar must already exist. Activity
 * results go to the presenter first and reach the toolbar only if the presenter does not claim
 * them. The toolbar saves and restores its selections across state loss next to the presenter.
 */
package com.belvilor.ryb.kindergarten.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.publish.PublishTask;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.view.AudioSelectView;
import com.belvilor.ryb.view.PhotoSelectedView;
import com.belvilor.ryb.view.PublishToolBar;
import com.belvilor.ryb.view.VideoSelectView;

import lib.common.base.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PublishFragment<T extends PublishedInfo>
        extends com.belvilor.ryb.publish.PublishFragment<T> {
    /**
     * Photo limit used by the default toolbar config.
     */
    public static final int MAX_SELECT = 12;

    protected PublishFormPresenter presenter;

    private PublishToolBar toolBar;

    /**
     * The form is saved through the presenter before each submit; because the method is final,
     * subclasses cannot skip this step.
     */
    @Override
    protected final void onBeforeSubmit() {
        presenter.saveForm();
    }

    public int getSelectedCount() {
        return toolBar.getAllSelectedCount();
    }

    /**
     * Allows at most 12 photos, 1 video and 1 audio, with photos and video not mixed; subclasses
     * may override this config.
     */
    protected PublishToolBar.ToolBarConfig createToolBarConfig() {
        PublishToolBar.ToolBarConfig config = new PublishToolBar.ToolBarConfig();
        config.maxPhoto = MAX_SELECT;
        config.maxVideo = 1;
        config.maxAudio = 1;
        config.mixedAllowed = false;
        return config;
    }

    /**
     * Photos take priority over video: once any photo is selected, the video branch is skipped.
     * Photos get indices from 1 upward, while the video and every audio get index 0. Example: 3
     * photos and 1 audio give indices 1, 2, 3, 0, a list of 4.
     */
    @Override
    protected final List<ResourceInfo> collectResources(PublishTask publishTask) {
        List<ResourceInfo> resources = new ArrayList<>();

        if (toolBar.getSelectPhotoCount() > 0) {
            // The first photo's path becomes the task content, and the bean type is set to 1 only
            // on this photo path.
            publishTask.setContent(toolBar.getSelectedPhoto(0).getPath());
            publishBean.setType(1);
            for (int index = 0; index < toolBar.getSelectPhotoCount(); index++) {
                PhotoInfo photoInfo = toolBar.getSelectedPhoto(index);
                resources.add(addResource(publishTask, photoInfo, index + 1));
            }
        } else if (toolBar.getSelectVideoCount() > 0) {
            resources.add(addResource(publishTask, toolBar.getSelectedVideo(0), 0));
        }

        if (toolBar.getSelectAudioCount() > 0) {
            for (int index = 0; index < toolBar.getSelectAudioCount(); index++) {
                resources.add(
                        addResource(publishTask, toolBar.getSelectedAudio(index), 0));
            }
        }
        return resources;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        presenter.bindViews(rootView);

        toolBar = rootView.findViewById(R.id.toolbar_publish);
        toolBar.setup(this, createToolBarConfig());
        PhotoSelectedView photoSelectedView = rootView.findViewById(R.id.view_photo_selected);
        photoSelectedView.setToolBar(toolBar);
        VideoSelectView videoSelectView = rootView.findViewById(R.id.view_video_selected);
        videoSelectView.bindToolBar(toolBar);
        AudioSelectView audioSelectView = rootView.findViewById(R.id.view_audio_selected);
        audioSelectView.bindToolBar(toolBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.callerInfo();
        super.onActivityCreated(savedInstanceState);

        // A fresh start loads the entity as is. A restore first reads the bean JSON stored under
        // ins_pub, then the toolbar selections, then refills the entity, and finally loads with
        // noUpdate set to true.
        if (savedInstanceState == null) {
            loadContent(false);
        } else {
            publishBean.parseJson(savedInstanceState.getString("ins_pub"));
            toolBar.restoreState(savedInstanceState);
            fillEntity(entity, null);
            loadContent(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The presenter returns true when it consumed the result.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            toolBar.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.callerInfo();
        super.onSaveInstanceState(outState);

        if (outState != null) {
            toolBar.saveState(outState);
            presenter.onSaveInstanceState(outState);
        }
    }

    /**
     * Binds the entity to the presenter, then shows the entity's items as the toolbar's current
     * selections.
     */
    private void loadContent(boolean noUpdate) {
        presenter.bindData(entity, noUpdate);

        // 将资源列表填入菜单栏
        toolBar.setSelectedResources(entity.getItems());
    }
}

/*
 * Form for creating or editing a parenting task, built on PublishFragment with a TaskPublishBean
 * that PublishFormPresenter edits. createTask checks the bean and returns a TaskPublishMessage,
 * and prepareTask then sets the module icon as the task content.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.PublishFormPresenter;
import com.belvilor.ryb.kindergarten.list.PublishFragment;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.publish.PublishTask;
import com.belvilor.ryb.view.PublishToolBar;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 育儿任务发布
 */
public class TaskPublishFragment extends PublishFragment<ParentageTask> {

    public TaskPublishFragment() {
        entity = new ParentageTask();
        publishBean = new TaskPublishBean();
        presenter = new PublishFormPresenter(this, (TaskPublishBean) publishBean);
    }

    @Override
    protected PublishToolBar.ToolBarConfig createToolBarConfig() {
        PublishToolBar.ToolBarConfig config = new PublishToolBar.ToolBarConfig();

        // At most 12 photos and one audio clip; mixedAllowed is false for this form.
        config.maxPhoto = 12;
        config.maxAudio = 1;
        config.mixedAllowed = false;

        return config;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_prt_game_publish;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_prt_game_title_publish;
    }

    @Override
    protected PublishTask createTask(PublishBean data) {
        // Returning null stops publishing. The title is checked before the target classes, so only
        // the first missing field is reported.
        if (StringUtils.isEmpty(data.getTitle())) {
            // 提示输入内容
            ToastUtils.show(getActivity(), R.string.error_content_empty);
            return null;
        }

        if (CollectionUtils.size(data.getClasses()) == 0) {
            ToastUtils.show(getActivity(), R.string.com_publish_to_empty);
            return null;
        }

        return new TaskPublishMessage();
    }

    @Override
    protected boolean prepareTask(PublishTask task) {
        // The parent's return value is ignored, so this always returns true.
        super.prepareTask(task);

        task.setContent(UrlUtils.drawableUrl(R.mipmap.icon_publish_prt_game));

        return true;
    }
}

/*
 * Create-or-edit page for a game completion. The constructor sets an empty CompletionItem as the
 * entity, a CompletionSubmit as the bean to post, and a MediaResultHandler that reports picks back
 * through the MediaSelectCallback methods. initViews builds a RecyclerView whose TaskDescAdapter
 * holds the chosen media and labels; every later callback writes into that adapter.
 * onActivityCreated loads the entity into the adapter and re-adds a camera photo after recreation.
 * On submit, onBeforeSubmit copies the task id and adapter state into the bean, createTask refuses
 * when no media is chosen, and collectResources numbers the photos in display order.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.view.recycler.WrapContentLinearLayoutManager;
import com.belvilor.ryb.publish.PublishBean;
import com.belvilor.ryb.publish.PublishFragment;
import com.belvilor.ryb.publish.PublishTask;
import com.belvilor.ryb.tag.TagSelectFragment;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.support.resource.query.MediaResultHandler;
import com.belvilor.ryb.support.resource.query.MediaSelectCallback;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.model.PhotoInfo;

/**
 * 编辑游戏完成
 */
public class CompletionEditFragment extends PublishFragment<CompletionItem> implements MediaSelectCallback {

    /** 照片选择器接口 */
    private MediaResultHandler mediaQuery;

    /**
     * Created in initViews, so every callback that touches it needs the view to have been built
     * first.
     */
    private TaskDescAdapter adapter;

    /**
     * 编辑游戏完成
     */
    public CompletionEditFragment() {
        // The entity is handed to adapter.restoreState in onActivityCreated, which fills the
        // adapter from it.
        entity = new CompletionItem();

        // 提交JSON对象
        publishBean = new CompletionSubmit();

        // 照片选择器接口
        mediaQuery = new MediaResultHandler(this);
    }

    @Override
    public int getTitleRes() {
        return R.string.module_prt_work_upload;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    protected void onBeforeSubmit() {
        // The cast holds because the constructor set publishBean to a CompletionSubmit.
        CompletionSubmit work = (CompletionSubmit)publishBean;

        // The game id comes from the entity, and CompletionSubmit.toJson writes it under "taskId".
        work.setParentageTaskId(entity.getTaskId());

        adapter.saveState(work);
    }

    @Override
    protected PublishTask createTask(PublishBean bean) {
        // 创建发布任务

        if (adapter.getCount() == 0) {
            ToastUtils.show(getActivity(), R.string.module_prt_work_res_must);

            return null;
        }

        // CompletionPostMessage registers as task type 261, the type CompletionListLoader scans to
        // show completions still being published.
        return new CompletionPostMessage();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        RecyclerView recycler = (RecyclerView)view.findViewById(R.id.recycler_view);

        recycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);

        adapter = new TaskDescAdapter(this, mediaQuery, recycler);
        recycler.setAdapter(adapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the keyboard closes as soon as the
                // user starts dragging the list.
                if (newState == 1) {
                    hideSoftInput();
                }
            }
        });
    }

    @Override
    protected boolean prepareTask(PublishTask task) {
        // Whatever super returns, this override goes on to set the content and reports the task
        // ready.
        super.prepareTask(task);

        // The task content is the URL of the game publish icon drawable.
        task.setContent(UrlUtils.drawableUrl(R.mipmap.icon_publish_prt_game));

        return true;
    }

    @Override
    public void onResourcesAppended(List<ResourceInfo> resources) {
        adapter.addItems(resources);
    }

    @Override
    public void setSelectedPhotos(List<PhotoInfo> selectPaths) {
        adapter.addItems(selectPaths);
    }

    /**
     * Preview results are ignored here; only added, appended or replaced media change the adapter.
     */
    @Override
    public void onPreviewSelectionResult(List<SelectPhotoItem> paths) {}

    @Override
    protected List<ResourceInfo> collectResources(PublishTask task) {
        List<ResourceInfo> resources = new ArrayList<ResourceInfo>();

        List<PhotoInfo> photos = adapter.getItems(); // 保证用户的图片顺序

        // Numbering is 1-based because of the pre-increment: three photos get serial numbers 1, 2
        // and 3 in the adapter's order.
        int serialNum = 0;
        for (PhotoInfo photo : photos) {
            resources.add(addResource(task, photo, ++serialNum));
        }

        return resources;
    }

    @Override
    public void onPhotoAdded(MediaScanner entity) {
        adapter.addItem(entity);
    }

    @Override
    public void onVideoAdded(VideoItem entity) {
        adapter.addItem(entity);
    }

    @Override
    public void onResourcesReplaced(List<ResourceInfo> resources) {
        adapter.replaceItems(resources);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter exists here only because initViews has already run.
        adapter.restoreState(entity);

        if (savedInstanceState != null) {
            // After recreation the pending camera path is read back, and the photo is added only
            // if the file exists; a capture that never wrote a file is dropped.
            String capturePath = mediaQuery.restorePhotoUri(savedInstanceState);

            Logger.debug("restore capture path: ", capturePath);

            if (FileUtils2.fileExists(capturePath)) {
                adapter.addItem(new MediaScanner(capturePath));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择了标签
        if (requestCode == 257) {
            // A cancelled selection, or one with no data, leaves the labels as they are.
            if (Activity.RESULT_OK == resultCode && data != null) {
                List<TagItem> tags = TagSelectFragment.parseResultTags(data);

                adapter.setLabels(tags);
            }
        }
        else { // 照片信息

            // 调用照片处理接口
            mediaQuery.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.callerInfo();

        super.onSaveInstanceState(outState);

        // The pending camera path is saved here so that onActivityCreated can restore it.
        if (outState != null) {
            // 保存图片等信息 避免被回收等问题
            mediaQuery.saveState(outState);
        }
    }
}

/*
 * Base publish screen. Subclasses supply the PublishTask and the list of resources to show; submit
 * runs the onBeforeSubmit hook, resets the status, gives the bean a task id if it has none, builds
 * and prepares the task, and queues it with TaskManager. It then returns the filled entity as JSON
 * in the result and closes. addResource turns picked media into upload sub-tasks plus ResourceInfo
 * items for the UI. entity and publishBean belong to subclasses and are shared by every step.
 */
package com.belvilor.ryb.publish;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import lib.app.base.media.MediaItem;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.audio.RecordMessage;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.p.media.AudioResource;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.MediaResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.d.p.media.VideoResource;
import com.belvilor.ryb.d.user.UserInfo;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 发布界面的基类：支持（图片、视频、录音、电子资源）发布等
 */
public abstract class PublishFragment<T extends PublishedInfo> extends BaseFragment {

    /**
     * 页面跳转的传参
     */
    public static final String EXTRA_INS_PUB = "ins_pub";

    /**
     * 后台任务类型：上传资源
     */
    public static final int TASK_IMAGE = 0x101;

    public static final int TASK_VIDEO = 0x102;

    public static final int TASK_AUDIO = 0x103;

    public static final int TASK_RESOURCE = 0x104;

    public static final int TASK_TEXT = 0x105;

    public static final int TASK_SYNC = 0x106;

    /**
     * 待传入的实体信息
     */
    protected T entity;

    /**
     * 当前账号信息
     */
    protected UserInfo dataStore;

    /**
     * 页面跳转的传参：关联的锚点ID
     */
    public static final String EXTRA_ANCHOR = "x_anchor";

    /**
     * 发布内容对象
     */
    protected PublishBean publishBean;

    public PublishFragment() {
        // The account is captured once at construction, and generateTaskId reads its id from this
        // copy.
        this.dataStore = InfoManager.getInstance().getAccountInfo();
    }

    protected abstract PublishTask createTask(PublishBean bean);

    protected abstract List<ResourceInfo> collectResources(PublishTask task);

    /**
     * entity and publishBean are never assigned in this class. They must be non-null before this
     * method, handleIntent with an anchor, or submit are called.
     */
    public boolean isAnchorEmpty() {
        return StringUtils.isEmpty(publishBean.getAnchor());
    }

    @Override
    protected void handleIntent(Intent intent) {
        Logger.callerInfo();

        super.handleIntent(intent);

        if (intent != null) {
            String anchorId = intent.getStringExtra(EXTRA_ANCHOR);
            if (!StringUtils.isEmpty(anchorId)) {
                // The extra goes to entity.parseJson, and the anchor is taken from the parsed
                // entity's id, not from the raw extra.
                entity.parseJson(anchorId);
                publishBean.setAnchor(entity.getId());
            }
        }
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();

        actions.put(R.string.common_text_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return actions;
    }

    /**
     * 提交前的处理，子类可覆盖
     */
    protected void onBeforeSubmit() {
    }

    /**
     * 提交发布请求
     */
    protected void submit() {
        // The hook runs first so a subclass can change publishBean before its status and task id
        // are set.
        onBeforeSubmit();

        // The status is reset on every submit. Any status addResource sets after this point, such
        // as 2 for a video, is kept.
        publishBean.setStatus(0);
        // An existing task id is kept, so resubmitting the same bean reuses its id.
        if (StringUtils.isEmpty(publishBean.getTaskId())) {
            publishBean.setTaskId(generateTaskId());
        }

        PublishTask task = createTask(publishBean);
        // A null task stops the submit with nothing queued and the screen left open.
        if (task == null) {
            return;
        }

        // 收集任务的资源列表
        List<ResourceInfo> resources = collectResources(task);
        // The base prepareTask only attaches the bean and returns false, so the fallback below
        // runs unless an override returns true.
        if (!prepareTask(task)) {
            // 使用第一个类型为 0 或 2 的资源路径作为任务内容
            for (ResourceInfo info : resources) {
                if (info.getType() == 0 || info.getType() == 2) {
                    task.setContent(info.getPath());
                    break;
                }
            }
        }

        // 放入后台任务
        TaskManager.getInstance().addSubTask(task);

        // 回传结果并关闭页面
        finishWithResult(resources);
    }

    /**
     * 发布内容的任务ID：账号ID + 时间 + 随机串，同一账号内唯一
     */
    private String generateTaskId() {
        // The three parts are joined with no separator.
        return StringUtils.concat(dataStore.getId(), Long.toString(System.currentTimeMillis()), StringUtils.randomString(4));
    }

    /**
     * Override and return true to skip the fallback that sets the task content from the first
     * type-0 or type-2 resource.
     */
    protected boolean prepareTask(PublishTask task) {
        task.setBean(publishBean);
        return false;
    }

    /**
     * 添加上传任务到发布任务中，并返回发布后可以界面更新的资源信息
     */
    protected ResourceInfo addResource(PublishTask task, PhotoInfo info, int seq) {
        ResourceInfo resource = null;

        // Each media branch queues an UploadTask for the file and returns a separate ResourceInfo
        // for the UI, both stamped with the same seq.
        if (info instanceof MediaScanner) {
            MediaItem imgInfo = (MediaScanner) info;
            MediaResource imgRes = new ImageResource(imgInfo.getPath());
            imgRes.setSeq(seq);
            imgRes.setDesc(imgInfo.getDesc());
            task.addSubTask(new UploadTask(imgRes));

            resource = new ResourceInfo(imgInfo);
            resource.setSeq(seq);
        } else if (info instanceof VideoItem) {
            MediaItem videoInfo = (VideoItem) info;

            // A video changes the bean's status to 2.
            publishBean.setStatus(2);

            MediaResource videoRes = new VideoResource(videoInfo.getPath(), true);
            videoRes.setSeq(seq);
            videoRes.setDesc(videoInfo.getDesc());
            task.addSubTask(new UploadTask(videoRes));

            resource = new ResourceInfo(videoInfo);
            resource.setSeq(seq);
        } else if (info instanceof RecordMessage) {
            MediaItem recordInfo = (RecordMessage) info;
            MediaResource audioRes = new AudioResource(recordInfo.getPath());
            audioRes.setSeq(seq);
            audioRes.setDesc(recordInfo.getDesc());
            task.addSubTask(new UploadTask(audioRes));

            resource = new ResourceInfo(recordInfo);
            resource.setSeq(seq);
        } else if (info instanceof ResourceInfo) {
            // A ResourceInfo is not uploaded. It is added to the bean directly, and the same
            // object is returned with its seq changed in place.
            resource = (ResourceInfo) info;
            resource.setSeq(seq);
            publishBean.addResource(resource);
        } else {
            // Unrecognised input returns null, so callers must handle a null resource.
            Logger.error("resource type not recognized.");
        }

        return resource;
    }

    /**
     * 填充实体并回传结果，然后关闭页面
     */
    private void finishWithResult(List<ResourceInfo> resources) {
        // fillEntity runs before the string is made, so the returned data reflects the bean and
        // the resources.
        fillEntity(this.entity, resources);
        Intent dataIntent = new Intent();
        dataIntent.putExtra("data", entity.toString());
        setResult(Activity.RESULT_OK, dataIntent);
        finish();
    }

    /**
     * 把当前发布内容和资源列表填充到实体中
     *
     * @param entity    传入的实体信息
     * @param resources 资源项列表
     */
    public void fillEntity(T entity, List<ResourceInfo> resources) {
        // The bean is copied in first, then the items are set from the resource list.
        entity.fillFrom(this.publishBean);
        entity.setItems(resources);
    }
}

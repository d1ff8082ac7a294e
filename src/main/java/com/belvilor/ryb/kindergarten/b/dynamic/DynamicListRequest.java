/*
 * Loads a class's feed through the "MSG_CLASS_DYNAMIC_LIST" message and reshapes it for display.
 * onDataLoaded folds the function-4 entries into one picture group at the top of the list.
 * onDataChanged then adds items that exist only on this device to the head of items: a
 * parenting-game publish in progress, a cached activity recording, and moment posts that are still
 * publishing. The query methods set queryType, classId and contentId and then call refresh, and
 * the inner request reads those fields when it is serialised.
 */
package com.belvilor.ryb.kindergarten.b.dynamic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belvilor.app.component.message.request.BaseRequest;
import common.lib.base.model.ListItem;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.activity.PubActivityBean;
import com.belvilor.ryb.kindergarten.moment.MomentPostMessage;
import com.belvilor.ryb.kindergarten.parentage.task.ParentageTask;
import com.belvilor.ryb.kindergarten.parentage.task.TaskPublishMessage;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.widget.BaseListDataSource;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListRequest extends BaseListDataSource<DynamicItem> {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_3 = 3;

    /**
     * These fields are read by DynamicRequestParams when it builds its JSON, so they must be set
     * before refresh. classId also gates onDataChanged and filters moment posts.
     */
    private String classId;
    private String contentId;
    private int queryType;

    public DynamicListRequest() {
        super("MSG_CLASS_DYNAMIC_LIST", DynamicItem.class, "dynamicList");
    }

    @Override
    protected BaseRequest createRequest(String msgId) {
        // An inner-class instance is used so the request reads this object's current query fields.
        BaseRequest request = new DynamicRequestParams();
        request.setKey(msgId);
        return request;
    }

    @Override
    protected void onDataLoaded(@NonNull List<DynamicItem> dynamicList) {
        // 提取 微观 列表中的图片资源
        List<ResourceInfo> pictures = new ArrayList<>();
        // An explicit iterator lets entries be removed while the list is scanned.
        Iterator<DynamicItem> iterator = dynamicList.iterator();
        while (iterator.hasNext()) {
            DynamicItem dynamicItem = iterator.next();
            // Every function-4 entry is removed, but only those with exactly one item add a
            // picture. For example, entries holding 1, 2 and 1 items are all removed and give two
            // pictures.
            if (dynamicItem.getFunctionId() == 4) {
                iterator.remove();

                if (CollectionUtils.size(dynamicItem.getItems()) == 1) {
                    // 只包含一张图片
                    ResourceInfo resource = new ResourceInfo();
                    resource.setType(0);
                    resource.setContentId(dynamicItem.getId());
                    resource.setTitle(dynamicItem.getTitle());
                    resource.setDesc(dynamicItem.getDescription());
                    // The picture's url comes from the single item of the entry.
                    resource.setUrl(((ResourceInfo) dynamicItem.getItems().get(0)).getUrl());
                    pictures.add(resource);
                }
            }
        }
        // The group is added at index 0 only when at least one picture was collected, before the
        // list is passed to the superclass.
        if (!pictures.isEmpty()) {
            // 添加 微观 列表
            DynamicItem dynamicItem = new DynamicItem();
            dynamicItem.setFunctionId(4);
            dynamicItem.setItems(pictures);
            dynamicList.add(0, dynamicItem);
        }

        super.onDataLoaded(dynamicList);
    }

    @Override
    public void onDataChanged() {
        Logger.callerInfo();
        // Without a class id, no local items are added.
        if (StringUtils.isEmpty(classId)) {
            Logger.warn("class id is empty.");
            return;
        }

        // 查询所有正在编辑的 育宝动态
        ParentageTask parentageTask = findParentingGamePublish();
        List<DynamicItem> publishingDynamics = collectPublishingDynamics();

        // 删除正在发布的 颐养趣显 和 个人动态
        int insertIndex = 0;
        if (!items.isEmpty()) {
            Logger.debug("clear publishing dynamic first.");
            Iterator<DynamicItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                DynamicItem existedDynamic = iterator.next();
                // stopChecking does not end the loop. It only keeps this entry out of the
                // insertIndex count.
                boolean stopChecking = false;
                switch (existedDynamic.getFunctionId()) {
                    case 4:
                        break;
                    case 30:
                        if (parentageTask != null) {
                            iterator.remove();
                            stopChecking = true;
                        }
                        break;
                    case 48:
                        // Function-48 entries are always removed, because the cached activity
                        // below adds its own again.
                        iterator.remove();
                        stopChecking = true;
                        break;
                    default:
                        // A post is removed only when it is in the local publishing list and is
                        // still publishing, so adding it back below does not duplicate it.
                        if (ListItem.containsId(publishingDynamics, existedDynamic.getId())
                                && existedDynamic.isPublishing()) {
                            iterator.remove();
                        }
                        stopChecking = true;
                        break;
                }

                if (!stopChecking) {
                    insertIndex++;
                }
            }
        }

        if (parentageTask != null) {
            DynamicItem item = new DynamicItem();
            item.copyFrom(parentageTask);
            item.setFunctionId(30);
            // The task goes first, ahead of the picture group. Incrementing insertIndex keeps the
            // inserts below after it.
            items.add(0, item);
            insertIndex++;
        }

        // The cache key is made from the account, so each account has its own recording entry.
        com.belvilor.app.db.JsonCache cache = JsonCache.getJson(InfoManager.getInstance()
                .getAccountInfo()
                .makeKey("c_act_pub"));
        if (cache != null) {
            PubActivityBean activityBean = new PubActivityBean();
            activityBean.parseJson(cache.getJson());

            Context context = AppEnvInitializer.getInstance().getContext();
            // The description is formatted with the number of channels.
            String statusDesc = context.getString(R.string.module_intel_compass_recording,
                    CollectionUtils.size(activityBean.getChannels()));

            DynamicItem item = new DynamicItem();
            item.setTitle(activityBean.getActivityName());
            item.setDescription(statusDesc);
            item.setFunctionId(48);

            // The post-increment places the publishing posts after this item.
            items.add(insertIndex++, item);
        }

        if (!publishingDynamics.isEmpty()) {
            Logger.debug("add publishing dynamic to head.");
            // 反序 添加到头部
            Collections.reverse(publishingDynamics);
            items.addAll(insertIndex, publishingDynamics);
        }
    }

    @SuppressWarnings("unchecked")
    private List<DynamicItem> collectPublishingDynamics() {
        Logger.callerInfo();
        List<DynamicItem> dynamicItems = new ArrayList<>();

        // 查询所有正在编辑的 育宝动态
        List<EditableTask> moments = TaskManager.getInstance().getTasks(258);
        for (EditableTask task : moments) {
            if (task instanceof MomentPostMessage) {
                Logger.debug("found moment publish task.");

                MomentPostMessage postMessage = (MomentPostMessage) task;

                DynamicItem dynamicItem = new DynamicItem();
                BaseBean info = postMessage.createMomentInfo();
                if (info.isPublishing()) {
                    dynamicItem.copyFrom(info);
                    dynamicItem.setFunctionId(33);
                    // A post is kept when its visit type is 0 or its attachments include the
                    // current class; any other post is skipped.
                    if (dynamicItem.getVisitType() != 0 && !dynamicItem.containsAttachment(classId)) {
                        // 非私有
                        continue;
                    } else {
                        Logger.debug("dynamic is private or belong to current class.");
                        dynamicItems.add(dynamicItem);
                    }
                }
            }
        }

        return dynamicItems;
    }

    /**
     * Only the first TaskPublishMessage is checked, because of the break. Its task is returned if
     * it is publishing, and null otherwise.
     */
    private ParentageTask findParentingGamePublish() {
        List<EditableTask> parentings = TaskManager.getInstance().getTasks(260);
        for (EditableTask task : parentings) {
            if (task instanceof TaskPublishMessage) {
                Logger.debug("found parenting game publish task.");

                TaskPublishMessage publishMessage = (TaskPublishMessage) task;
                ParentageTask parentageTask = publishMessage.buildTask();
                if (parentageTask.isPublishing()) {
                    return parentageTask;
                }

                break;
            }
        }

        return null;
    }

    public void queryByClass(String classId) {
        // A class query uses MODE_0.
        queryByType(MODE_0, classId);
    }

    public void queryByType(int type, String classId) {
        queryType = type;
        this.classId = classId;
        refresh();
    }

    /**
     * Sets TYPE_3 and the content id. classId keeps its earlier value and is still sent.
     */
    public void queryByContent(String contentId) {
        queryType = TYPE_3;
        this.contentId = contentId;
        refresh();
    }

    private class DynamicRequestParams extends BaseRequest {

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                // The type is always written, while putOpt leaves out a null classId or contentId.
                json.put("type", queryType);

                json.putOpt("classId", classId);
                json.putOpt("contentId", contentId);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return json;
        }
    }
}

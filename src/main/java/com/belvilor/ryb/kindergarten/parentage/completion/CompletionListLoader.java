/*
 * Data source for the completions of one game, chosen with setContentId. Each request carries the
 * game id as "contentId", and the list is read from "completionList". onDataChanged keeps uploads
 * still in progress at the head of the list: it takes them from TaskManager's type-261 tasks that
 * match the current game. When an upload finishes, onPublished turns its local placeholder into
 * one entry per completion returned, each with its server id and student, then notifies the
 * callback.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.util.Logger;
import com.belvilor.app.component.message.request.BaseRequest;
import common.lib.base.model.ListItem;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.widget.BaseListDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.StringUtils;

/**
 * 游戏完成加载处理
 */
public class CompletionListLoader extends BaseListDataSource<CompletionItem> {

    /** 消息: 游戏完成列表 */
    public static final String COMPLETION_LIST_MESSAGE = "MSG_PARENTAGE_COMPLETION_LIST";

    /** 游戏ID */
    private String contentId;

    /**
     * 游戏完成列表处理
     */
    public CompletionListLoader() {
        // "completionList" is also the key read from the publish response in onPublished.
        super(COMPLETION_LIST_MESSAGE, CompletionItem.class, "completionList");
    }

    @Override
    protected BaseRequest createRequest(String timestamp) {
        // ContentIdRequest reads contentId only when serialized, so it picks up the id set by
        // setContentId.
        ContentIdRequest request = new ContentIdRequest();
        request.setKey(timestamp);

        return request;
    }

    @Override
    public void onPublished(String workId, MsgJsonBody result) {
        Logger.callerInfo();

        // The id is the one buildCompletion gave the publishing item; if it is gone from the list,
        // nothing changes.
        CompletionItem task = findById(workId);
        if (task == null) {
            Logger.error("prtWork not found by id[", workId, "]");
            return;
        }

        UserInfo account = InfoManager.getInstance().getAccountInfo();

        JSONObject body = result.getBody();
        if (body != null) {
            // 取到游戏完成列表
            JSONArray array = body.optJSONArray("completionList");
            // One upload can come back as several completions. Entry 0 updates the existing item,
            // and each later entry becomes a copy inserted at the head. For three entries the list
            // head ends up as copy 2, copy 1, original.
            for (int i = 0; i < array.length(); i++) {
                CompletionItem item;
                if (i == 0) {
                    item = task;
                }
                else {
                    item = new CompletionItem();
                    // The game id is set explicitly after copyFrom.
                    item.copyFrom((Object) task);
                    item.setTaskId(task.getTaskId());

                    items.add(0, item);
                }

                JSONObject json = array.optJSONObject(i);

                String studentId = json.optString("studentId");

                item.setId(json.optString("completeId"));
                // The student is looked up by id among the current account's students.
                item.setStudent(account.findStudentById(studentId));
            }

            // The callback is notified once, after every entry has been applied.
            notifyCallback(items);
        }
    }

    /**
     * 收集发布中的游戏完成
     */
    private List<CompletionItem> collectPublishingWorks() {
        Logger.callerInfo();

        List<CompletionItem> works = new ArrayList<CompletionItem>();

        // 261 is the task type CompletionPostMessage passes to its base class.
        List<EditableTask> subTasks = TaskManager.getInstance().getTasks(261);
        for (EditableTask task : subTasks) {
            if (!(task instanceof CompletionPostMessage)) {
                continue;
            }

            Logger.debug("found prt work publish task.");

            CompletionItem work = ((CompletionPostMessage)task).buildCompletion();

            // Only tasks still publishing and belonging to the current game are kept.
            if (work.isPublishing() && StringUtils.isEqual(contentId, work.getTaskId())) {
                Logger.debug("prt work is belong to current prt game.");

                works.add(work);
            }
        }

        return works;
    }

    /**
     * 设置游戏ID
     */
    public void setContentId(String contentId) {
        // Refreshing right after the assignment makes the next request carry the new game id.
        this.contentId = contentId;

        refresh();
    }

    @Override
    public void onDataChanged() {
        Logger.callerInfo();

        // With no game id set, the list is left as it is.
        if (StringUtils.isEmpty(contentId)) {
            Logger.warn("content id is empty.");
            return;
        }

        // 收集发布中的游戏完成
        List<CompletionItem> publishing = collectPublishingWorks();

        // 清除正在发布的游戏完成
        if (!items.isEmpty()) {
            Logger.debug("clear publishing prt work first.");

            Iterator<CompletionItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                CompletionItem item = iterator.next();
                // Only items that are still publishing and whose id matches a live task are
                // removed. Finished items stay, and the re-insert below creates no duplicates.
                if (ListItem.containsId(publishing, item.getId()) && item.isPublishing()) {
                    iterator.remove();
                }
            }
        }

        // 重新插入发布中的游戏完成到列表头部
        if (!publishing.isEmpty()) {
            Logger.debug("add publishing prt work to head.");

            // Reversing before inserting at index 0 puts the tasks at the head in reverse of the
            // order TaskManager returned: tasks A, B, C end up as C, B, A.
            Collections.reverse(publishing);

            items.addAll(0, publishing);
        }
    }

    /**
     * 带游戏ID的请求
     */
    private class ContentIdRequest extends BaseRequest {

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();

            try {
                // putOpt leaves "contentId" out while no id is set.
                json.putOpt("contentId", CompletionListLoader.this.contentId);
            }
            catch (JSONException e) {
                Logger.logException(e);
            }

            return json;
        }
    }
}

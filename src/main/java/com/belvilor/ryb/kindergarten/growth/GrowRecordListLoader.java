/*
 * Loads one student's growth records and keeps records still being published at the top.
 * setStudentId stores the student and calls refresh. The request sends studentId, beginDate and a
 * fixed load direction of 1. On each data change, records built from this student's pending
 * publish tasks are collected, their publishing copies are removed from the items, and the fresh
 * ones are put at the head.
 */
package com.belvilor.ryb.kindergarten.growth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.widget.BaseListDataSource;
import com.belvilor.ryb.kindergarten.growrecord2.GrowRecordMessage;
import lib.common.base.util.StringUtils;

/**
 * 成长记录列表请求
 */
public class GrowRecordListLoader extends BaseListDataSource<GrowRecord> {

    public static final String MESSAGE_NAME = "MSG_GROW_RECORD_LIST";

    private String beginDate;
    private String studentId;

    public GrowRecordListLoader() {
        super(MESSAGE_NAME, GrowRecord.class, "growRecordList");
    }

    @Override
    protected BaseRequest createRequest(String msgCode) {

        BaseRequest request = new GrowRecordListRequest();
        request.setKey(msgCode);
        return request;
    }

    /**
     * @param studentId 学生编号
     */
    public void setStudentId(String studentId) {
        // Stored before refresh is called, so the request's toJson reads the new id.
        this.studentId = studentId;
        refresh();
    }

    @Override
    public void onDataChanged() {
        Logger.callerInfo();
        // Without a student id nothing is merged, and the loaded items are left as they are.
        if (StringUtils.isEmpty(studentId)) {
            Logger.warn("student id is empty.");
            return;
        }

        List<GrowRecord> prePendingTask = getPublishingRecords();

        // An item is removed only if it is still publishing and its id matches a pending record.
        // This keeps finished items and stops the re-added pending copies from appearing twice.
        if (!items.isEmpty()) {
            Logger.debug("clear publishing growth first.");

            Iterator<GrowRecord> memberIterator = items.iterator();
            while (memberIterator.hasNext()) {
                GrowRecord next = memberIterator.next();
                if (ListItem.containsId(prePendingTask, next.getId())
                        && next.isPublishing()) {
                    memberIterator.remove();
                }
            }
        }

        if (!prePendingTask.isEmpty()) {
            Logger.debug("add publishing growth to head.");

            // Reversing before inserting at index 0 puts the pending records at the head in
            // reverse task order. Example: tasks A, B, C end up as C, B, A ahead of the loaded
            // items.
            Collections.reverse(prePendingTask);
            items.addAll(0, prePendingTask);
        }
    }

    /**
     * @return 返回发布中的成长记录
     */
    private List<GrowRecord> getPublishingRecords() {
        Logger.callerInfo();

        List<GrowRecord> resultList = new ArrayList<>();
        List<EditableTask> publishingTaskList =
                TaskManager.getInstance().getTasks(259);
        for (EditableTask editableTask : publishingTaskList) {

            if (editableTask instanceof GrowRecordMessage) {
                Logger.debug("found growth publish task.");

                GrowRecordMessage growMessage = (GrowRecordMessage) editableTask;

                GrowRecord record = growMessage.buildRecord();
                if (record.isPublishing()) {
                    record.setType(0);
                    if (record.containsRelated(studentId)) {
                        Logger.debug("growth is belong to current student.");

                        resultList.add(record);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Adds the loader's current studentId and beginDate when non-null, and always loadDirection 1.
     * A JSONException is only logged.
     */
    private class GrowRecordListRequest extends BaseRequest {

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = super.toJson();

            try {
                jsonObject.putOpt("studentId", GrowRecordListLoader.this.studentId);
                jsonObject.putOpt("beginDate", GrowRecordListLoader.this.beginDate);
                jsonObject.put("loadDirection", 1);
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return jsonObject;
        }
    }
}

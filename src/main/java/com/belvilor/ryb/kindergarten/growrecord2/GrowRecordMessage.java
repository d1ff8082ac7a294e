/*
 * Turns a stored growth-record publish task into a GrowRecord. readFromJson restores the task and
 * rebuilds its bean from the "bean" object, buildRecord combines that bean with task fields, and
 * onEdit uses buildRecord to reopen the record in the publish screen.
 */
package com.belvilor.ryb.kindergarten.growrecord2;

import android.content.Intent;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.publish.PublishTask;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

import java.util.Date;

import org.json.JSONObject;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 成长记录发布任务
 */
public class GrowRecordMessage extends PublishTask {

    public static final String GROW_RECORD_MOD_MSG  = "MSG_GROW_RECORD_MOD";

    public static final String GROW_RECORD_POST_MSG = "MSG_GROW_RECORD_POST";

    public GrowRecordMessage() {

        super(259, GROW_RECORD_MOD_MSG, GROW_RECORD_POST_MSG);
    }

    public GrowRecordMessage(TreeTask parent) {

        super(parent, GROW_RECORD_MOD_MSG, GROW_RECORD_POST_MSG);
    }

    public GrowRecord buildRecord() {

        GrowRecord record = new GrowRecord();
        record.fillFrom(bean);
        // A non-empty anchor in the bean takes priority over the task's own id as the record id.
        record.setId(isAnchorEmpty() ? getId() : bean.getAnchor());
        record.setItems(collectResources());
        record.setPostTime(DateFormatUtil.format(new Date(getCreateTime())));
        return record;
    }

    @Override
    protected void readFromJson(JSONObject json) {

        // Base state is read first, then the bean is replaced with a GrowRecordData parsed from
        // the "bean" sub-object.
        super.readFromJson(json);

        GrowRecordData subTask = new GrowRecordData();
        subTask.fromJson(json.optJSONObject("bean"));
        setBean(subTask);
    }

    @Override
    public boolean isEditable() {

        // 可编辑
        return true;
    }

    @Override
    public void onEdit() {

        Intent intent = new Intent();

        GrowRecord record = buildRecord();
        // The id is cleared before serializing, so the publish screen receives the record content
        // under "x_anchor" without any id.
        record.setId((String) null);
        intent.putExtra("x_anchor", record.toString());
        PlaceHolderActivity.startWithIntent(GrowPublishDescFragment.class, intent);
    }
}

/*
 * Holds one child step of a composite task as a name and a content string, and stores both in JSON
 * under short keys. Both constructors hand the same fixed label to the parent, one with a timeout
 * and one built from a stored TreeTask.
 */
package com.belvilor.app.core.asynctask;

import com.belvilor.app.db.TreeTask;

import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务的子任务
 *
 */
public abstract class AsyncSubTask extends CompositeTask<CompositeTask> {

    /**
     * JSON中任务名字段
     */
    private static final String KEY_NAME = "nm";

    /**
     * JSON中任务内容字段
     */
    private static final String KEY_CONTENT = "cv";

    /**
     * 子任务名字
     */
    private String name;

    /**
     * 子任务内容
     */
    private String content;

    public AsyncSubTask(int timeout) {
        super("AsyncSubTask", timeout);
    }

    protected AsyncSubTask(TreeTask task) {
        super(task, "AsyncSubTask");
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, so a stored sub task without content
        // reads back as empty rather than null.
        setName(jsonObject.optString(KEY_NAME));
        setContent(jsonObject.optString(KEY_CONTENT));
    }

    @Override
    protected void writeToJson(JSONObject jsonObject) throws JSONException {
        // putOpt skips null values, so a null content is simply not written.
        jsonObject.putOpt(KEY_NAME, getName());
        jsonObject.putOpt(KEY_CONTENT, getContent());
    }

    void setKey(String key) {
        id = key;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        // Never returns null: an unset name comes back as an empty string.
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

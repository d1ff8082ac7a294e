/*
 * Holds a notice being composed (title, content, range type and class/student range) on top of the
 * inherited resource list, and converts it to and from JSON. toJson writes under "title",
 * "content", "noticeType" and "classList", and fromJson reads the same keys back, so the two must
 * stay in step.
 */
package com.belvilor.ryb.kindergarten.bulletin.range;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishedResourceList;
import lib.common.base.data.json.JsonArrayUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知发布草稿
 */
public class NoticeDraft extends PublishedResourceList {

    // 标题
    private String title;
    // 内容
    private String content;
    // 0-全校 3-指定班级 5-指定班级指定学生
    private int type;
    // 班级范围
    private List<ClassStudentRange> classList;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = super.toJson();
        try {
            jsonObj.putOpt("title", title);
            jsonObj.putOpt("content", content);
            // noticeType uses put, so it is always written, even when it is the -1 that fromJson
            // stores for a missing key. putOpt leaves out a null title, content or class list.
            jsonObj.put("noticeType", getType());
            jsonObj.putOpt("classList", JsonArrayUtils.toJsonArray(getClassList()));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObj;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public List<ClassStudentRange> getClassList() {
        return classList;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setClassList(List<ClassStudentRange> classList) {
        this.classList = classList;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            setTitle(json.optString("title", null));
            setContent(json.optString("content", null));
            // A missing key gives -1, which marks the range as not chosen; the fragment treats any
            // negative type as unset.
            setType(json.optInt("noticeType", -1));
            setClassList(JsonArrayUtils.parseList(ClassStudentRange.class, json.optJSONArray("classList")));
        }
    }

    public void setType(int type) {
        this.type = type;
    }

}

/*
 * Model of one game completion on top of PublishedInfo, adding the game id and the student it
 * belongs to. toJson and fromJson map its fields to the server keys: "completeId" for the id,
 * "completion" for the description, "labelList" for labels, "resList" for resources and
 * "commentList" for the files list. When the JSON has a "studentId", the student is parsed from
 * that same object.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import com.belvilor.app.util.Logger;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.publish.PublishedInfo;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

/**
 * 游戏完成信息
 */
public class CompletionItem extends PublishedInfo {

    /** 游戏ID */
    private String taskId;

    /** 所属学生 */
    private Student student;

    /**
     * 返回所属学生
     */
    public Student getStudent() {
        return student;
    }

    /**
     * 设置所属学生
     */
    public void setStudent(Student student) {
        this.student = student;
    }

    /**
     * 返回游戏ID参数
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * 设置游戏ID参数
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // putOpt skips null values, so a missing id, game id, description or time leaves its
            // key out, while the three counts are always written.
            json.putOpt("completeId", getId());
            json.putOpt("taskId", getTaskId());
            json.putOpt("completion", getDescription());
            json.putOpt("postTime", getPostTime());
            json.put("commentCount", getCommentCount());
            json.put("shareCount", getShareCount());
            json.put("browseCount", getBrowseCount());

            // Lists are written only when they hold at least one entry, so an empty list and a
            // null list both leave the key out.
            if (CollectionUtils.size(getLabels()) > 0) {
                json.putOpt("labelList", JsonArrayUtils.toJsonArray((Collection)getLabels()));
            }

            if (CollectionUtils.size(getItems()) > 0) {
                json.putOpt("resList", JsonArrayUtils.toJsonArray((Collection)getItems()));
            }

            if (CollectionUtils.size(getFiles()) > 0) {
                // The files list goes under "commentList", and fromJson reads it back as Comment
                // objects.
                json.putOpt("commentList", JsonArrayUtils.toJsonArray((Collection)getFiles()));
            }
        }
        catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        if (json != null) {
            // optString without a default gives "" for a missing "completeId", while the next
            // three fields fall back to null.
            setId(json.optString("completeId"));
            setTaskId(json.optString("taskId", null));
            setDescription(json.optString("completion", null));
            setPostTime(json.optString("postTime", null));

            // A missing count reads as 0.
            setCommentCount(json.optInt("commentCount"));
            setShareCount(json.optInt("shareCount"));
            setBrowseCount(json.optInt("browseCount"));

            // 标签
            setLabels(JsonArrayUtils.parseList(TagItem.class, json.optJSONArray("labelList")));

            // 资源
            setItems(JsonArrayUtils.parseList(ResourceInfo.class, json.optJSONArray("resList")));

            // Comments are replaced only when the key is present, so a reply without it keeps the
            // current files.
            if (json.has("commentList")) {
                setFiles(JsonArrayUtils.parseList(Comment.class, json.optJSONArray("commentList")));
            }

            // Without "studentId" the current student is kept; with it, a new Student is built
            // from the whole completion object.
            if (json.has("studentId")) {
                student = new Student();
                student.fromJson(json);
            }
        }
    }
}

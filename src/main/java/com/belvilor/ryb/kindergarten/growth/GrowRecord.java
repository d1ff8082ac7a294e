/*
 * Holds one growth record as a PublishedInfo and converts it to and from the server's JSON. It
 * adds a function id, content id, record type and verify status to the inherited fields. fromJson
 * lets the parent parse first, then overwrites id, description, times, counters and lists from the
 * record-specific keys, so these keys take precedence. Students are kept in the inherited related
 * list: getStudent reads its first entry and setStudent replaces the list contents. toJson mirrors
 * fromJson but writes lists only when they are non-empty.
 */
package com.belvilor.ryb.kindergarten.growth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.comment.Comment;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.d.user.Student;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

/**
 * 成长记录实体
 */
public class GrowRecord extends PublishedInfo {

    /**
     * When verifyStatus is missing, fromJson stores 0 because optInt defaults to 0, so such
     * records count as pending.
     */
    public static final int VERIFY_STATUS_PENDING = 0;

    public static final int VERIFY_STATUS_PASSED = 1;

    public static final int VERIFY_STATUS_REJECTED = 2;

    private int functionId;

    // 关联的内容编号
    private String contentId;

    // 成长记录类型
    private int type;

    // 记录审核状态
    private int verifyStatus;

    public int getFunctionId() {
        return functionId;
    }

    public int getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    /**
     * @return 记录关联的第一个学生, 没有时返回 null
     */
    public Student getStudent() {

        List<Student> students = getRelatedList();
        // A null list and an empty list both give null, so callers must check the result.
        return students == null || students.isEmpty() ? null : students.get(0);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            // With no default, optString gives an empty string for a missing growRecordId. Fields
            // read with a null default stay null when absent, and putOpt in toJson then leaves
            // them out.
            setId(jsonObject.optString("growRecordId"));
            setDescription(jsonObject.optString("growRecordDesc", null));
            setType(jsonObject.optInt("growRecordType"));
            setVisitType(jsonObject.optInt("visitType"));
            setFunctionId(jsonObject.optInt("functionId"));
            setContentId(jsonObject.optString("contentId", null));
            setRecordTime(jsonObject.optString("recordTime", null));
            setPostTime(jsonObject.optString("postTime", null));

            // optInt yields 0 for missing counts, type, functionId and visitType.
            setShareCount(jsonObject.optInt("shareCount"));
            setCommentCount(jsonObject.optInt("commentCount"));
            setVerifyStatus(jsonObject.optInt("verifyStatus"));

            setLabels(JsonArrayUtils.parseList(TagItem.class, jsonObject.optJSONArray("labelList")));
            setItems(JsonArrayUtils.parseList(ResourceInfo.class, jsonObject.optJSONArray("resList")));
            // commentList, s and studentId are applied only when their key exists, so if they are
            // absent the values left by super.fromJson stay in place.
            if (jsonObject.has("commentList")) {
                setFiles(JsonArrayUtils.parseList(Comment.class, jsonObject.optJSONArray("commentList")));
            }
            if (jsonObject.has("s")) {
                setRelatedList(JsonArrayUtils.parseList(Student.class, jsonObject.optJSONArray("s")));
            }
            // When the object carries studentId, the whole object is parsed as a Student and
            // replaces any list read from s. Example: s with two students plus a studentId ends
            // with one student.
            if (jsonObject.has("studentId")) {
                Student student = new Student();
                student.fromJson(jsonObject);
                setStudent(student);
            }
        }
    }

    public void setStudent(Student student) {

        List<Student> students = getRelatedList();
        if (students == null) {
            students = new ArrayList<>();
            setRelatedList(students);
        }

        // Clearing before adding makes this call replace the student rather than append another.
        if (!students.isEmpty()) {
            students.clear();
        }
        students.add(student);
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        // putOpt skips null values, so absent id, description, content id and times produce no
        // key. The int fields are always written with put, zeros included.
        try {
            jsonObject.putOpt("growRecordId", getId());
            jsonObject.putOpt("growRecordDesc", getDescription());
            jsonObject.put("growRecordType", getType());
            jsonObject.put("visitType", getVisitType());
            jsonObject.put("functionId", getFunctionId());
            jsonObject.putOpt("contentId", getContentId());
            jsonObject.putOpt("recordTime", getRecordTime());
            jsonObject.putOpt("postTime", getPostTime());

            jsonObject.put("shareCount", getShareCount());
            jsonObject.put("commentCount", getCommentCount());
            jsonObject.put("verifyStatus", getVerifyStatus());
            // A null list and an empty list both produce no key here, which fromJson later reads
            // back as absent.
            if (CollectionUtils.size(getLabels()) > 0) {
                jsonObject.putOpt("labelList", JsonArrayUtils.toJsonArray(getLabels()));
            }
            if (CollectionUtils.size(getItems()) > 0) {
                jsonObject.putOpt("resList", JsonArrayUtils.toJsonArray(getItems()));
            }
            if (CollectionUtils.size(getFiles()) > 0) {
                jsonObject.putOpt("commentList", JsonArrayUtils.toJsonArray(getFiles()));
            }
            if (CollectionUtils.size(getRelatedList()) > 0) {
                jsonObject.put("s", JsonArrayUtils.toJsonArray(getRelatedList()));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jsonObject;
    }
}

/*
 * Holds one publish entry on top of PublishedResourceList: ids, status, title, target classes and
 * students, record time, labels and the activity id, with toJson and fromJson mapping the extra
 * fields to JSON keys. Labels drive part of the state: setLabels takes the activity id from the
 * first label with code 37. addLabel rejects duplicates by rules that differ by label type, and
 * mergeLabels uses removeLabelsOfType and addLabel to swap in a new set of type-0 labels.
 */
package com.belvilor.ryb.publish;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.d.user.Student;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 发布消息主体对象
 */
public class PublishBean extends PublishedResourceList {

    /**
     * 任务ID
     */
    private String taskId;

    /**
     * 关联的锚点ID
     */
    private String anchor;

    /**
     * 发布内容的状态
     */
    private int status;

    /**
     * 发布内容的类型
     */
    private int type;

    /**
     * 标题
     */
    private String title;

    /**
     * 班级列表
     */
    private List<ClassInfo> classes;

    /**
     * 学生列表
     */
    private List<Student> students;

    /**
     * 记录时间
     */
    private String recordTime;

    /**
     * 标签列表
     */
    private List<TagItem> labels;

    /**
     * 活动ID
     */
    private String activityId;

    /**
     * Null and empty both count as having no students, which keeps studentList out of toJson.
     */
    public boolean hasStudents() {
        return students != null && !students.isEmpty();
    }

    /**
     * Returns the value given to setType.
     */
    public int getVisitType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClasses(List<ClassInfo> list) {
        this.classes = list;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public List<Student> getStudents() {
        return students;
    }

    /**
     * Returns a new empty list when none is set, so adding to the returned list stores nothing in
     * the bean.
     */
    public List<ClassInfo> getClasses() {
        return classes == null ? new ArrayList<ClassInfo>() : classes;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public List<TagItem> getLabels() {
        return labels;
    }

    /**
     * 设置该发布关联的标签列表，编码为 37 的标签的值作为活动ID
     */
    public void setLabels(List<TagItem> labels) {
        this.labels = labels;
        // Only the first label with code 37 is used. If no label has that code, activityId keeps
        // its previous value.
        if (CollectionUtils.size(labels) > 0) {
            for (TagItem item : labels) {
                if (item.getCode() == 37) {
                    // 设置关联的活动
                    setActivityId(item.getId());
                    break;
                }
            }
        }
    }

    /**
     * A null argument changes nothing. With no labels yet, the whole list is adopted, including
     * labels of other types.
     */
    public void mergeLabels(List<TagItem> decoratedLabelList) {
        if (decoratedLabelList == null) {
            return;
        }

        if (this.labels == null) {
            this.labels = decoratedLabelList;
            return;
        }

        // 只替换类型为 0 的标签
        removeLabelsOfType(0);
        for (TagItem label : decoratedLabelList) {
            if (label.getType() == 0) {
                this.addLabel(label);
            }
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityId() {
        return activityId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips null values, so an unset record time or activity id leaves its key out.
            json.putOpt("recordTime", getRecordTime());
            json.putOpt("activityId", getActivityId());

            // Empty lists are left out as well, so reading the JSON back with fromJson leaves
            // those fields as they were.
            if (CollectionUtils.size(getClasses()) > 0) {
                json.put("classList", JsonArrayUtils.toJsonArray(getClasses()));
            }
            if (CollectionUtils.size(getLabels()) > 0) {
                json.put("labelList", JsonArrayUtils.toJsonArray(getLabels()));
            }
            if (hasStudents()) {
                json.put("studentList", JsonArrayUtils.toJsonArray(getStudents()));
            }
        } catch (JSONException e) {
            // On failure the JSON built so far is still returned.
            Logger.logException(e);
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // The null fallback makes a missing key clear the field rather than store an empty
            // string.
            setRecordTime(json.optString("recordTime", null));
            setActivityId(json.optString("activityId", null));
            if (json.has("labelList")) {
                // Runs after setActivityId, so a label with code 37 overrides the activityId key.
                setLabels(JsonArrayUtils.parseList(TagItem.class, json.optJSONArray("labelList")));
            }

            if (json.has("classList")) {
                setClasses(JsonArrayUtils.parseList(ClassInfo.class, json.optJSONArray("classList")));
            }

            if (json.has("studentList")) {
                setStudents(JsonArrayUtils.parseList(Student.class, json.optJSONArray("studentList")));
            }
        }
    }

    /**
     * 添加标签：已存在相同的标签时不添加
     */
    public boolean addLabel(TagItem newLabel) {
        // Returns false for null or a duplicate. A type-1 label is a duplicate when code and id
        // both match a type-1 label. A type-0 label is a duplicate when its name matches a type-0
        // label. Labels of any other type are always added.
        if (newLabel == null) {
            return false;
        }

        if (this.labels == null) {
            this.labels = new ArrayList<>();
        }

        if (newLabel.getType() == 1) {
            for (TagItem label : this.labels) {
                if (label.getType() == 1 &&
                        label.getCode() == newLabel.getCode() &&
                        StringUtils.isEqual(label.getId(), newLabel.getId())) {
                    return false;
                }
            }
        } else if (newLabel.getType() == 0) {
            for (TagItem label : this.labels) {
                if (label.getType() == 0 &&
                        StringUtils.isEqual(label.getName(), newLabel.getName())) {
                    return false;
                }
            }
        }

        return this.labels.add(newLabel);
    }

    /**
     * 按类型删除标签
     */
    public void removeLabelsOfType(int type) {
        // Removing through the iterator avoids the ConcurrentModificationException a for-each loop
        // would throw.
        if (CollectionUtils.size(this.labels) == 0) {
            return;
        }

        Iterator<TagItem> iterator = this.labels.iterator();
        while (iterator.hasNext()) {
            TagItem label = iterator.next();
            if (label.getType() == type) {
                iterator.remove();
            }
        }
    }
}

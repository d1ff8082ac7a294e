/*
 * Models a school class that round-trips through JSON, acts as a key/value option (the class id is
 * the key, the class name the value) and sorts by name. fromJson reads classId, className,
 * schoolYear, classType, status and gradeType after the parent's fields, and toJson writes them
 * back under the same keys after the parent's. The status getter lifts any value below 1 to 1 and
 * stores it, so reading status can change the object. The students list is held only through its
 * accessors and is not serialised in either direction.
 */
package com.belvilor.ryb.d.classes;

import android.support.annotation.NonNull;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.Student;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级信息
 *
 */
public class ClassInfo extends ListItem implements OptionItem, Comparable<ClassInfo> {
    /**
     * 默认班级
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * 启用状态
     */
    public static final int STATUS_ENABLED = 1;

    /**
     * 一年级学年
     */
    public static final int GRADE_TYPE_FIRST = 1;

    /**
     * 二年级学年
     */
    public static final int GRADE_TYPE_SECOND = 2;

    /**
     * 三年级学年
     */
    public static final int GRADE_TYPE_THIRD = 3;

    public static final int NONE = -1;

    /**
     * 学年名称
     */
    private String schoolYear;

    /**
     * 班级编号
     */
    private String classId;

    /**
     * 班级名称
     */
    private String className;

    /**
     * 学年： 1-一年级 2-二年级 3-三年级
     */
    private int gradeType;

    /**
     * 班级类型： 0-默认班级
     */
    private int classType;

    /**
     * 班级状态： 1-启用 2-未启用
     */
    private int status;

    /**
     * Set and read only through its accessors; neither toJson nor fromJson touches it, so the
     * students are lost on a JSON round trip.
     */
    private List<Student> students;

    public ClassInfo() {
    }

    /**
     * @see ListItem#toJson()
     */
    @Override
    public JSONObject toJson() {
        // The parent's keys are written first, and keys put below replace any same-named key the
        // parent wrote.
        JSONObject classJson = super.toJson();
        try {
            // putOpt skips null values, so a class with no id, name or school year omits those
            // keys, while the three int fields use put and are always present.
            classJson.putOpt("classId", getId());
            classJson.putOpt("className", getClassName());
            classJson.putOpt("schoolYear", getSchoolYear());
            classJson.put("classType", getClassType());
            classJson.put("status", getStatus());
            classJson.put("gradeType", getGradeType());
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            Logger.logException(e);
        }

        return classJson;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    @Override
    public String getId() {
        return classId;
    }

    /**
     * @see OptionItem#getKey()
     */
    @Override
    public String getKey() {
        return getId();
    }

    /**
     * @see OptionItem#getValue()
     */
    @Override
    public String getValue() {
        return getClassName();
    }

    public String getClassName() {
        return className;
    }

    public int getClassType() {
        return classType;
    }

    public int getGradeType() {
        return gradeType;
    }

    public String getSchoolYear() {
        return schoolYear;
    }

    public int getStatus() {
        // A missing "status" reads as 0 in fromJson, and this raises it to STATUS_ENABLED and
        // stores it, so toJson then writes 1 rather than 0; status 2 passes through unchanged.
        if (status < STATUS_ENABLED) {
            status = STATUS_ENABLED;
        }

        return status;
    }

    public List<Student> getStudents() {
        return students;
    }

    public boolean isDefaultType() {
        return (getClassType() == TYPE_DEFAULT);
    }

    public ClassInfo(String classId) {
        this.classId = classId;
    }

    public void setGradeType(int gradeType) {
        this.gradeType = gradeType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    /**
     * @see ListItem#fromJson(JSONObject)
     */
    @Override
    public void fromJson(JSONObject infoJson) {
        super.fromJson(infoJson);

        if (null != infoJson) {
            // optString returns "" for a missing key, so absent string fields become empty rather
            // than null; optInt yields 0, which makes classType TYPE_DEFAULT and gradeType 0,
            // outside the three grade constants.
            setClassId(infoJson.optString("classId"));
            setClassName(infoJson.optString("className"));
            setSchoolYear(infoJson.optString("schoolYear"));
            setClassType(infoJson.optInt("classType"));
            setStatus(infoJson.optInt("status"));
            setGradeType(infoJson.optInt("gradeType"));
        }
    }

    @Override
    public int compareTo(@NonNull ClassInfo lhs) {
        // Ordering uses the class name alone, so two classes with the same name compare equal even
        // when their ids differ.
        return StringUtils.compare(getClassName(), lhs.getClassName());
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }
}

/*
 * Student contact that round-trips through JSON with the student-prefixed keys studentId,
 * studentName and studentAvatar mapped onto the inherited id, name and avatar, plus code, class,
 * birthday, hobby and relation type. mergeFrom folds another student into this one after the
 * parent's merge, and ordering is left to the inherited compareWith.
 */
package com.belvilor.ryb.d.user;

import android.support.annotation.NonNull;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 学生信息
 */
public class Student extends ContactItem implements Comparable<Student> {

    private String classId;

    private String className;

    private String studentCode;

    private String hobby;

    private String birthday;

    private int relationType;

    /**
     * @see ContactItem#toJson()
     */
    @Override
    public JSONObject toJson() {
        // The parent's keys are written first, and the student keys are added on top.
        JSONObject studentJson = super.toJson();

        try {
            // putOpt drops null values, so fields that fromJson read as null stay absent when
            // written back; relationType uses put and is always present.
            studentJson.putOpt("studentId", getId());
            studentJson.putOpt("studentName", getName());
            studentJson.putOpt("studentAvatar", getAvatarUrl());
            studentJson.putOpt("studentCode", getStudentCode());
            studentJson.putOpt("classId", getClassId());
            studentJson.putOpt("className", getClassName());

            studentJson.putOpt("birthday", getBirthday());
            studentJson.putOpt("hobby", getHobby());
            studentJson.put("relationType", getRelationType());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return studentJson;
    }

    @Override
    public void mergeFrom(ContactItem anotherStudent) {
        super.mergeFrom(anotherStudent);

        // A contact that is not a Student gets only the parent's merge.
        if (anotherStudent instanceof Student) {
            Student student = (Student) anotherStudent;
            // hobby and birthday are copied even when null, so a sparse source erases them here;
            // code, class id and class name are replaced only when the source's value is
            // non-empty.
            this.hobby = student.hobby;
            this.birthday = student.birthday;

            if (!lib.common.base.util.StringUtils.isEmpty(student.studentCode)) {
                this.studentCode = student.studentCode;
            }

            if (!lib.common.base.util.StringUtils.isEmpty(student.classId)) {
                this.classId = student.classId;
            }

            if (!lib.common.base.util.StringUtils.isEmpty(student.className)) {
                this.className = student.className;
            }
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getHobby() {
        return hobby;
    }

    public int getRelationType() {
        return relationType;
    }

    public String getStudentCode() {
        return studentCode;
    }

    /**
     * @see ContactItem#fromJson(JSONObject)
     */
    @Override
    public void fromJson(JSONObject infoJson) {
        super.fromJson(infoJson);

        if (null != infoJson) {
            // studentId has no fallback and becomes "" when missing, while the other strings fall
            // back to null, which then keeps them out of toJson.
            setId(infoJson.optString("studentId"));
            setName(infoJson.optString("studentName", null));
            setAvatar(infoJson.optString("studentAvatar", null));
            setStudentCode(infoJson.optString("studentCode", null));
            setClassId(infoJson.optString("classId", null));
            setClassName(infoJson.optString("className", null));
            setBirthday(infoJson.optString("birthday", null));
            setHobby(infoJson.optString("hobby", null));
            // A missing relationType reads as 0.
            setRelationType(infoJson.optInt("relationType"));
        }
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    @Override
    public int compareTo(@NonNull Student another) {
        // The order is whatever ContactItem.compareWith defines, with nothing specific to
        // students.
        return compareWith(another);
    }
}

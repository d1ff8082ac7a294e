/*
 * Loads the students of one class as MSG_STUDENT_LIST, using Student as the item type and
 * "studentList" as the list key. requestStudents wraps the class id in a one-entry classList and
 * sends it, and onDataLoaded sorts each loaded list in place.
 */
package com.belvilor.ryb.student;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.d.user.Student;

import lib.common.base.data.json.JsonArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询学生列表请求
 *
 */
public class StudentListRequest extends AbilityListHandler<Student> {

    /**
     * 查询学生列表请求消息
     */
    public static final String MESSAGE_NAME = "MSG_STUDENT_LIST";

    public StudentListRequest() {
        super(MESSAGE_NAME, Student.class, "studentList");
    }

    @Override
    protected void onDataLoaded(List<Student> items) {
        // Orders students by Student's own Comparable rules.
        Collections.sort(items);
    }

    /**
     * 请求学生列表
     *
     * @param classId 班级id
     */
    public void requestStudents(String classId) {

        // Only the class id is set; the other ClassInfo fields keep their defaults when
        // serialized.
        ClassInfo classes = new ClassInfo();
        classes.setClassId(classId);

        StudentListParams request = new StudentListParams();
        request.classes.add(classes);
        sendRequest(request);
    }


    /**
     * 学生列表请求消息体
     *
     */
    private class StudentListParams extends NoOpRequest {

        /**
         * 班级列表
         */
        List<ClassInfo> classes = new ArrayList<>();

        @Override
        public JSONObject toJson() {

            JSONObject json = super.toJson();

            try {
                // Each ClassInfo is serialized into the "classList" array, which holds a single
                // entry as built by requestStudents.
                json.putOpt("classList", JsonArrayUtils.toJsonArray(classes));
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return json;
        }
    }
}

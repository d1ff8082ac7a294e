/*
 * Reads and writes a class together with its students as JSON, on top of the parent group's own
 * fields. The group key travels as "classId" and the items as "studentList", both on write and on
 * read.
 */
package com.belvilor.ryb.kindergarten.bulletin.range;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.OptionGroup;
import com.belvilor.ryb.d.user.Student;

import lib.common.base.data.json.JsonArrayUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级学生列表封装
 *
 */
public class ClassStudentRange extends OptionGroup {

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("classId", getKeyText());
            json.putOpt("studentList", JsonArrayUtils.toJsonArray(getItems()));
        }
        catch (JSONException e) {
            // A failed put is only logged, and the object is still returned, possibly without
            // classId or studentList.
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        // On null input this method changes neither key nor items.
        if (json != null) {
            setKey(json.optString("classId"));

            JSONArray jsonArray = json.optJSONArray("studentList");
            List<Student> students = JsonArrayUtils.parseList(Student.class, jsonArray);
            replaceItems(students);
        }
    }

}

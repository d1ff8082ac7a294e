/*
 * Holds one class's notice-reading results: the class id and name plus the list of StudentReadInfo
 * entries. These are read from and written to JSON under "classId", "className" and "studentList".
 * As an OptionItem it gives a selector the class id as key and the class name as label. Its
 * compareTo orders classes by name in descending order, which NoticeReadStatRequest applies to the
 * loaded list.
 */
package com.belvilor.ryb.kindergarten.notice;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.option.OptionItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级下阅读信息
 *
 */
public class ClassReadInfo extends ListItem implements OptionItem, Comparable<ClassReadInfo>
{
    /**
     * 班级ID
     */
    private String classId;

    /**
     * 班级名称
     */
    private String className;

    /**
     * 学生阅读信息列表
     */
    private List<StudentReadInfo> students;


    /**
     * Adds the class fields to what the ListItem parent serializes. A JSONException is logged and
     * the partly filled object is still returned.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();

        try
        {
            json.putOpt("classId", getClassId());
            json.putOpt("className", getClassName());
            // Students are written under "studentList", the same key fromJson parses.
            json.putOpt("studentList", JsonArrayUtils.toJsonArray(getStudents()));
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return json;
    }


    /**
     * 设置班级ID
     *
     * @param classId
     *            班级ID
     */
    public void setClassId(String classId)
    {
        this.classId = classId;
    }


    /**
     * 设置班级名称
     *
     * @param className
     *            班级名称
     */
    public void setClassName(String className)
    {
        this.className = className;
    }


    @Override
    public String getId()
    {
        return classId;
    }


    /**
     * The option key is the class id, so a selector tells classes apart by id while it shows the
     * name from getValue.
     */
    @Override
    public String getKey()
    {
        return getId();
    }


    @Override
    public String getValue()
    {
        return getClassName();
    }


    public String getClassId()
    {
        return classId;
    }


    public String getClassName()
    {
        return className;
    }


    public List<StudentReadInfo> getStudents()
    {
        return students;
    }


    /**
     * Counts the students whose flag equals FLAG_READ; for flags 1, 0, 1 the result is 2. students
     * must be set first, through fromJson or setStudents.
     */
    public int countRead()
    {
        int readCount = 0;

        for (StudentReadInfo readInfo : students)
        {
            if (readInfo.getReadFlag() == StudentReadInfo.FLAG_READ)
            {
                readCount++;
            }
        }

        return readCount;
    }


    public void setStudents(List<StudentReadInfo> students)
    {
        this.students = students;
    }

    @Override
    public void fromJson(JSONObject json)
    {
        super.fromJson(json);

        if (json != null)
        {
            setClassId(json.optString("classId"));
            setClassName(json.optString("className"));
            setStudents(JsonArrayUtils.parseList(StudentReadInfo.class, json.optJSONArray("studentList")));

        }
    }


    @Override
    public int compareTo(ClassReadInfo another)
    {
        // The operands are swapped, so names sort descending: "Class B" comes before "Class A".
        // String.valueOf turns a null name into the text "null", so both sides are strings.
        return String.valueOf(another.className).compareTo(String.valueOf(className));
    }
}

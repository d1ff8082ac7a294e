/*
 * Sends profile changes for one student, fixed by the constructor. Each setter builds a fresh body
 * with a single field filled and sends it at once, so calling two setters makes two separate
 * requests. toJson adds the student id to every body and leaves out the fields that are still
 * null.
 */
package com.belvilor.ryb.kindergarten.profile.update;

import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.Student;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改学生信息<br/>
 */
public class StudentModifyMessage extends BaseModifyMessage<Student> {

    /**
     * 修改儿童信息
     */
    public static final String STUDENT_MODIFY_TYPE = "MSG_STUDENT_MOD";

    /**
     * Set once by the constructor and written into every request body.
     */
    private String studentId;

    /**
     * 新建学生信息修改请求实例
     *
     * @param studentId 学生编号
     */
    public StudentModifyMessage(String studentId) {
        super(STUDENT_MODIFY_TYPE, Student.class);
        this.studentId = studentId;
    }

    @Override
    public void setSex(int sex) {
        StudentModifyBody body = new StudentModifyBody();
        // Sex goes out as a string, e.g. 1 becomes "1".
        body.sex = Integer.toString(sex);
        send(body);
    }

    @Override
    public void setResUrl(String resUrl) {
        StudentModifyBody body = new StudentModifyBody();
        // Only resUrl is set, so the JSON sent holds studentId and resUrl alone, besides the base
        // fields.
        body.resUrl = resUrl;
        send(body);
    }

    @Override
    public void setMobile(String mobile) {
        StudentModifyBody body = new StudentModifyBody();
        body.birthday = mobile;
        send(body);
    }

    @Override
    public void setValiCode(String valiCode) {
        StudentModifyBody body = new StudentModifyBody();
        body.hobby = valiCode;
        send(body);
    }

    @Override
    public void setName(String name) {
        StudentModifyBody body = new StudentModifyBody();
        body.studentName = name;
        send(body);
    }

    /**
     * 学生信息修改请求体实现
     */
    private class StudentModifyBody extends NoOpRequest {

        /**
         * 性别
         */
        String sex;

        /**
         * 学生姓名
         */
        String studentName;

        /**
         * 生日
         */
        String birthday;

        /**
         * 爱好
         */
        String hobby;

        /**
         * 学生头像地址
         */
        String resUrl;


        @Override
        public JSONObject toJson() {
            // Starts from the base request JSON and adds to it.
            JSONObject json = super.toJson();
            // putOpt drops nulls, so only the field filled by the calling setter appears, along
            // with studentId, which is added with put.
            try {
                /**
                 * 性别
                 */
                json.putOpt("sex", sex);
                /**
                 * 爱好
                 */
                json.putOpt("hobby", hobby);
                /**
                 * 姓名
                 */
                json.putOpt("studentName", studentName);
                /**
                 * 生日
                 */
                json.putOpt("birthday", birthday);
                /**
                 * 编号
                 */
                json.put("studentId", studentId);
                /**
                 * 头像
                 */
                json.putOpt("resUrl", resUrl);

            } catch (JSONException e) {
                // A JSON error is logged, and the partly filled object is still returned.
                Logger.logException(e);
            }

            return json;
        }
    }
}

/*
 * Account and session model built on Teacher. It adds the role type, feature flags, login type,
 * sign-in status, a class list, a student list and per-function permissions. fromJson and toJson
 * use the same keys, so the data can be saved and restored. setStudents rebuilds the class list
 * from the students' classes, which is why fromJson parses classList before studentList. Most
 * lookups go through the lazily created lists and match ids with StringUtils.isEqual, and getToken
 * and makeKey build keys from the id plus the role type.
 */
package com.belvilor.ryb.d.user;

import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.protocol.FunctionRequest;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号信息
 *
 */
public class UserInfo extends Teacher implements AppSession {

    /**
     * These role codes are compared against Teacher's getType() by isTeacher, isParentType and
     * isStudentType.
     */
    public static final int TYPE_TEACHER = 0x01;

    public static final int TYPE_PARENT = 0x02;

    public static final int TYPE_STUDENT = 0x03;

    public static final int TYPE_STAFF = 0X04;


    /** 班级列表信息 */
    private List<ClassInfo> classList;

    private List<Student> studentList;

    private int receiveConf;

    private int classAlbumConf;

    private int groupChatConf;

    private int loginType;

    private List<FunctionRequest> authFunctionList;

    private int signInStatus;

    /**
     * The list is created on first access, so callers get a list instead of null, even after
     * setClassList(null).
     */
    public List<ClassInfo> getClassList() {
        if (classList == null) {
            classList = new ArrayList<ClassInfo>();
        }
        return classList;
    }

    /**
     * Asking for a null id returns the first student when any students exist, and null when there
     * are none.
     */
    public Student getDefaultStudent() {
        return findStudentById(null);
    }

    public int getReceiveConf() {
        return receiveConf;
    }

    public int getClassAlbumConf() {
        return classAlbumConf;
    }

    public int getGroupChatConf() {
        return groupChatConf;
    }

    /**
     * Keeps every class whose status is not 2, in list order.
     */
    public List<ClassInfo> getOtherClasses() {
        List<ClassInfo> infoList = new ArrayList<>();
        for (ClassInfo info : getClassList()) {
            if (info.getStatus() != 2) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * The filter is on getClassType() == 1, not on status.
     */
    public List<ClassInfo> getClassesWithStatusOne() {
        List<ClassInfo> infoList = new ArrayList<>();
        for (ClassInfo info : getClassList()) {
            if (info.getClassType() == 1) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    public List<Student> getStudents() {
        if (studentList == null) {
            studentList = new ArrayList<>();
        }

        return studentList;
    }

    /**
     * Classes built by setStudents are given type 0, so they all pass this filter.
     */
    public List<ClassInfo> getClassesWithStatusZero() {
        List<ClassInfo> infoList = new ArrayList<>();
        for (ClassInfo info : getClassList()) {
            if (info.getClassType() == 0) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Only the exact value 1 enables the feature. fromJson's optInt gives 0 when the key is
     * missing, so a missing key means disabled.
     */
    public boolean isReceiveEnabled() {
        return 1 == receiveConf;
    }

    public boolean isClassAlbumEnabled() {
        return 1 == classAlbumConf;
    }

    public boolean isGroupChatEnabled() {
        return 1 == groupChatConf;
    }

    public boolean isStudentType() {
        return TYPE_STUDENT == getType();
    }

    public boolean isParentType() {
        return TYPE_PARENT == getType();
    }

    public boolean isTeacher() {
        return TYPE_TEACHER == getType();
    }

    /**
     * 账号是否有自己的孩子（家长账号的学生列表）
     */
    public boolean hasStudent() {
        // Reads the field directly, so the lazily created list in getStudents is not built here.
        return CollectionUtils.size(studentList) > 0;
    }

    @Override
    public JSONObject toJson() {
        // Starts from Teacher's JSON and adds this class's fields under the keys fromJson reads.
        // putOpt leaves out a null name or avatar.
        JSONObject json = super.toJson();
        try {
            json.putOpt("userName", getName());
            json.putOpt("userAvatar", getAvatarUrl());
            json.put("confGroupChat", getGroupChatConf());
            json.put("confReceive", getReceiveConf());
            json.put("confClassAlbum", getClassAlbumConf());
            json.put("userLoginType", getLoginType());

            json.put("classList", JsonArrayUtils.toJsonArray(getClassList()));
            json.put("studentList", JsonArrayUtils.toJsonArray(getStudents()));
            json.putOpt("authFunctionList", JsonArrayUtils.toJsonArray(getAuthFunctions()));
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 设置用户有权限的功能
     *
     * @param functionList 功能列表
     */
    public void setAuthFunctions(List<FunctionRequest> functionList) {
        authFunctionList = functionList;
    }

    public void setClassList(List<ClassInfo> classList) {
        this.classList = classList;
    }

    /**
     * Maps each given class to this account's own instance with the same id and drops the ones the
     * account lacks. For example, input [c1, c9] with an account holding c1 and c2 returns [the
     * account's c1].
     */
    public List<ClassInfo> resolveClasses(Collection<ClassInfo> classList) {
        List<ClassInfo> infoInners = new ArrayList<>();

        if (CollectionUtils.size(classList) > 0) {
            for (ClassInfo info : classList) {
                ClassInfo inner = findClassById(info.getId());
                if (inner != null) {
                    infoInners.add(inner);
                }
            }
        }

        return infoInners;
    }

    public List<ClassInfo> findClassesByIds(Collection<String> ids) {
        List<ClassInfo> infoInners = new ArrayList<>();

        if (CollectionUtils.size(ids) > 0) {
            for (String id : ids) {
                ClassInfo inner = findClassById(id);
                if (inner != null) {
                    infoInners.add(inner);
                }
            }
        }

        return infoInners;
    }

    /**
     * With one or more students, the class list is replaced by one entry per distinct class id, in
     * first-seen order, each with type 0 and status 1. For example, students in c1, c1 and c2 give
     * two classes. A null or empty list leaves the class list unchanged.
     */
    public void setStudents(List<Student> students) {
        studentList = students;
        if (CollectionUtils.size(students) > 0) {
            List<ClassInfo> classInfoList = new ArrayList<>();
            Set<String> classIdSet = new HashSet<>();
            for (Student student : students) {
                String classId = student.getClassId();
                if (!classIdSet.contains(classId)) {
                    ClassInfo classInfo = new ClassInfo();
                    classInfo.setClassId(classId);
                    classInfo.setClassName(student.getClassName());
                    classInfo.setClassType(0);
                    classInfo.setStatus(1);

                    classIdSet.add(classId);
                    classInfoList.add(classInfo);
                }
            }

            setClassList(classInfoList);
        }
    }

    /**
     * Returns isAuthenticated() of the first entry with this function id. With no list or no match
     * the answer is true, so a function is allowed unless an entry says otherwise.
     */
    public boolean hasAuthFunction(int funcId) {
        if (authFunctionList != null) {
            for (FunctionRequest request : authFunctionList) {
                if (request.getFunctionId() == funcId) {
                    return request.isAuthenticated();
                }
            }
        }
        return true;
    }

    public void setSignInStatus(int signInStatus) {
        this.signInStatus = signInStatus;
    }

    public void setReceiveConf(int receiveConf) {
        this.receiveConf = receiveConf;
    }

    public void setClassAlbumConf(int classAlbumConf) {
        this.classAlbumConf = classAlbumConf;
    }

    /**
     * Joins id, type and extra; a null id becomes "null" through String.valueOf. For example, id
     * "42", type 2 and extra "x" give "422x".
     */
    public String makeKey(String extra) {
        return String.valueOf(getId()).concat(Integer.toString(getType())).concat(extra);
    }

    public void setGroupChatConf(int groupChatConf) {
        this.groupChatConf = groupChatConf;
    }

    /**
     * Linear search that returns the first class with a matching id, or null.
     */
    public ClassInfo findClassById(String id) {
        for (ClassInfo info : getClassList()) {
            if (StringUtils.isEqual(info.getId(), id)) {
                return info;
            }
        }
        return null;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * An empty id with students present falls back to the first student and logs a warning.
     * Otherwise the first student whose id matches is returned, or null.
     */
    public Student findStudentById(String id) {
        if (StringUtils.isEmpty(id) && CollectionUtils.size(studentList) > 0) {
            Logger.warn("studentId is empty, so return the default student.");
            return studentList.get(0);
        }

        for (Student s : getStudents()) {
            if (StringUtils.isEqual(s.getId(), id)) {
                return s;
            }
        }
        return null;
    }

    @Override
    public void fromJson(JSONObject object) {
        // Teacher's fields are read first. A null object leaves this class's fields as they were.
        // Missing ints default to 0 through optInt.
        super.fromJson(object);
        if (object != null) {
            setName(object.optString("userName"));
            setAvatar(object.optString("userAvatar"));

            setGroupChatConf(object.optInt("confGroupChat"));
            setReceiveConf(object.optInt("confReceive"));
            setClassAlbumConf(object.optInt("confClassAlbum"));
            setLoginType(object.optInt("userLoginType"));
            setSignInStatus(object.optInt("signInStatus"));

            setClassList(JsonArrayUtils.parseList(ClassInfo.class, object.optJSONArray("classList")));
            // This must follow setClassList, because a non-empty student list replaces the class
            // list that was just parsed.
            setStudents(JsonArrayUtils.parseList(Student.class, object.optJSONArray("studentList")));
            setAuthFunctions(JsonArrayUtils.parseList(FunctionRequest.class, object.optJSONArray("authFunctionList")));
        }
    }

    public boolean matchesId(String id) {
        return StringUtils.isEqual(getId(), id);
    }

    /**
     * Only relation types 1 and 2 count. An unknown student gives 9 and so false, and an empty id
     * is checked against the default student.
     */
    public boolean isAuthorizedFor(String id) {
        int relationType = getAuthTypeById(id);
        return relationType == 1 || relationType == 2;
    }

    @Override
    public String getToken() {
        // Unlike makeKey, a null id becomes empty here; for example, id "42" with type 2 gives
        // "422".
        return StringUtils.nullToEmpty(getId()).concat(Integer.toString(getType()));
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public int getAuthTypeById(String studentId) {
        Student student = findStudentById(studentId);
        if (student != null) {
            return student.getRelationType();
        }

        // 9 is returned when no student matches, and isAuthorizedFor treats it as not authorized.
        return 9;
    }

    /**
     * Reads the field directly, so a null list counts as zero classes.
     */
    public boolean hasMultipleClasses() {
        return CollectionUtils.size(classList) > 1;
    }

    public List<FunctionRequest> getAuthFunctions() {
        return authFunctionList;
    }

    /**
     * Collects the distinct grade types of type-0 classes in first-seen order. Boxed values are
     * compared by equals through contains.
     */
    public List<Integer> getClassTypes() {
        List<Integer> typeList = new ArrayList<>();
        for (ClassInfo classInfo : getClassesWithStatusZero()) {
            Integer type = classInfo.getGradeType();
            if (!typeList.contains(type)) {
                typeList.add(type);
            }
        }
        return typeList;
    }

    public int getSignInStatus() {
        return signInStatus;
    }

    public int getStudentAuth(Student student) {
        return getAuthTypeById(student.getId());
    }

    /**
     * Returns false for a null or empty id, so the default-student fallback in findStudentById is
     * never used here.
     */
    public boolean containsStudent(Student student) {
        return student != null && !StringUtils.isEmpty(student.getId()) && findStudentById
                (student.getId()) != null;
    }
}

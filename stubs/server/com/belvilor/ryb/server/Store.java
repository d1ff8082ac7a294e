/*
 * Backend stand-in (stubs/server), not part of the app: the in-memory store of the stand-in server,
 * seeded from seed.json beside this file (on the class path). Handlers read and change it under the
 * server's lock.
 */
package com.belvilor.ryb.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据仓库：表（按主键字段存 JSON 行）+ 登录状态（短信验证码、绑定）+ 各用户的未读内容。
 */
public class Store {

    /** 账号类型（UserInfo.TYPE_*） */
    static final int TEACHER = 1, PARENT = 2, LEADER = 3, STAFF = 4;

    /** 功能鉴权结果（ErrorCodes.FUNC_AUTH_FAIL / VIP_EXPIRED） */
    static final int FUNC_AUTH_FAIL = 1701, VIP_EXPIRED = 1101;

    /** 短信验证码有效期 */
    static final long SMS_CODE_TTL_MS = 5 * 60 * 1000L;

    /** 一张表：主键字段名 + 按插入顺序的行 */
    public static final class Table {
        final String idKey;
        final LinkedHashMap<String, JSONObject> rows = new LinkedHashMap<>();

        Table(String idKey) {
            this.idKey = idKey;
        }

        public JSONObject get(String id) {
            return id == null ? null : rows.get(id);
        }

        public List<JSONObject> rows() {
            return new ArrayList<>(rows.values());
        }

        public JSONObject put(JSONObject row) {
            rows.put(row.optString(idKey), row);
            return row;
        }

        public boolean remove(String id) {
            return rows.remove(id) != null;
        }
    }

    final String baseUrl;
    final JSONObject platform;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    /** 手机号 → {code, schoolId, expires} */
    final Map<String, JSONObject> smsCodes = new HashMap<>();
    /** 手机号 → {userId, appKey}：已绑定的手机 */
    final Map<String, JSONObject> sessions = new HashMap<>();
    /** 用户 → 功能 → 未读内容 id */
    private final Map<String, Map<Integer, Set<String>>> unread = new HashMap<>();

    private Store(String baseUrl, JSONObject seed) throws JSONException {
        this.baseUrl = baseUrl;
        this.platform = seed.getJSONObject("platform");
        load(seed, "schools", "schoolId");
        load(seed, "classes", "classId");
        load(seed, "students", "studentId");
        load(seed, "accounts", "userId");
        load(seed, "ads", "promotAdID");
        load(seed, "lenses", "lensId");
        load(seed, "tags", "id");
        load(seed, "entrances", "recordId");
        // 门禁刷卡记录在种子里只有时刻，日期为服务启动的当天
        for (JSONObject r : table("entrances").rows()) {
            r.put("receiveTime", LocalDate.now() + " " + r.optString("receiveTime"));
        }
        load(seed, "resources", "resId");
        load(seed, "activities", "activityId");
        load(seed, "allboxes", "devId");
        load(seed, "themeLibrary", "themeId");
        load(seed, "themes", "themeId");
        // 每个班一个班级群：班里的老师、家长，加上园长/职工
        Table groups = table("groups", "groupId");
        for (JSONObject cls : table("classes").rows()) {
            JSONArray members = new JSONArray();
            for (JSONObject acc : table("accounts").rows()) {
                if (acc.optString("schoolId").equals(cls.optString("schoolId"))
                        && classIdsOf(acc).contains(cls.optString("classId"))) {
                    members.put(acc.optString("userId"));
                }
            }
            groups.put(new JSONObject().put("groupId", "g" + cls.optString("classId"))
                    .put("classId", cls.optString("classId"))
                    .put("name", cls.optString("className") + "群")
                    .put("imGroupId", "im_" + cls.optString("classId"))
                    .put("desc", cls.optString("className") + "家园交流群")
                    .put("createDate", LocalDate.now().toString())
                    .put("type", 1)
                    .put("members", members));
        }
    }

    /** 从类路径读 seed.json，把其中的 ${base} 换成本服务地址 */
    static Store load(String baseUrl) throws IOException, JSONException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not on the class path (put stubs/server on it)");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String text = out.toString(StandardCharsets.UTF_8.name()).replace("${base}", baseUrl);
            return new Store(baseUrl, new JSONObject(text));
        }
    }

    private void load(JSONObject seed, String name, String idKey) throws JSONException {
        Table t = table(name, idKey);
        JSONArray rows = seed.optJSONArray(name);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            t.put(rows.getJSONObject(i));
        }
    }

    /** 取表，没有时以 idKey 为主键新建（后续功能的表用这个建） */
    public Table table(String name, String idKey) {
        return tables.computeIfAbsent(name, n -> new Table(idKey));
    }

    public Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("no table " + name);
        }
        return t;
    }

    /** 新记录 id：前缀 + 递增序号 */
    public String newId(String prefix) {
        return prefix + (++nextId);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- 账号、班级、学生 ----

    public JSONObject account(String userId) {
        return table("accounts").get(userId);
    }

    /** 手机号在某园（schoolId 为空时任一园）的账号 */
    JSONObject accountByMobile(String schoolId, String mobile) {
        for (JSONObject acc : table("accounts").rows()) {
            if (acc.optString("mobile").equals(mobile)
                    && (schoolId == null || schoolId.isEmpty() || acc.optString("schoolId").equals(schoolId))) {
                return acc;
            }
        }
        return null;
    }

    static boolean isParent(JSONObject acc) {
        return acc.optInt("userType") == PARENT;
    }

    /** 园长、职工看全园 */
    static boolean seesWholeSchool(JSONObject acc) {
        int type = acc.optInt("userType");
        return type == LEADER || type == STAFF;
    }

    /** 账号所在的班：老师按所带班，家长按孩子的班，园长/职工为全园 */
    public Set<String> classIdsOf(JSONObject acc) {
        Set<String> ids = new LinkedHashSet<>();
        if (seesWholeSchool(acc)) {
            for (JSONObject cls : table("classes").rows()) {
                if (cls.optString("schoolId").equals(acc.optString("schoolId"))) {
                    ids.add(cls.optString("classId"));
                }
            }
        } else if (isParent(acc)) {
            for (JSONObject s : childrenOf(acc)) {
                ids.add(s.optString("classId"));
            }
        } else {
            JSONArray cls = acc.optJSONArray("classes");
            for (int i = 0; cls != null && i < cls.length(); i++) {
                ids.add(cls.optString(i));
            }
        }
        return ids;
    }

    /** 家长的孩子（学生行），relationType 取自账号的 children */
    public List<JSONObject> childrenOf(JSONObject acc) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray children = acc.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject s = table("students").get(children.optJSONObject(i).optString("studentId"));
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    /** 账号与学生的关系类型（家长 1/2 有管理权），无关系为 0 */
    int relationType(JSONObject acc, String studentId) {
        JSONArray children = acc.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject c = children.optJSONObject(i);
            if (c.optString("studentId").equals(studentId)) {
                return c.optInt("relationType");
            }
        }
        return 0;
    }

    /** 学生的应答格式（Student.fromJson 读的字段），带调用者与他的关系 */
    public JSONObject studentJson(JSONObject student, JSONObject viewer) throws JSONException {
        JSONObject cls = table("classes").get(student.optString("classId"));
        return new JSONObject(student, new String[]{"studentId", "studentName", "studentAvatar",
                "studentCode", "classId", "birthday", "hobby", "sex"})
                .put("className", cls == null ? "" : cls.optString("className"))
                .put("relationType", relationType(viewer, student.optString("studentId")));
    }

    /** 用户的应答格式（User/Teacher 读的字段） */
    public JSONObject userJson(JSONObject acc) throws JSONException {
        return new JSONObject(acc, new String[]{"userId", "userName", "userAvatar", "userType",
                "mobile", "sex", "sort"})
                .put("loginName", acc.optString("mobile"));
    }

    public static JSONObject classJson(JSONObject cls) throws JSONException {
        return new JSONObject(cls, new String[]{"classId", "className", "schoolYear", "classType",
                "status", "gradeType"});
    }

    // ---- 功能权限与付费服务 ----

    /**
     * 账号对功能的鉴权：0 通过；未开通（学校不提供或账号无此权限）1701；付费功能而服务已过期 1101。
     */
    public int checkRight(JSONObject acc, int functionId) {
        JSONObject school = table("schools").get(acc.optString("schoolId"));
        if (school == null || !contains(school.optJSONArray("functions"), functionId)
                || !contains(acc.optJSONArray("rights"), functionId)) {
            return FUNC_AUTH_FAIL;
        }
        if (contains(school.optJSONArray("paidFunctions"), functionId)) {
            String expiry = acc.optString("serviceExpiry");
            if (expiry.isEmpty() || LocalDate.parse(expiry).isBefore(LocalDate.now())) {
                return VIP_EXPIRED;
            }
        }
        return 0;
    }

    static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i, Integer.MIN_VALUE) == value) {
                return true;
            }
        }
        return false;
    }

    // ---- 未读（功能更新提示） ----

    /** 给用户记一条某功能的未读内容（发布时调用） */
    public void markUnread(String userId, int functionId, String contentId) {
        unread.computeIfAbsent(userId, u -> new LinkedHashMap<>())
                .computeIfAbsent(functionId, f -> new LinkedHashSet<>()).add(contentId);
    }

    /** 用户读过或内容删除时去掉 */
    public void markRead(String userId, int functionId, String contentId) {
        Map<Integer, Set<String>> byFunc = unread.get(userId);
        if (byFunc != null && byFunc.containsKey(functionId)) {
            byFunc.get(functionId).remove(contentId);
        }
    }

    /** 用户各功能的未读数；有过未读的功能都列出（读完为 0，端上据此清零） */
    Map<Integer, Integer> unreadCounts(String userId) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        Map<Integer, Set<String>> byFunc = unread.get(userId);
        if (byFunc != null) {
            byFunc.forEach((f, ids) -> counts.put(f, ids.size()));
        }
        return counts;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}

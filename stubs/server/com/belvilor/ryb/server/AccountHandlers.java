/*
 * Backend stand-in (stubs/server), not part of the app: handlers for sign-in and the account
 * (school list, SMS code, bind/unbind, platform and user info, IM signature, contacts, groups,
 * function update counts, push client id, student list, profile changes of the user and of a child,
 * single sign-on addresses).
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountHandlers {

    /** ErrorCodes: 验证码错误 / 过期、手机号不存在 / 无效 */
    static final int VERIFY_CODE_ERROR = 1102, VERIFY_CODE_OVERDUE = 1103, PHONE_NOT_EXIST = 1104,
            PHONE_INVALID = 1105;

    private AccountHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_SCHOOL_LIST", AccountHandlers::schoolList);
        h.put("MSG_SMS_VALI_CODE", AccountHandlers::smsCode);
        h.put("MSG_ACCOUNT_BIND", AccountHandlers::bind);
        h.put("MSG_ACCOUNT_UNBIND", AccountHandlers::unbind);
        h.put("MSG_PLAT_INFO", AccountHandlers::platformInfo);
        h.put("MSG_USER_INFO", AccountHandlers::userInfo);
        h.put("MSG_USER_IM_SIG", AccountHandlers::imSignature);
        h.put("MSG_CONTACTS_LIST", AccountHandlers::contacts);
        h.put("MSG_GROUP_LIST", AccountHandlers::groups);
        h.put("MSG_FUNCTION_UPDATE_INFO", AccountHandlers::functionUpdates);
        h.put("MSG_PUSH_INFO_POST", AccountHandlers::pushInfo);
        h.put("MSG_STUDENT_LIST", AccountHandlers::students);
        h.put("MSG_USER_MOD", AccountHandlers::userModify);
        h.put("MSG_STUDENT_MOD", AccountHandlers::studentModify);
        h.put("MSG_SSO_SYS_URL", AccountHandlers::ssoUrl);
    }

    private static String mobile(Call c, String key) throws Fail {
        String mobile = c.str(key);
        if (!mobile.matches("[0-9]{11}")) {
            throw new Fail(PHONE_INVALID, "手机号无效");
        }
        return mobile;
    }

    /** 学校列表：按手机号（有该号账号的园）、学校 id、学校名过滤 */
    private static JSONObject schoolList(Call c) throws Fail, JSONException {
        String mobile = c.body.has("mobile") ? mobile(c, "mobile") : null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject school : c.store.table("schools").rows()) {
            String id = school.optString("schoolId");
            if ((mobile == null || c.store.accountByMobile(id, mobile) != null)
                    && (c.str("schoolId").isEmpty() || c.str("schoolId").equals(id))
                    && school.optString("schoolName").contains(c.str("schoolName"))) {
                rows.add(new JSONObject(school, new String[]{"schoolId", "schoolName", "anonymousName",
                        "logoUrl", "startUrl", "webSiteUrl", "bpcServerUrl", "bpcHttpsServerUrl", "sort"}));
            }
        }
        return c.page(rows, "schoolId", "schoolList");
    }

    /** 短信验证码：每次新生成，打印在控制台，五分钟内有效 */
    private static JSONObject smsCode(Call c) throws Fail, JSONException {
        String mobile = mobile(c, "mobile");
        JSONObject acc = c.store.accountByMobile(c.str("nurId"), mobile);
        if (acc == null) {
            throw new Fail(PHONE_NOT_EXIST, "手机号不存在");
        }
        String code = c.store.digits(6);
        c.store.smsCodes.put(mobile, new JSONObject().put("code", code)
                .put("schoolId", acc.optString("schoolId"))
                .put("expires", System.currentTimeMillis() + Store.SMS_CODE_TTL_MS));
        // A real SMS service would deliver the code to the phone, but here it only reaches the
        // server console. Whoever tests sign-in copies it from there into the MSG_ACCOUNT_BIND
        // request as valiCode before SMS_CODE_TTL_MS runs out.
        System.out.println("[kg-server] 短信验证码 " + mobile + ": " + code);
        return new JSONObject();
    }

    /** 绑定：核对验证码，记下绑定，返回 appKey（端上由它算出绑定 key） */
    private static JSONObject bind(Call c) throws Fail, JSONException {
        String mobile = mobile(c, "mobile");
        JSONObject sms = c.store.smsCodes.get(mobile);
        if (sms == null || sms.optLong("expires") < System.currentTimeMillis()) {
            throw new Fail(VERIFY_CODE_OVERDUE, "验证码已过期，请重新获取");
        }
        if (!sms.optString("code").equals(c.str("valiCode"))) {
            throw new Fail(VERIFY_CODE_ERROR, "验证码错误");
        }
        JSONObject acc = c.store.accountByMobile(sms.optString("schoolId"), mobile);
        if (acc == null) {
            throw new Fail(PHONE_NOT_EXIST, "手机号不存在");
        }
        c.store.smsCodes.remove(mobile);
        // 最后登录时间：家庭成员列表据此显示“最近登录”或“未登录”
        acc.put("lastAccessTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        String appKey = c.store.hex(16);
        c.store.sessions.put(mobile, new JSONObject().put("userId", acc.optString("userId")).put("appKey", appKey));
        return new JSONObject().put("appKey", appKey);
    }

    /** 解绑本机手机号，同时去掉推送登记 */
    private static JSONObject unbind(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String phone = c.str("phone");
        if (!phone.isEmpty() && !phone.equals(acc.optString("mobile"))) {
            throw new Fail(Server.BAD_REQUEST, "只能解绑本机号码");
        }
        c.store.sessions.remove(acc.optString("mobile"));
        c.store.table("pushClients", "userId").remove(acc.optString("userId"));
        return new JSONObject();
    }

    /** 平台信息：OSS 端点、协议与常见问题地址、推广位 */
    private static JSONObject platformInfo(Call c) throws JSONException {
        JSONArray ads = new JSONArray();
        for (JSONObject ad : c.store.table("ads").rows()) {
            ads.put(ad);
        }
        return new JSONObject(c.store.platform.toString()).put("promotAdList", ads);
    }

    /** 当前账号：身份、班级、孩子、开关、今天是否已签到、功能权限 */
    private static JSONObject userInfo(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        Store s = c.store;
        JSONObject info = s.userJson(acc);
        for (String key : new String[]{"confGroupChat", "confReceive", "confClassAlbum"}) {
            info.put(key, acc.optInt(key));
        }
        info.put("signInStatus", SocialHandlers.signedToday(s, acc) ? 1 : 0).put("userLoginType", 1)
                .put("schoolId", acc.optString("schoolId"));

        JSONArray classes = new JSONArray();
        for (String id : s.classIdsOf(acc)) {
            classes.put(Store.classJson(s.table("classes").get(id)));
        }
        JSONArray students = new JSONArray();
        for (JSONObject child : s.childrenOf(acc)) {
            students.put(s.studentJson(child, acc));
        }
        JSONArray functions = new JSONArray();
        JSONObject school = s.table("schools").get(acc.optString("schoolId"));
        JSONArray offered = school == null ? null : school.optJSONArray("functions");
        for (int i = 0; offered != null && i < offered.length(); i++) {
            int id = offered.optInt(i);
            functions.put(new JSONObject().put("functionId", id).put("authFlag", s.checkRight(acc, id)));
        }
        return info.put("classList", classes).put("studentList", students).put("authFunctionList", functions);
    }

    /** 直播 IM 签名：每个用户标识一个，记在库里供 IM 登录核对 */
    private static JSONObject imSignature(Call c) throws Fail, JSONException {
        String userId = c.need("userId");
        Store.Table sigs = c.store.table("imSigs", "userId");
        JSONObject sig = sigs.get(userId);
        if (sig == null) {
            sig = sigs.put(new JSONObject().put("userId", userId).put("tlsSignature", c.store.hex(24)));
        }
        return new JSONObject().put("tlsSignature", sig.optString("tlsSignature"));
    }

    /** 通讯录：老师/园长/职工看全园；家长看孩子班上的老师和园长、职工 */
    private static JSONObject contacts(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        Set<String> myClasses = c.store.classIdsOf(me);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject acc : c.store.table("accounts").rows()) {
            if (acc == me || !acc.optString("schoolId").equals(me.optString("schoolId"))) {
                continue;
            }
            boolean visible = !Store.isParent(me) || Store.seesWholeSchool(acc)
                    || (acc.optInt("userType") == Store.TEACHER && sharesClass(c.store.classIdsOf(acc), myClasses));
            if (visible) {
                rows.add(c.store.userJson(acc));
            }
        }
        return c.page(rows, "userId", "contactList");
    }

    private static boolean sharesClass(Set<String> a, Set<String> b) {
        for (String id : a) {
            if (b.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** 我所在的群（班级群），带成员 */
    private static JSONObject groups(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : c.store.table("groups").rows()) {
            List<String> memberIds = Store.strings(g.optJSONArray("members"));
            if (!memberIds.contains(me.optString("userId"))) {
                continue;
            }
            JSONArray members = new JSONArray();
            for (String id : memberIds) {
                JSONObject acc = c.store.account(id);
                if (acc != null) {
                    members.put(c.store.userJson(acc));
                }
            }
            rows.add(new JSONObject(g, new String[]{"name", "imGroupId", "desc", "createDate", "type", "sort"})
                    .put("aid", g.optString("groupId"))
                    .put("memberCount", members.length())
                    .put("memberList", members));
        }
        return c.page(rows, "aid", "groupList");
    }

    /** 各功能未读数 */
    private static JSONObject functionUpdates(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : c.store.unreadCounts(me.optString("userId")).entrySet()) {
            list.put(new JSONObject().put("functionId", e.getKey()).put("updateCount", e.getValue()));
        }
        return new JSONObject().put("functionUpdateList", list);
    }

    /** 登记推送 clientId（推送队列按它投递） */
    private static JSONObject pushInfo(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        String userId = c.str("userId");
        if (!userId.isEmpty() && !userId.equals(me.optString("userId"))) {
            throw new Fail(Server.BAD_REQUEST, "用户标识不符");
        }
        c.store.table("pushClients", "userId").put(new JSONObject().put("userId", me.optString("userId"))
                .put("pushType", c.body.optInt("pushType")).put("pushUserId", c.need("pushUserId")));
        return new JSONObject();
    }

    /** 学生名单：所给班级（不给为全部）中调用者可见的学生；家长只见自己的孩子 */
    /** 改自己的姓名、性别、头像（只改请求里带的项），返回改后的用户 */
    private static JSONObject userModify(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        copyGiven(c.body, acc, "name", "userName");
        if (c.body.has("resUrl")) {
            acc.put("userAvatar", OssStore.addressOf(c.store, c.body.optString("resUrl")));
        }
        if (c.body.has("sex")) {
            acc.put("sex", c.body.optInt("sex"));
        }
        return c.store.userJson(acc);
    }

    /** 改孩子的资料：家长改自己的孩子，老师改所带班的孩子 */
    private static JSONObject studentModify(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        JSONObject st = c.store.table("students").get(c.need("studentId"));
        if (st == null || !(c.store.childrenOf(acc).contains(st)
                || !Store.isParent(acc) && c.store.classIdsOf(acc).contains(st.optString("classId")))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "无权修改该学生");
        }
        for (String key : new String[]{"studentName", "hobby", "birthday"}) {
            copyGiven(c.body, st, key, key);
        }
        if (c.body.has("resUrl")) {
            st.put("studentAvatar", OssStore.addressOf(c.store, c.body.optString("resUrl")));
        }
        if (c.body.has("sex")) {
            st.put("sex", c.body.optInt("sex"));
        }
        return c.store.studentJson(st, acc);
    }

    /** 单点登录地址：积分商城等外部系统不在此重建，地址指向本服务，带系统类型与本账号 */
    private static JSONObject ssoUrl(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        return new JSONObject().put("ssoSysUrl", c.store.baseUrl + "/sso/" + c.body.optInt("sysType")
                + "?uid=" + acc.optString("userId"));
    }

    private static void copyGiven(JSONObject from, JSONObject to, String key, String toKey) throws JSONException {
        if (from.has(key)) {
            to.put(toKey, from.optString(key));
        }
    }

    private static JSONObject students(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        Set<String> visible = c.store.classIdsOf(me);
        List<String> asked = new ArrayList<>();
        JSONArray classList = c.body.optJSONArray("classList");
        for (int i = 0; classList != null && i < classList.length(); i++) {
            asked.add(classList.optJSONObject(i).optString("classId"));
        }
        List<JSONObject> own = Store.isParent(me) ? c.store.childrenOf(me) : null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject st : c.store.table("students").rows()) {
            String classId = st.optString("classId");
            if (visible.contains(classId) && (asked.isEmpty() || asked.contains(classId))
                    && (own == null || own.contains(st))) {
                rows.add(c.store.studentJson(st, me));
            }
        }
        return c.page(rows, "studentId", "studentList");
    }
}

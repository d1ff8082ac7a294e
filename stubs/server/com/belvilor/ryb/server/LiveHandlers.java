/*
 * Backend stand-in (stubs/server), not part of the app: handlers for live video. Phone live
 * (publish / end, detail polled by viewers, play url), the live room relay that the TIM stand-in
 * (stubs/tencent) talks to, and the school's camera lenses (list, properties, schedule, open /
 * close, play url). Phone live needs function 100, camera live function 4 (Store.checkRight).
 * A new phone live is pushed (PushQueue) to those who may watch it; lives and replays are rows of
 * the home feed, and the publisher deletes a record with the feed's delete key.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LiveHandlers {

    /** 功能：手机直播、直播回放、摄像头直播 */
    static final int PHONE_LIVE = 100, REPLAY = 101, CAMERA_LIVE = 4;

    /** 结果码：内容已删除、当前没有直播、直播间不存在（IM 10010）、不在直播间（IM 10007）、签名不对（IM 70001） */
    static final int CONTENT_DELETED = 1139, NO_LIVE = 1108, NO_ROOM = 10010, NOT_IN_ROOM = 10007,
            BAD_SIG = 70001;

    /** 直播状态：未开始、直播中、已结束；类型：直播、回放 */
    static final int WAITING = 1, RUNNING = 2, FINISHED = 3, TYPE_LIVE = 2, TYPE_REPLAY = 3;

    /** 手机直播的操作：发布、结束 */
    static final int OP_PUBLISH = 0, OP_END = 1;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private LiveHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_PHONE_LIVE_SET", LiveHandlers::phoneLiveSet);
        h.put("MSG_PHONE_LIVE_GET", LiveHandlers::phoneLiveGet);
        h.put("MSG_VIDEO_PLAY_URL", LiveHandlers::videoPlayUrl);
        h.put("LIVE_ROOM_JOIN", LiveHandlers::roomJoin);
        h.put("LIVE_ROOM_QUIT", LiveHandlers::roomQuit);
        h.put("LIVE_ROOM_SEND", LiveHandlers::roomSend);
        h.put("LIVE_ROOM_FETCH", LiveHandlers::roomFetch);
        h.put("MSG_LIVE_LIST", LiveHandlers::lensList);
        h.put("MSG_LIVE_PROPERTY_GET", LiveHandlers::lensGet);
        h.put("MSG_LIVE_PROPERTY_SET", LiveHandlers::lensSet);
        h.put("MSG_LIVE_PLAN_LIST", LiveHandlers::planList);
        h.put("MSG_LIVE_PLAN_SET", LiveHandlers::planSet);
        h.put("MSG_LIVE_OPERATE", LiveHandlers::lensOperate);
        h.put("MSG_LIVE_URL", LiveHandlers::lensUrl);
    }

    // ---- 手机直播 ----

    /** 发布（老师，须在自己的班级）返回推流地址；结束（只能是发布人）后转为回放 */
    private static JSONObject phoneLiveSet(Call c) throws Fail, JSONException {
        int op = c.body.optInt("operateType", OP_PUBLISH);
        if (op == OP_END) {
            JSONObject acc = c.account();
            JSONObject live = live(c.store, c.need("resourceId"));
            if (!live.optString("userId").equals(acc.optString("userId"))) {
                throw new Fail(Store.FUNC_AUTH_FAIL, "只能结束自己发起的直播");
            }
            live.put("status", FINISHED).put("type", TYPE_REPLAY);
            c.store.table("liveRooms", "room").remove(live.optString("resourceId"));
            return new JSONObject().put("resourceId", live.optString("resourceId"));
        }
        if (op != OP_PUBLISH) {
            throw new Fail(Server.BAD_REQUEST, "不支持的直播操作");
        }
        JSONObject acc = c.requireRight(PHONE_LIVE);
        if (Store.isParent(acc)) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "只有老师可以发起直播");
        }
        String title = c.need("resourceName");
        Set<String> own = c.store.classIdsOf(acc);
        JSONArray classIds = new JSONArray();
        JSONArray list = c.body.optJSONArray("classList");
        for (int i = 0; list != null && i < list.length(); i++) {
            String id = list.getJSONObject(i).optString("classId");
            if (!own.contains(id)) {
                throw new Fail(Store.FUNC_AUTH_FAIL, "只能在自己的班级直播");
            }
            classIds.put(id);
        }
        if (classIds.length() == 0) {
            throw new Fail(Server.BAD_REQUEST, "请选择直播的班级");
        }
        String id = c.store.newId("live");
        JSONObject live = new JSONObject().put("resourceId", id).put("resourceName", title)
                .put("content", c.str("content")).put("schoolId", acc.optString("schoolId"))
                .put("userId", acc.optString("userId")).put("userName", acc.optString("userName"))
                .put("userAvatar", acc.optString("userAvatar")).put("roomId", acc.optString("userId"))
                .put("classIds", classIds).put("isPublic", c.body.optInt("isPublic", 3))
                .put("status", RUNNING).put("type", TYPE_LIVE).put("lastTime", LocalDateTime.now().format(TIME))
                .put("hlsUrl", c.store.baseUrl + "/live/" + id + ".m3u8").put("playCount", 0)
                .put("viewers", new JSONArray());
        c.store.table("lives", "resourceId").put(live);
        c.store.table("liveRooms", "room").put(new JSONObject().put("room", id).put("members", new JSONArray()));
        for (JSONObject other : c.store.table("accounts").rows()) {
            if (other != acc && sees(c.store, other, live)) {
                c.store.markUnread(other.optString("userId"), PHONE_LIVE, id);
                PushQueue.enqueue(c.store, other.optString("userId"), new JSONObject().put("type", 1)
                        .put("fid", PHONE_LIVE).put("cid", id).put("title", "直播")
                        .put("content", acc.optString("userName") + "正在直播：" + title)
                        .put("time", live.optString("lastTime")));
            }
        }
        String host = URI.create(c.store.baseUrl).getHost();
        return new JSONObject().put("resourceId", id).put("pushUrl", "rtmp://" + host + "/live/" + id);
    }

    /** 观看端轮询的详情：状态、人数、点赞数、视频信息与带播放地址的直播信息 */
    private static JSONObject phoneLiveGet(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(PHONE_LIVE);
        JSONObject live = visibleLive(c, acc, c.need("resourceId"));
        JSONArray viewers = live.getJSONArray("viewers");
        if (!Store.strings(viewers).contains(acc.optString("userId"))) {
            viewers.put(acc.optString("userId"));
            live.put("playCount", live.optInt("playCount") + 1);
        }
        c.store.markRead(acc.optString("userId"), PHONE_LIVE, live.optString("resourceId"));
        JSONObject video = liveJson(c.store, live);
        JSONObject liveInfo = new JSONObject().put("resourceId", live.optString("resourceId"))
                .put("status", live.optInt("status")).put("hlsUrl", live.optString("hlsUrl"))
                .put("praiseCount", video.optInt("praiseCount"));
        return new JSONObject().put("status", live.optInt("status")).put("playPersonCount", viewers.length())
                .put("praiseCount", video.optInt("praiseCount")).put("video", video).put("liveInfo", liveInfo);
    }

    /** 播放地址：已发布的视频资源为其文件地址，手机直播（须有直播权限）为直播地址 */
    private static JSONObject videoPlayUrl(Call c) throws Fail, JSONException {
        JSONObject res = c.store.table("resources", "resId").get(c.need("resId"));
        if (res != null) {
            c.account();
            return new JSONObject().put("videoUrl", res.optString("resUrl"));
        }
        JSONObject acc = c.requireRight(PHONE_LIVE);
        return new JSONObject().put("videoUrl", visibleLive(c, acc, c.need("resId")).optString("hlsUrl"));
    }

    private static JSONObject live(Store store, String id) throws Fail {
        JSONObject live = store.table("lives", "resourceId").get(id);
        if (live == null) {
            throw new Fail(CONTENT_DELETED, "该直播已被删除");
        }
        return live;
    }

    private static JSONObject visibleLive(Call c, JSONObject acc, String id) throws Fail {
        JSONObject live = live(c.store, id);
        if (!sees(c.store, acc, live)) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "你不能观看这个直播");
        }
        return live;
    }

    /** 发布人本人，或同园且在直播的班级里（全园公开 isPublic 2 时同园即可） */
    private static boolean sees(Store store, JSONObject acc, JSONObject live) {
        if (acc.optString("userId").equals(live.optString("userId"))) {
            return true;
        }
        if (!acc.optString("schoolId").equals(live.optString("schoolId"))) {
            return false;
        }
        if (live.optInt("isPublic") == 2) {
            return true;
        }
        Set<String> own = store.classIdsOf(acc);
        for (String id : Store.strings(live.optJSONArray("classIds"))) {
            if (own.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** 直播的应答格式（LiveVideoInfo 读的键）；点赞数为直播与回放上的点赞（MSG_PRAISE_SET 记下的）之和 */
    private static JSONObject liveJson(Store store, JSONObject live) throws JSONException {
        int praises = 0;
        for (JSONObject p : store.table("praises", "praiseId").rows()) {
            praises += p.optString("contentId").equals(live.optString("resourceId")) ? 1 : 0;
        }
        return new JSONObject(live, new String[]{"resourceId", "resourceName", "content", "hlsUrl", "lastTime",
                "isPublic", "status", "type", "playCount", "roomId", "userId", "userName", "userAvatar"})
                .put("playPersonCount", live.getJSONArray("viewers").length()).put("praiseCount", praises);
    }

    /** 首页动态里调用者能看的直播（功能 100），结束后为回放（101），DynamicItem 的键 */
    static List<JSONObject> feedRows(Store store, JSONObject acc) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject live : store.table("lives", "resourceId").rows()) {
            if (sees(store, acc, live)) {
                JSONArray classes = new JSONArray();
                for (String id : Store.strings(live.optJSONArray("classIds"))) {
                    classes.put(new JSONObject().put("classId", id));
                }
                rows.add(liveJson(store, live).put("contentId", live.optString("resourceId"))
                        .put("dynTitle", live.optString("resourceName")).put("dynDesc", live.optString("content"))
                        .put("functionId", live.optInt("status") == FINISHED ? REPLAY : PHONE_LIVE)
                        .put("dynType", live.optInt("type")).put("postTime", live.optString("lastTime"))
                        .put("browseCount", live.optInt("playCount")).put("classList", classes));
            }
        }
        return rows;
    }

    /** 删除直播记录（动态的删除键 MSG_CLASS_DYNAMIC_DEL，dynId 为直播 id）：只能是发布人 */
    static JSONObject deleteRecord(Call c) throws Fail, JSONException {
        JSONObject live = live(c.store, c.need("dynId"));
        if (!live.optString("userId").equals(c.account().optString("userId"))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "只能删除自己的直播");
        }
        c.store.table("lives").remove(live.optString("resourceId"));
        c.store.table("liveRooms", "room").remove(live.optString("resourceId"));
        return new JSONObject();
    }

    // ---- 直播间中转（TIM 替身） ----

    /** 核对 IM 签名（MSG_USER_IM_SIG 发的），返回用户标识 */
    private static String imUser(Call c) throws Fail {
        String user = c.need("user");
        JSONObject sig = c.store.table("imSigs", "userId").get(user);
        if (sig == null || !sig.optString("tlsSignature").equals(c.str("sig"))) {
            throw new Fail(BAD_SIG, "签名无效");
        }
        return user;
    }

    private static JSONObject room(Call c) throws Fail {
        JSONObject room = c.store.table("liveRooms", "room").get(c.need("room"));
        if (room == null) {
            throw new Fail(NO_ROOM, "直播间不存在或已解散");
        }
        return room;
    }

    /** 加入：须有手机直播权限并能看这个直播 */
    private static JSONObject roomJoin(Call c) throws Fail, JSONException {
        String user = imUser(c);
        JSONObject room = room(c);
        JSONObject acc = c.store.account(user);
        JSONObject live = live(c.store, room.optString("room"));
        if (acc == null || !sees(c.store, acc, live)) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "你不能进入这个直播间");
        }
        int right = c.store.checkRight(acc, PHONE_LIVE);
        if (right != 0) {
            throw new Fail(right, right == Store.VIP_EXPIRED ? "服务已到期，请续费" : "该功能未开通");
        }
        JSONArray members = room.getJSONArray("members");
        if (!Store.strings(members).contains(user)) {
            members.put(user);
        }
        return new JSONObject();
    }

    private static JSONObject roomQuit(Call c) throws Fail, JSONException {
        String user = imUser(c);
        JSONObject room = c.store.table("liveRooms", "room").get(c.need("room"));
        if (room != null) {
            List<String> members = Store.strings(room.getJSONArray("members"));
            members.remove(user);
            room.put("members", new JSONArray(members));
        }
        return new JSONObject();
    }

    /** 发给直播间里除发送者外的每个人 */
    private static JSONObject roomSend(Call c) throws Fail, JSONException {
        String user = imUser(c);
        JSONObject room = room(c);
        List<String> members = Store.strings(room.getJSONArray("members"));
        if (!members.contains(user)) {
            throw new Fail(NOT_IN_ROOM, "你不在直播间中");
        }
        long time = System.currentTimeMillis();
        Store.Table inbox = c.store.table("liveInbox", "user");
        for (String member : members) {
            if (member.equals(user)) {
                continue;
            }
            JSONObject box = inbox.get(member);
            if (box == null) {
                box = inbox.put(new JSONObject().put("user", member).put("items", new JSONArray()));
            }
            box.getJSONArray("items").put(new JSONObject().put("room", room.optString("room")).put("from", user)
                    .put("elems", c.body.optJSONArray("elems")).put("time", time));
        }
        return new JSONObject().put("time", time);
    }

    private static JSONObject roomFetch(Call c) throws Fail, JSONException {
        String user = imUser(c);
        JSONObject box = c.store.table("liveInbox", "user").get(user);
        c.store.table("liveInbox", "user").remove(user);
        return new JSONObject().put("items", box == null ? new JSONArray() : box.getJSONArray("items"));
    }

    // ---- 摄像头直播 ----

    /** 镜头列表：同园的镜头，家长只看到对自己孩子班级开放的 */
    private static JSONObject lensList(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(CAMERA_LIVE);
        Set<String> own = c.store.classIdsOf(acc);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject lens : c.store.table("lenses", "lensId").rows()) {
            if (lens.optString("schoolId").equals(acc.optString("schoolId"))
                    && (!Store.isParent(acc) || intersects(own, lens.optJSONArray("classList")))) {
                rows.add(lensJson(c.store, lens));
            }
        }
        return c.page(rows, "lensId", "liveList");
    }

    /** 镜头设置只给本园的老师、园长、职工 */
    private static JSONObject manageableLens(Call c) throws Fail {
        JSONObject acc = c.requireRight(CAMERA_LIVE);
        if (Store.isParent(acc)) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "没有直播设置的权限");
        }
        JSONObject lens = c.store.table("lenses", "lensId").get(c.need("lensId"));
        if (lens == null || !lens.optString("schoolId").equals(acc.optString("schoolId"))) {
            throw new Fail(Server.BAD_REQUEST, "摄像头不存在");
        }
        return lens;
    }

    private static JSONObject lensGet(Call c) throws Fail, JSONException {
        return lensJson(c.store, manageableLens(c));
    }

    private static JSONObject lensSet(Call c) throws Fail, JSONException {
        JSONObject lens = manageableLens(c);
        if (c.body.has("liveTitle")) {
            lens.put("liveTitle", c.str("liveTitle"));
        }
        if (c.body.has("liveCover")) {
            lens.put("liveCover", c.str("liveCover"));
        }
        JSONArray list = c.body.optJSONArray("classList");
        if (list != null) {
            JSONArray ids = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                String id = list.getJSONObject(i).optString("classId");
                JSONObject cls = c.store.table("classes").get(id);
                if (cls == null || !cls.optString("schoolId").equals(lens.optString("schoolId"))) {
                    throw new Fail(Server.BAD_REQUEST, "班级不存在");
                }
                ids.put(id);
            }
            lens.put("classList", ids);
        }
        return new JSONObject();
    }

    private static JSONObject planList(Call c) throws Fail, JSONException {
        JSONObject lens = manageableLens(c);
        return new JSONObject().put("livePlanList", lens.optJSONArray("plans") == null
                ? new JSONArray() : lens.getJSONArray("plans"));
    }

    /** 整体替换时段：单次为“日期 时间”，循环为时间加 7 位星期标志（周日起），结束须晚于开始；新时段编号 */
    private static JSONObject planSet(Call c) throws Fail, JSONException {
        JSONObject lens = manageableLens(c);
        JSONArray in = c.body.optJSONArray("livePlanList");
        JSONArray plans = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject p = in.getJSONObject(i);
            int type = p.optInt("livePlanType");
            String begin = p.optString("beginTime"), end = p.optString("endTime");
            boolean ok;
            try {
                if (type == 1) {
                    ok = LocalDateTime.parse(end, TIME).isAfter(LocalDateTime.parse(begin, TIME));
                } else {
                    ok = type == 2 && p.optString("weekCycleFlag").matches("[01]{7}")
                            && LocalTime.parse(end).isAfter(LocalTime.parse(begin));
                }
            } catch (RuntimeException e) {
                ok = false;
            }
            if (!ok) {
                throw new Fail(Server.BAD_REQUEST, "直播时段无效");
            }
            String id = p.optString("livePlanId");
            plans.put(new JSONObject(p.toString()).put("lensId", lens.optString("lensId"))
                    .put("livePlanId", id.isEmpty() ? c.store.newId("plan") : id));
        }
        lens.put("plans", plans).remove("manual");
        return new JSONObject();
    }

    /** 立即开启（1）或关闭（0），覆盖时段；未设置可观看班级的镜头不能开启 */
    private static JSONObject lensOperate(Call c) throws Fail, JSONException {
        JSONObject lens = manageableLens(c);
        boolean open = c.body.optInt("operateType") == 1;
        if (open && (lens.optJSONArray("classList") == null || lens.getJSONArray("classList").length() == 0)) {
            throw new Fail(Server.BAD_REQUEST, "直播未设置");
        }
        lens.put("manual", open ? "open" : "close");
        return new JSONObject().put("liveStatus", lensStatus(lens));
    }

    private static JSONObject lensUrl(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(CAMERA_LIVE);
        JSONObject lens = c.store.table("lenses", "lensId").get(c.need("lensId"));
        if (lens == null || !lens.optString("schoolId").equals(acc.optString("schoolId"))
                || (Store.isParent(acc) && !intersects(c.store.classIdsOf(acc), lens.optJSONArray("classList")))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "你不能观看这个直播");
        }
        if (lensStatus(lens) != RUNNING) {
            throw new Fail(NO_LIVE, "当前没有直播");
        }
        return new JSONObject().put("liveUrl", c.store.baseUrl + "/lens/" + lens.optString("lensId") + ".m3u8");
    }

    /** 手动开/关优先；否则正在某个时段内为直播中，有时段为未开始，没有为已停止 */
    static int lensStatus(JSONObject lens) {
        String manual = lens.optString("manual");
        if (!manual.isEmpty()) {
            return "open".equals(manual) ? RUNNING : 0;
        }
        JSONArray plans = lens.optJSONArray("plans");
        if (plans == null || plans.length() == 0) {
            return 0;
        }
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject p = plans.optJSONObject(i);
            if (p.optInt("livePlanType") == 1) {
                if (!now.isBefore(LocalDateTime.parse(p.optString("beginTime"), TIME))
                        && now.isBefore(LocalDateTime.parse(p.optString("endTime"), TIME))) {
                    return RUNNING;
                }
            } else if (p.optString("weekCycleFlag").charAt(LocalDate.now().getDayOfWeek().getValue() % 7) == '1'
                    && !now.toLocalTime().isBefore(LocalTime.parse(p.optString("beginTime")))
                    && now.toLocalTime().isBefore(LocalTime.parse(p.optString("endTime")))) {
                return RUNNING;
            }
        }
        return WAITING;
    }

    /** 镜头的应答格式（LensInfo 读的键） */
    private static JSONObject lensJson(Store store, JSONObject lens) throws JSONException {
        JSONArray classes = new JSONArray();
        for (String id : Store.strings(lens.optJSONArray("classList"))) {
            JSONObject cls = store.table("classes").get(id);
            if (cls != null) {
                classes.put(Store.classJson(cls));
            }
        }
        String id = lens.optString("lensId");
        return new JSONObject().put("lensId", id).put("lensDesc", lens.optString("lensDesc"))
                .put("liveTitle", lens.optString("liveTitle")).put("liveDesc", lens.optString("liveDesc"))
                .put("liveCover", lens.optString("liveCover")).put("liveStatus", lensStatus(lens))
                .put("previewUrl", store.baseUrl + "/lens/" + id + "/preview.m3u8").put("classList", classes);
    }

    private static boolean intersects(Set<String> own, JSONArray ids) {
        for (String id : Store.strings(ids)) {
            if (own.contains(id)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Backend stand-in (stubs/server), not part of the app: the school's smart camera box (allbox), a
 * device that is not rebuilt. Its plain stand-in answers from the store: seed.json "allboxes" holds each
 * school's box and its channels, and the control commands read and keep each channel's online and
 * recording state; a channel's preview address serves a shipped placeholder video (allbox-preview.mp4)
 * in place of the camera's picture. Control messages carry a command and a Base64 JSON payload; the
 * reply's payload is Base64 JSON {resultCode, resultDesc, resultData}. A recorded activity published for analysis becomes
 * a row of "activities" (GrowthHandlers lists it), waiting for recognition.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

final class AllboxHandlers {

    /** 结果码（ErrorCodes）：设备不在线、指令发送失败（如通道不存在） */
    static final int DEV_OFFLINE = 1500, MSG_FAIL = 1501;

    /** 活动状态：等待识别（RecordActivityFragment.statusText） */
    static final int WAIT_RECOGNITION = 1;

    private AllboxHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_GET_ALLBOX_INFO", AllboxHandlers::boxList);
        h.put("MSG_ALLBOX_CONTROL_PAYLOAD", AllboxHandlers::control);
        h.put("MSG_RECORD_ANALYSIS_PUBLISH", AllboxHandlers::publish);
    }

    /** 本园的盒子及其通道 */
    private static JSONObject boxList(Call c) throws Fail, JSONException {
        String schoolId = c.account().optString("schoolId");
        if (!schoolId.equals(c.need("schoolId"))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "不能查看其他幼儿园的设备");
        }
        JSONArray list = new JSONArray();
        for (JSONObject box : c.store.table("allboxes", "devId").rows()) {
            if (schoolId.equals(box.optString("schoolId"))) {
                list.put(box);
            }
        }
        return new JSONObject().put("devList", list);
    }

    private static JSONObject control(Call c) throws Fail, JSONException {
        JSONObject box = box(c, c.need("devId"));
        String payload = c.str("payload");
        JSONObject params = payload.isEmpty() ? new JSONObject()
                : new JSONObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
        JSONObject data = new JSONObject();
        switch (c.need("command")) {
            case "MSG_CAMERA_PREVIEW_URL": {
                JSONObject ch = channel(box, params.optString("channelId"));
                data.put("url", c.store.baseUrl + "/allbox/" + box.optString("devId") + "/"
                        + ch.optString("channelNum") + ".mp4");
                break;
            }
            case "MSG_LIST_SUB_DEVICES": {
                JSONArray list = new JSONArray();
                JSONArray channels = box.getJSONArray("channelList");
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject ch = channels.getJSONObject(i);
                    list.put(new JSONObject().put("channelId", ch.optString("channelNum"))
                            .put("devSn", box.optString("devId") + "-" + ch.optString("channelNum"))
                            .put("devName", ch.optString("channelName")).put("devStatus", ch.optInt("status"))
                            .put("recordStatus", ch.optInt("recordStatus")));
                }
                data.put("devList", list);
                break;
            }
            // Starting or stopping a recording only sets each chosen channel's stored
            // recordStatus, to 1 for operate "1" and to 0 otherwise, and no camera is contacted.
            case "MSG_DEV_RECORD_OPERATE": {
                JSONArray ids = params.optJSONArray("channelIdList");
                JSONObject[] chosen = new JSONObject[ids == null ? 0 : ids.length()];
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = channel(box, ids.getJSONObject(i).optString("channelId"));
                }
                for (JSONObject ch : chosen) {
                    ch.put("recordStatus", "1".equals(params.optString("operate")) ? 1 : 0);
                }
                break;
            }
            default:
                throw new Fail(MSG_FAIL, "不支持的指令");
        }
        String reply = new JSONObject().put("resultCode", 0).put("resultDesc", "").put("resultData", data).toString();
        return new JSONObject().put("payload",
                Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)));
    }

    /** 老师发布录制的活动：所带的班、本园的盒子与其通道；新活动等待识别 */
    private static JSONObject publish(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(48);
        JSONObject box = box(c, c.need("gatewayId"));
        JSONArray classes = c.body.optJSONArray("classList");
        JSONArray channels = c.body.optJSONArray("channelList");
        if (classes == null || classes.length() == 0 || channels == null || channels.length() == 0) {
            throw new Fail(Server.BAD_REQUEST, "请选择班级和摄像头");
        }
        for (int i = 0; i < classes.length(); i++) {
            if (!c.store.classIdsOf(acc).contains(classes.getJSONObject(i).optString("classId"))) {
                throw new Fail(Store.FUNC_AUTH_FAIL, "只能为自己的班级发布活动");
            }
        }
        for (int i = 0; i < channels.length(); i++) {
            channel(box, channels.getJSONObject(i).optString("channelNum"));
        }
        String id = c.store.newId("a");
        c.store.table("activities", "activityId").put(new JSONObject().put("activityId", id)
                .put("classId", classes.getJSONObject(0).optString("classId")).put("classList", classes)
                .put("activityName", c.need("activityName")).put("activityDesc", c.str("activityDesc"))
                .put("activityTime", c.str("activityTime")).put("activityCover", "")
                .put("publisherId", acc.optString("userId")).put("publisherName", acc.optString("userName"))
                .put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("status", WAIT_RECOGNITION).put("gatewayId", box.optString("devId"))
                .put("channelList", channels).put("recordList", new JSONArray()).put("clipList", new JSONArray()));
        return new JSONObject().put("activityId", id);
    }

    /** 预览地址所指的通道是否存在（Server 据此送出占位视频） */
    static boolean hasChannel(Store store, String devId, String channelNum) {
        JSONObject box = store.table("allboxes", "devId").get(devId);
        try {
            return box != null && channel(box, channelNum) != null;
        } catch (Fail | JSONException e) {
            return false;
        }
    }

    /** 本园在线的盒子：不存在或离线为 1500 */
    private static JSONObject box(Call c, String devId) throws Fail {
        JSONObject box = c.store.table("allboxes", "devId").get(devId);
        if (box == null || !box.optString("schoolId").equals(c.account().optString("schoolId"))
                || box.optInt("status") != 1) {
            throw new Fail(DEV_OFFLINE, "设备不在线");
        }
        return box;
    }

    /** 盒子的通道：不存在为 1501 */
    private static JSONObject channel(JSONObject box, String channelNum) throws Fail, JSONException {
        JSONArray channels = box.getJSONArray("channelList");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).optString("channelNum").equals(channelNum)) {
                return channels.getJSONObject(i);
            }
        }
        throw new Fail(MSG_FAIL, "通道不存在");
    }
}

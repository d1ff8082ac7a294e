/*
 * Two Robolectric tests. The first drives the pusher through a preview surface, push URLs, a stats
 * tick, a camera switch, stop and release, recording each status change. The second asks the test
 * Server to start, view and end a phone live for several bound accounts, then checks result codes
 * and reply fields. bind registers an account through the SMS code and bind messages, and code
 * reads resultCode from a reply.
 */
package com.belvilor.ali.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvilor.app.push.AcLivePusher;
import com.belvilor.app.push.PushStats;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 手机直播的两条规则：推流器按 LivePushActivity 的用法走的状态机；后台的直播权限与可见范围
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LiveRulesTest {

    @Test
    public void pusherRunsOnlyAfterPreviewWithValidUrlAndStopsSilentlyAfterRelease() {
        // Status changes in arrival order; the last entry is the current state.
        final List<AcLivePusher.Status> states = new ArrayList<>();
        // A one-element array lets the anonymous listener store the latest duration.
        final int[] seconds = {0};
        AliLivePusher pusher = new AliLivePusher(RuntimeEnvironment.getApplication(), new AcLivePusher.Listener() {
            public void onConnection(AcLivePusher.Connection state) {
            }

            public void onError(AcLivePusher.Error error) {
            }

            public void onStatusChange(AcLivePusher.Status status) {
                states.add(status);
            }

            public void onStats(PushStats stats) {
                seconds[0] = stats.getDurationSeconds();
            }
        });
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        pusher.setPreview(surface);
        // 预览还没开：推流无效
        pusher.startPush("rtmp://localhost/live/1");
        // No status at all is reported for a push before the surface exists.
        assertTrue(states.isEmpty());

        SurfaceHolder holder = surface.getHolder();
        // Fires surfaceCreated on each registered callback as a real surface would; the pusher
        // must then report PREPARE.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        assertEquals(AcLivePusher.Status.PREPARE, states.get(states.size() - 1));
        // A non-rtmp URL is refused even with the preview up.
        pusher.startPush("http://localhost/live/1");
        assertFalse(pusher.isPushing());

        pusher.startPush("rtmp://localhost/live/1");
        assertTrue(pusher.isPushing());
        // Advancing the main looper by 2 seconds delivers stats whose duration reads 2.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(2, seconds[0]);

        // The camera starts as the back one, and one switch makes it front.
        assertFalse(pusher.isCameraFront());
        pusher.switchCamera();
        assertTrue(pusher.isCameraFront());

        pusher.stopPushAndPreview(true);
        assertEquals(AcLivePusher.Status.STOPPED, states.get(states.size() - 1));
        // After release a push attempt reports nothing, so the count of statuses stays the same.
        int count = states.size();
        pusher.release();
        pusher.startPush("rtmp://localhost/live/1");
        assertEquals(count, states.size());
    }

    @Test
    public void phoneLiveNeedsRightAndClassAndOnlyThePublisherEndsIt() throws Exception {
        Server.ensureStarted();
        Server server = Server.get();
        // bind returns the mobile number itself, which then serves as the caller account in
        // answer.
        String teacher = bind(server, "13800000001"), mom = bind(server, "13800000004"),
                dad = bind(server, "13800000002"), otherTeacher = bind(server, "13800000005");

        // operateType 0 publishes a live to class c101.
        JSONObject publish = new JSONObject().put("operateType", 0).put("resourceName", "户外活动")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101")));
        // The same publish from this other account is rejected with 1701.
        assertEquals(1701, code(server.answer("MSG_PHONE_LIVE_SET", publish, mom)));
        JSONObject reply = server.answer("MSG_PHONE_LIVE_SET", publish, teacher);
        assertEquals(0, code(reply));
        // The reply carries the new resource id and an rtmp push URL.
        String id = reply.getJSONObject("MsgBody").getString("resourceId");
        assertTrue(reply.getJSONObject("MsgBody").getString("pushUrl").startsWith("rtmp://"));

        JSONObject get = new JSONObject().put("resourceId", id);
        JSONObject detail = server.answer("MSG_PHONE_LIVE_GET", get, mom);
        assertEquals(0, code(detail));
        assertEquals(2, detail.getJSONObject("MsgBody").getInt("status"));
        // playPersonCount is 1 after this first view.
        assertEquals(1, detail.getJSONObject("MsgBody").getInt("playPersonCount"));
        // 服务过期、不在这个班
        assertEquals(1101, code(server.answer("MSG_PHONE_LIVE_GET", get, dad)));
        assertEquals(1701, code(server.answer("MSG_PHONE_LIVE_GET", get, otherTeacher)));

        // operateType 1 ends the live; the non-publisher gets 1701 and the publisher gets 0.
        JSONObject end = new JSONObject().put("operateType", 1).put("resourceId", id);
        assertEquals(1701, code(server.answer("MSG_PHONE_LIVE_SET", end, mom)));
        assertEquals(0, code(server.answer("MSG_PHONE_LIVE_SET", end, teacher)));
        JSONObject video = server.answer("MSG_PHONE_LIVE_GET", get, mom).getJSONObject("MsgBody").getJSONObject("video");
        // Once ended, the detail carries a video whose status and type are both 3.
        assertEquals(3, video.getInt("status"));
        assertEquals(3, video.getInt("type"));
        // An unknown resource id gives 1139.
        assertEquals(1139, code(server.answer("MSG_PHONE_LIVE_GET", new JSONObject().put("resourceId", "none"), mom)));
    }

    private static String bind(Server server, String mobile) throws Exception {
        // Requests an SMS code, then binds with the code the server last issued for that number;
        // both calls pass null as the account.
        server.answer("MSG_SMS_VALI_CODE", new JSONObject().put("mobile", mobile), null);
        server.answer("MSG_ACCOUNT_BIND", new JSONObject().put("mobile", mobile)
                .put("valiCode", server.lastSmsCode(mobile)), null);
        return mobile;
    }

    private static int code(JSONObject reply) throws Exception {
        return reply.getJSONObject("Result").getInt("resultCode");
    }
}

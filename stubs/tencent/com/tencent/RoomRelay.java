// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers; live-room group messages travel through the backend stand-in (stubs/server).
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 与后台替身的直播间中转通信（POST {"MsgHead":{msgType},"MsgBody":{user, sig, ...}}，地址取自系统属性
 * kg.server.url）。请求在后台线程发出，回调与新消息在主线程交付；加入了群就每 300 毫秒取一次消息。
 */
final class RoomRelay {

    /** 网络不通 */
    static final int ERR_NETWORK = 6012;

    interface BodyFiller {
        JSONObject fill(JSONObject body) throws JSONException;
    }

    interface ReplyMapper<T> {
        T map(JSONObject reply) throws JSONException;
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tim-room");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> GROUPS = new LinkedHashSet<>();
    private static ScheduledFuture<?> poller;

    private RoomRelay() {
    }

    static <T> void run(final String msgType, final BodyFiller filler, final ReplyMapper<T> mapper,
            final TIMValueCallBack<T> callback) {
        final String user = TIMManager.getInstance().getLoginUser();
        final String sig = TIMManager.getInstance().getLoginSig();
        if (user == null) {
            fail(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        WORKER.execute(() -> {
            try {
                final T value = mapper.map(call(msgType, filler.fill(new JSONObject().put("user", user).put("sig", sig))));
                if (callback != null) {
                    MAIN.post(() -> callback.onSuccess(value));
                }
            } catch (Failure f) {
                fail(callback, f.code, f.getMessage());
            } catch (IOException | JSONException e) {
                fail(callback, ERR_NETWORK, String.valueOf(e));
            }
        });
    }

    static <T> void fail(final TIMValueCallBack<T> callback, final int code, final String desc) {
        if (callback != null) {
            MAIN.post(() -> callback.onError(code, desc));
        }
    }

    static TIMValueCallBack<Object> adapt(final TIMCallBack callback) {
        return new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(Object value) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
    }

    /** 记下已加入/已退出的群；有群时取消息，没有时停下 */
    static synchronized void joined(String group, boolean in) {
        if (in) {
            GROUPS.add(group);
        } else {
            GROUPS.remove(group);
        }
        if (GROUPS.isEmpty() && poller != null) {
            poller.cancel(false);
            poller = null;
        } else if (!GROUPS.isEmpty() && poller == null) {
            // Polling runs on the shared worker with a fixed delay, so each fetch starts 300 ms
            // after the previous one ends. The real SDK pushes group messages over its own
            // connection instead, so here a new message can lag by that delay plus the request
            // time, and a slow send holds up the next fetch.
            poller = WORKER.scheduleWithFixedDelay(RoomRelay::poll, 0, 300, TimeUnit.MILLISECONDS);
        }
    }

    /** 登出：不再收任何群的消息 */
    static synchronized void reset() {
        for (String g : new ArrayList<>(GROUPS)) {
            joined(g, false);
        }
    }

    private static void poll() {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            return;
        }
        try {
            JSONArray items = call("LIVE_ROOM_FETCH", new JSONObject().put("user", user)
                    .put("sig", TIMManager.getInstance().getLoginSig())).optJSONArray("items");
            final List<TIMMessage> msgs = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                msgs.add(TIMConversation.fromJson(items.getJSONObject(i)));
            }
            if (!msgs.isEmpty()) {
                MAIN.post(() -> TIMManager.getInstance().dispatch(msgs));
            }
        } catch (Failure | IOException | JSONException e) {
            // 取不到就等下一轮
        }
    }

    private static JSONObject call(String msgType, JSONObject body) throws IOException, Failure, JSONException {
        String base = System.getProperty("kg.server.url");
        if (base == null || base.isEmpty()) {
            throw new IOException("kg.server.url is not set");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JSONObject request = new JSONObject().put("MsgHead", new JSONObject().put("msgType", msgType))
                    .put("MsgBody", body);
            try (OutputStream os = c.getOutputStream()) {
                os.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            JSONObject result = reply.getJSONObject("Result");
            if (result.optInt("resultCode", -1) != 0) {
                throw new Failure(result.optInt("resultCode", -1), result.optString("resultDesc"));
            }
            JSONObject msgBody = reply.optJSONObject("MsgBody");
            return msgBody == null ? new JSONObject() : msgBody;
        } finally {
            c.disconnect();
        }
    }
}

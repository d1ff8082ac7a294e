// Stand-in for the Getui push SDK (com.igexin.sdk.*, not on Maven Central), written from the app's
// callers; payloads come from the push queue of the backend stand-in (stubs/server).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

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
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 推送：initialize 取出（第一次时生成并存下）本机 clientId，把它交给应用登记的 GTIntentService，
 * 并每隔 POLL_MS 向后台的推送队列（PUSH_FETCH，地址取自系统属性 kg.server.url）取发给本机的
 * 透传内容，在主线程交给 onReceiveMessageData。
 */
public class PushManager {

    /** setTag 的结果：0 成功；推送尚未启动 */
    private static final int NOT_STARTED = 1;

    private static final long POLL_MS = 3000;

    private static final PushManager INSTANCE = new PushManager();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gt-push");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> aliases = new LinkedHashSet<>();
    private final Set<String> tags = new LinkedHashSet<>();

    private Context context;
    private volatile String clientId;
    private volatile Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private boolean polling;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The pushService argument is ignored here, and the clientId is made on the device from 16
     * SecureRandom bytes and kept in SharedPreferences, whereas the Getui SDK gets the clientId
     * from its servers after registering.
     */
    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences("gt_push", Context.MODE_PRIVATE);
        String id = prefs.getString("clientId", null);
        if (id == null) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            id = sb.toString();
            prefs.edit().putString("clientId", id).apply();
        }
        clientId = id;
        if (!polling) {
            polling = true;
            worker.scheduleWithFixedDelay(this::poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
        }
        deliverClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        serviceClass = intentService;
        service = null;
        deliverClientId();
    }

    /** 本机 clientId；initialize 之前为 null */
    public String getClientid(Context context) {
        return clientId;
    }

    /**
     * This only records the alias in a local set and never answers through onReceiveCommandResult,
     * whereas the SDK sends the binding to its servers and reports the outcome there.
     */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (clientId == null || alias == null || alias.isEmpty()) {
            return false;
        }
        aliases.add(alias);
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean onlyThisClient) {
        return clientId != null && aliases.remove(alias);
    }

    /**
     * This only replaces the local tag set and ignores sn, and no command result follows.
     */
    public synchronized int setTag(Context context, Tag[] tagList, String sn) {
        if (clientId == null) {
            return NOT_STARTED;
        }
        tags.clear();
        for (Tag tag : tagList) {
            tags.add(tag.getName());
        }
        return 0;
    }

    private synchronized void deliverClientId() {
        final String id = clientId;
        if (id == null || serviceClass == null) {
            return;
        }
        onMain(s -> {
            s.onReceiveServicePid(context, Process.myPid());
            s.onReceiveClientId(context, id);
            s.onReceiveOnlineState(context, true);
        });
    }

    private void poll() {
        String base = System.getProperty("kg.server.url");
        if (clientId == null || serviceClass == null || base == null || base.isEmpty()) {
            return;
        }
        try {
            JSONArray payloads = fetch(base).optJSONArray("payloads");
            for (int i = 0; payloads != null && i < payloads.length(); i++) {
                final byte[] payload = payloads.getString(i).getBytes(StandardCharsets.UTF_8);
                onMain(s -> s.onReceiveMessageData(context, new GTTransmitMessage(payload)));
            }
        } catch (IOException | JSONException e) {
            // 连不上时下一轮再取
        }
    }

    private JSONObject fetch(String base) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String request = new JSONObject().put("MsgHead", new JSONObject().put("msgType", "PUSH_FETCH"))
                    .put("MsgBody", new JSONObject().put("clientId", clientId)).toString();
            try (OutputStream os = c.getOutputStream()) {
                os.write(request.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            if (reply.getJSONObject("Result").optInt("resultCode", -1) != 0) {
                throw new IOException(reply.getJSONObject("Result").optString("resultDesc"));
            }
            return reply.optJSONObject("MsgBody") == null ? new JSONObject() : reply.getJSONObject("MsgBody");
        } finally {
            c.disconnect();
        }
    }

    private interface Delivery {
        void to(GTIntentService service);
    }

    /** 在主线程交给应用登记的服务（第一次用时建实例） */
    private void onMain(final Delivery delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            GTIntentService s;
            synchronized (this) {
                if (service == null && serviceClass != null) {
                    try {
                        service = serviceClass.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + serviceClass, e);
                    }
                }
                s = service;
            }
            if (s != null) {
                delivery.to(s);
            }
        });
    }
}

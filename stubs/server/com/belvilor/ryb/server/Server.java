/*
 * Backend stand-in (stubs/server), not part of the app: a small HTTP server on localhost that
 * answers the app's JSON protocol ({"MsgHead":{version,direction,msgType},"MsgBody":{...}} →
 * {"Result":{resultCode,resultDesc},"MsgBody":{...}}) from its own store (Store, seed.json), and serves
 * the pages shipped beside seed.json under /static/ (the FAQ) and the camera box's channel previews.
 * In-process: Server.ensureStarted() (one per JVM) publishes its URL in the system property
 * "kg.server.url". Alone: java -cp <classes>:<android-all jar> com.belvilor.ryb.server.Server [port]
 */
package com.belvilor.ryb.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    /** 进程内启动时发布本服务地址的系统属性，端上的服务地址设置读它 */
    public static final String URL_PROPERTY = "kg.server.url";

    /** 端上每个请求带的绑定手机号与绑定 key（NetConfig 的 bindPhone / bindKey） */
    public static final String PHONE_HEADER = "X-Bind-Phone";
    public static final String KEY_HEADER = "X-Bind-Key";

    /** 结果码（取自端上的 ErrorCodes） */
    public static final int UNKNOWN_TYPE = 1006, NOT_BOUND = 1008, BAD_REQUEST = 1100;

    /** 默认分页大小 */
    static final int PAGE_SIZE = 20;

    /** 一个消息类型的处理：读 call.body，改 store，返回应答的 MsgBody */
    public interface Handler {
        JSONObject handle(Call call) throws Fail, JSONException;
    }

    /** 业务失败：结果码 + 提示（端上直接弹出 resultDesc） */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** 一次请求 */
    public static final class Call {
        public final String msgType;
        public final JSONObject body;
        public final Store store;
        final String phone;

        Call(String msgType, JSONObject body, Store store, String phone) {
            this.msgType = msgType;
            this.body = body;
            this.store = store;
            this.phone = phone;
        }

        /** 调用者账号：请求头里的手机号须已绑定，否则 1008（端上重新绑定） */
        public JSONObject account() throws Fail {
            JSONObject session = phone == null ? null : store.sessions.get(phone);
            JSONObject acc = session == null ? null : store.account(session.optString("userId"));
            if (acc == null) {
                throw new Fail(NOT_BOUND, "账号未绑定，请重新登录");
            }
            return acc;
        }

        /** 功能鉴权，不通过时 1701（未授权）或 1101（服务过期） */
        public JSONObject requireRight(int functionId) throws Fail {
            JSONObject acc = account();
            int code = store.checkRight(acc, functionId);
            if (code == Store.FUNC_AUTH_FAIL) {
                throw new Fail(code, "该功能未开通");
            }
            if (code == Store.VIP_EXPIRED) {
                throw new Fail(code, "服务已到期，请续费");
            }
            return acc;
        }

        public String str(String key) {
            return body.optString(key);
        }

        public String need(String key) throws Fail {
            String value = body.optString(key);
            if (value.isEmpty()) {
                throw new Fail(BAD_REQUEST, "缺少参数：" + key);
            }
            return value;
        }

        /**
         * 分页：rows 已按列表顺序排好，从 lastId 那一行之后取 pageSize 行（lastId 为空取第一页）；
         * 放在 listKey 下返回。
         */
        public JSONObject page(List<JSONObject> rows, String idKey, String listKey) throws JSONException {
            String lastId = body.optString("lastId");
            int size = body.optInt("pageSize", PAGE_SIZE);
            int from = 0;
            if (!lastId.isEmpty()) {
                from = rows.size();
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).optString(idKey).equals(lastId)) {
                        from = i + 1;
                        break;
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int i = from; i < rows.size() && list.length() < Math.max(size, 1); i++) {
                list.put(rows.get(i));
            }
            return new JSONObject().put(listKey, list);
        }
    }

    private static Server instance;

    private final int port;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private OssStore oss;
    private Store store;
    private String baseUrl;

    public Server(int port) {
        this.port = port;
        AccountHandlers.register(handlers);
        ImRelay.register(handlers);
        PushQueue.register(handlers);
        LiveHandlers.register(handlers);
        OssStore.register(handlers);
        SocialHandlers.register(handlers);
        KindergartenHandlers.register(handlers);
        MessageHandlers.register(handlers);
        TagHandlers.register(handlers);
        EntranceHandlers.register(handlers);
        GrowthHandlers.register(handlers);
        AllboxHandlers.register(handlers);
        ThemeHandlers.register(handlers);
        SettingsHandlers.register(handlers);
        // 后续功能（通知、动态、成长记录、评论、点赞……）在这里各自登记自己的处理
    }

    /** 启动并返回本服务地址（http://localhost:端口），端口 0 为任一空闲端口 */
    public synchronized String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        baseUrl = "http://" + loopback.getHostName() + ":" + http.getAddress().getPort();
        try {
            store = Store.load(baseUrl);
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        // OSS SDK 的对象调用由 OssStore 自己的端口接收（地址写入平台信息的 endPoint）
        oss = OssStore.start(store);
        http.createContext("/", this::serve);
        http.createContext("/static/", this::page);
        http.createContext("/allbox/", this::preview);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kg-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.out.println("[kg-server] listening on " + baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (oss != null) {
            try {
                oss.close();
            } catch (IOException e) {
                // 已关闭
            }
            oss = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Store getStore() {
        return store;
    }

    /**
     * 进程内唯一的服务：已有（本类或系统属性已发布的地址）就用它，否则在空闲端口启动并把地址写入
     * 系统属性 kg.server.url。返回服务地址。
     */
    public static synchronized String ensureStarted() throws IOException {
        if (instance != null) {
            return instance.baseUrl;
        }
        String published = System.getProperty(URL_PROPERTY);
        if (published != null && !published.isEmpty()) {
            return published;
        }
        // 在守护线程里启动：HttpServer 的派发线程随之为守护线程，进程内的服务不拖住 JVM 退出
        Server server = new Server(0);
        IOException[] failed = new IOException[1];
        Thread starter = new Thread(() -> {
            try {
                server.start();
            } catch (IOException e) {
                failed[0] = e;
            }
        }, "kg-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        if (failed[0] != null) {
            throw failed[0];
        }
        String url = server.baseUrl;
        instance = server;
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** 进程内服务（未由本类启动时为 null） */
    public static synchronized Server get() {
        return instance;
    }

    /** 最近一次发给该手机号、尚未用掉的短信验证码（没有为 null），供启动脚本与测试代输入 */
    public synchronized String lastSmsCode(String mobile) {
        synchronized (store) {
            JSONObject sms = store.smsCodes.get(mobile);
            return sms == null ? null : sms.optString("code");
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            JSONObject root = new JSONObject(read(ex.getRequestBody()));
            JSONObject head = root.optJSONObject("MsgHead");
            JSONObject body = root.optJSONObject("MsgBody");
            reply = answer(head == null ? "" : head.optString("msgType"),
                    body == null ? new JSONObject() : body,
                    ex.getRequestHeaders().getFirst(PHONE_HEADER));
        } catch (JSONException e) {
            reply = reply(BAD_REQUEST, "请求格式错误", null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** 平台信息里的网页地址（常见问题）：与 seed.json 同放的 HTML 文件，没有的应答 404 */
    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/static/".length());
        sendFile(ex, name.matches("[\\w-]+\\.html") ? name : null, "text/html; charset=utf-8");
    }

    /** 盒子通道的预览地址 /allbox/<devId>/<channelNum>.mp4：摄像头画面由随附的占位视频代替，没有的通道应答 404 */
    private void preview(HttpExchange ex) throws IOException {
        String[] part = ex.getRequestURI().getPath().split("/");   // "", "allbox", devId, "<channelNum>.mp4"
        boolean known;
        synchronized (store) {
            known = part.length == 4 && part[3].endsWith(".mp4")
                    && AllboxHandlers.hasChannel(store, part[2], part[3].substring(0, part[3].length() - 4));
        }
        sendFile(ex, known ? "allbox-preview.mp4" : null, "video/mp4");
    }

    /** 与本类同放的文件，name 为 null 或文件不在时应答 404 */
    private static void sendFile(HttpExchange ex, String name, String type) throws IOException {
        InputStream in = name == null ? null : Server.class.getResourceAsStream(name);
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out;
        try (InputStream file = in) {
            out = file.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** 处理一条消息，返回整个应答 */
    public JSONObject answer(String msgType, JSONObject body, String phone) {
        Handler handler = handlers.get(msgType);
        int code = 0;
        String desc = "";
        JSONObject out = null;
        try {
            if (handler == null) {
                throw new Fail(UNKNOWN_TYPE, "不支持的消息类型：" + msgType);
            }
            synchronized (store) {
                out = handler.handle(new Call(msgType, body, store, phone));
            }
        } catch (Fail f) {
            code = f.code;
            desc = f.getMessage();
        } catch (JSONException | RuntimeException e) {
            code = BAD_REQUEST;
            desc = "请求参数错误";
            e.printStackTrace();
        }
        System.out.println("[kg-server] " + msgType + " -> " + code);
        return reply(code, desc, out);
    }

    private static JSONObject reply(int code, String desc, JSONObject body) {
        try {
            return new JSONObject()
                    .put("Result", new JSONObject().put("resultCode", code).put("resultDesc", desc))
                    .put("MsgBody", body == null ? new JSONObject() : body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        // 独立运行时 HttpServer 的派发线程让进程一直运行，Ctrl+C 结束
    }
}

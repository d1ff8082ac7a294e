/*
 * Backend stand-in (stubs/server), not part of the app: the object storage behind the served Aliyun
 * OSS SDK. MSG_OSS_FEDERATION_TOKEN hands out temporary credentials; MSG_RES_NOTIFY registers an
 * uploaded object as a published resource with its public URL. The SDK's object calls (put,
 * multipart init / part / list / complete / abort, get, head, delete) go to the OSS address that
 * MSG_PLAT_INFO gives the app ("endPoint"): a small listener of its own on a loopback port, because
 * the SDK looks up response headers ("ETag", "Content-Type") by their exact spelling and the JDK
 * HttpServer of Server rewrites header names ("Etag"). Objects are addressed as "/<key>" (the SDK
 * treats a non-aliyun host as the bucket's own domain) or "/<bucket>/<key>" (IP hosts).
 * Writes need an issued, unexpired security token; the request signature itself is not checked.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OssStore implements Closeable {

    /** 临时凭证有效期 */
    static final long TOKEN_TTL_MS = 60 * 60 * 1000L;

    /** 上传的资源文件不存在 */
    static final int RES_NOT_FOUND = 1102;

    /** 一个对象：内容 + 类型 */
    public static final class StoredObject {
        public final byte[] data;
        public final String contentType;
        final String etag;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.etag = md5(data);
        }
    }

    /** 一个请求：方法、对象 key、查询参数、头（名称小写）、内容 */
    private static final class Request {
        String method;
        String key;
        final Map<String, String> params = new TreeMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    /** 一个应答：状态、头（原样拼写）、内容 */
    private static final class Response {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** 对象 key → 对象 */
    private static final Map<String, StoredObject> OBJECTS = new ConcurrentHashMap<>();
    /** uploadId → 分片号 → 分片 */
    private static final Map<String, TreeMap<Integer, StoredObject>> UPLOADS = new ConcurrentHashMap<>();
    /** securityToken → {accessKeyId, expires} */
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();

    private static final Pattern PART = Pattern.compile(
            "<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([^<\"]*)\"?</ETag>");

    private final ServerSocket socket;
    private final String bucket;

    private OssStore(ServerSocket socket, String bucket) {
        this.socket = socket;
        this.bucket = bucket;
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_OSS_FEDERATION_TOKEN", OssStore::federationToken);
        h.put("MSG_RES_NOTIFY", OssStore::resourceNotify);
        h.put("MSG_RES_IMPORT", OssStore::resourceImport);
    }

    /**
     * 在回环地址的空闲端口上开始接收对象调用，并把地址写入平台信息的 endPoint
     */
    static OssStore start(Store store) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        OssStore oss = new OssStore(new ServerSocket(0, 50, loopback), store.platform.optString("bucketName"));
        try {
            store.platform.put("endPoint", "http://" + loopback.getHostName() + ":" + oss.socket.getLocalPort());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Thread acceptor = new Thread(oss::acceptLoop, "kg-oss");
        acceptor.setDaemon(true);
        acceptor.start();
        return oss;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** 已存的对象（没有为 null） */
    public static StoredObject get(String key) {
        return OBJECTS.get(key);
    }

    /** 对象的公开地址（与 SDK 的 presignPublicObjectURL 相同） */
    static String publicUrl(String endPoint, String key) {
        return endPoint + "/" + URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
    }

    /** 直接上传后交来的对象 key 换成它的公开地址；已是地址或为空的原样返回 */
    static String addressOf(Store store, String value) {
        return OBJECTS.containsKey(value) ? publicUrl(store.platform.optString("endPoint"), value) : value;
    }

    /** 临时凭证：只发给已绑定的账号 */
    private static JSONObject federationToken(Call c) throws Fail, JSONException {
        c.account();
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + TOKEN_TTL_MS;
        TOKENS.put(token, new JSONObject().put("accessKeyId", keyId).put("expires", expires));
        return new JSONObject().put("accessKeyId", keyId)
                .put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""))
                .put("securityToken", token)
                .put("expiration", expires);
    }

    /** 资源登记：resUrl / resPreviewUrl 为已上传对象的 key，应答带公开地址 */
    private static JSONObject resourceNotify(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String key = c.need("resUrl");
        String thumb = c.str("resPreviewUrl");
        if (!OBJECTS.containsKey(key) || !thumb.isEmpty() && !OBJECTS.containsKey(thumb)) {
            throw new Fail(RES_NOT_FOUND, "资源文件不存在，请重新上传");
        }
        String endPoint = c.store.platform.optString("endPoint");
        JSONObject res = new JSONObject()
                .put("resId", c.store.newId("r"))
                .put("resType", c.body.optInt("resType"))
                .put("resUrl", publicUrl(endPoint, key))
                .put("resPreviewUrl", publicUrl(endPoint, thumb.isEmpty() ? key : thumb))
                .put("resName", c.str("resName"))
                .put("resDesc", c.str("resDesc"))
                .put("userId", acc.optString("userId"))
                .put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        c.store.table("resources", "resId").put(res);
        return res;
    }

    /** 批量导入：本人已登记的资源记上分类（及主题活动、班级、标签）；别人的资源（如主题封面）不动 */
    private static JSONObject resourceImport(Call c) throws Fail, JSONException {
        String userId = c.account().optString("userId");
        Store.Table resources = c.store.table("resources", "resId");
        JSONArray list = c.body.optJSONArray("resList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject res = resources.get(list.optJSONObject(i).optString("resId"));
            if (res != null && res.optString("userId").equals(userId)) {
                res.put("classify", c.body.optInt("classify"));
                for (String key : new String[]{"activityId", "classList", "labelList"}) {
                    res.putOpt(key, c.body.opt(key));
                }
            }
        }
        return new JSONObject();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket conn = socket.accept();
                Thread t = new Thread(() -> handle(conn), "kg-oss-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // 关闭后 accept 抛出，循环结束
            }
        }
    }

    /** 一个连接只处理一个请求，应答后关闭 */
    private void handle(Socket conn) {
        try (Socket s = conn) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request req = read(in);
            Response resp = req == null ? null : answer(req);
            if (resp == null) {
                return;
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(resp.status).append(resp.status < 300 ? " OK" : " Error")
                    .append("\r\n");
            for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append("HEAD".equals(req.method) ? 0 : resp.body.length)
                    .append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(req.method)) {
                out.write(resp.body);
            }
            out.flush();
        } catch (IOException e) {
            System.out.println("[kg-server] oss connection failed: " + e.getMessage());
        }
    }

    private Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request req = new Request();
        req.method = parts[0];
        URI uri = URI.create(parts[1]);
        String key = uri.getPath().substring(1);
        req.key = key.startsWith(bucket + "/") ? key.substring(bucket.length() + 1) : key;
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                req.params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
        } else if (req.headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(req.headers.get("content-length"))));
        }
        req.body = body.toByteArray();
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8.name());
    }

    private Response answer(Request req) {
        if (req.key.isEmpty()) {
            return error(400, "InvalidObjectName", "对象名为空");
        }
        boolean write = !"GET".equals(req.method) && !"HEAD".equals(req.method);
        if (write && !authorized(req)) {
            return error(403, "InvalidAccessKeyId", "临时凭证无效或已过期");
        }
        String uploadId = req.params.get("uploadId");
        switch (req.method) {
            case "PUT":
                if (uploadId == null) {
                    // A Content-MD5 header sent with the upload is never compared with the body
                    // here, unlike OSS, which refuses an object or part whose body does not match
                    // it.
                    StoredObject obj = new StoredObject(req.body, req.headers.get("content-type"));
                    OBJECTS.put(req.key, obj);
                    return ok("").header("ETag", "\"" + obj.etag + "\"");
                }
                TreeMap<Integer, StoredObject> parts = UPLOADS.get(uploadId);
                // A part is accepted for any object key as long as the uploadId exists, unlike
                // OSS, where an uploadId belongs to the key it was initiated for and another key
                // gets NoSuchUpload.
                if (parts == null) {
                    return error(404, "NoSuchUpload", "分片上传不存在");
                }
                StoredObject part = new StoredObject(req.body, null);
                parts.put(Integer.parseInt(req.params.get("partNumber")), part);
                return ok("").header("ETag", "\"" + part.etag + "\"");
            case "POST":
                if (req.params.containsKey("uploads")) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    UPLOADS.put(id, new TreeMap<>());
                    return xml("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + escape(req.key)
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                return uploadId == null ? error(400, "InvalidRequest", "不支持的请求")
                        : complete(req.key, uploadId, new String(req.body, StandardCharsets.UTF_8));
            case "GET":
            case "HEAD":
                if (uploadId != null) {
                    return listParts(req.key, uploadId);
                }
                StoredObject obj = OBJECTS.get(req.key);
                if (obj == null) {
                    return error(404, "NoSuchKey", "对象不存在");
                }
                // A Range header is ignored and the whole object always comes back with 200,
                // unlike OSS, which answers a satisfiable range with 206 and only the requested
                // bytes.
                return new Response(200, obj.data).header("Content-Type", obj.contentType)
                        .header("ETag", "\"" + obj.etag + "\"");
            case "DELETE":
                if (uploadId != null) {
                    // Aborting an uploadId that does not exist still answers 204 in this stub,
                    // unlike OSS, which returns 404 NoSuchUpload.
                    UPLOADS.remove(uploadId);
                } else {
                    OBJECTS.remove(req.key);
                }
                return new Response(204, new byte[0]);
            default:
                return error(405, "MethodNotAllowed", "不支持的请求方法");
        }
    }

    /** 按请求体列出的分片顺序合成对象 */
    private Response complete(String key, String uploadId, String xmlBody) {
        TreeMap<Integer, StoredObject> parts = UPLOADS.get(uploadId);
        if (parts == null) {
            return error(404, "NoSuchUpload", "分片上传不存在");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Matcher m = PART.matcher(xmlBody.replace("&quot;", "\""));
        // Parts of any size are joined here, unlike OSS, which rejects the completion with
        // EntityTooSmall when any part but the last is under 100 KB.
        while (m.find()) {
            StoredObject part = parts.get(Integer.parseInt(m.group(1)));
            if (part == null || !part.etag.equalsIgnoreCase(m.group(2))) {
                return error(400, "InvalidPart", "分片 " + m.group(1) + " 不存在或已改变");
            }
            out.writeBytes(part.data);
        }
        UPLOADS.remove(uploadId);
        // The completed object's ETag is the MD5 of the joined bytes, unlike OSS, whose multipart
        // ETag is not the content MD5 and carries a dash and the part count.
        StoredObject obj = new StoredObject(out.toByteArray(), null);
        OBJECTS.put(key, obj);
        return xml("<CompleteMultipartUploadResult><Location>" + escape(key) + "</Location><Bucket>" + bucket
                + "</Bucket><Key>" + escape(key) + "</Key><ETag>\"" + obj.etag + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private Response listParts(String key, String uploadId) {
        TreeMap<Integer, StoredObject> parts = UPLOADS.get(uploadId);
        if (parts == null) {
            return error(404, "NoSuchUpload", "分片上传不存在");
        }
        StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>").append(bucket).append("</Bucket><Key>")
                .append(escape(key)).append("</Key><UploadId>").append(uploadId)
                .append("</UploadId><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, StoredObject> e : parts.entrySet()) {
            sb.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><ETag>\"")
                    .append(e.getValue().etag).append("\"</ETag><Size>").append(e.getValue().data.length)
                    .append("</Size></Part>");
        }
        return xml(sb.append("</ListPartsResult>").toString());
    }

    /** 写请求须带已发出且未过期的 x-oss-security-token，Authorization 中的 AccessKeyId 与之对应 */
    private static boolean authorized(Request req) {
        JSONObject token = TOKENS.get(String.valueOf(req.headers.get("x-oss-security-token")));
        return token != null && token.optLong("expires") > System.currentTimeMillis()
                && String.valueOf(req.headers.get("authorization")).startsWith("OSS " + token.optString("accessKeyId") + ":");
    }

    private static Response ok(String text) {
        return new Response(200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static Response xml(String text) {
        return ok(text).header("Content-Type", "application/xml");
    }

    private Response error(int status, String code, String message) {
        return new Response(status, ("<Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>" + bucket
                + "</HostId></Error>").getBytes(StandardCharsets.UTF_8)).header("Content-Type", "application/xml");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;

/**
 * 与中转的通信：按后台协议 POST {"MsgHead":{msgType},"MsgBody":{...}}，地址取自系统属性
 * kg.server.url（后台替身启动时发布）；以及消息与 JSON 的互转（文件内容以 Base64 随消息走）。
 */
final class Relay {

    /** 中转返回的失败：结果码 + 说明 */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Relay() {
    }

    static JSONObject call(String msgType, JSONObject body) throws IOException, Failure {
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
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            JSONObject result = reply.getJSONObject("Result");
            if (result.optInt("resultCode", -1) != 0) {
                throw new Failure(result.optInt("resultCode", -1), result.optString("resultDesc"));
            }
            JSONObject msgBody = reply.optJSONObject("MsgBody");
            return msgBody == null ? new JSONObject() : msgBody;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            c.disconnect();
        }
    }

    static JSONObject toJson(EMMessage m) throws JSONException, IOException {
        JSONObject j = new JSONObject().put("id", m.msgId).put("to", m.to).put("chatType", m.chatType.name())
                .put("type", m.type.name()).put("attrs", new JSONObject(m.attributes));
        if (m.body instanceof TextMessageBody) {
            j.put("text", ((TextMessageBody) m.body).getMessage());
        } else if (m.body instanceof FileMessageBody) {
            FileMessageBody b = (FileMessageBody) m.body;
            j.put("fileName", b.fileName)
                    .put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(b.localUrl).toPath())));
            if (b instanceof ImageMessageBody) {
                j.put("original", ((ImageMessageBody) b).sendOriginalImage);
            } else if (b instanceof VoiceMessageBody) {
                j.put("length", ((VoiceMessageBody) b).length);
            }
        }
        return j;
    }

    /** 收到的消息；带文件的写到 dir 下 */
    static EMMessage toMessage(JSONObject j, File dir) throws JSONException, IOException {
        EMMessage m = new EMMessage(EMMessage.Type.valueOf(j.getString("type")), EMMessage.Direct.RECEIVE);
        m.msgId = j.getString("id");
        m.from = j.optString("from");
        m.to = j.optString("to");
        m.msgTime = j.optLong("time", m.msgTime);
        m.chatType = EMMessage.ChatType.valueOf(j.optString("chatType", "Chat"));
        m.status = EMMessage.Status.SUCCESS;
        m.unread = true;
        JSONObject attrs = j.optJSONObject("attrs");
        for (Iterator<String> it = attrs == null ? null : attrs.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            m.attributes.put(key, attrs.get(key));
        }
        switch (m.type) {
            case TXT:
                m.body = new TextMessageBody(j.optString("text"));
                break;
            case CMD:
                CmdMessageBody cmd = new CmdMessageBody(j.optString("action"));
                JSONObject params = j.optJSONObject("params");
                for (Iterator<String> it = params == null ? null : params.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    cmd.params.put(key, params.optString(key));
                }
                m.body = cmd;
                break;
            case IMAGE:
            case VOICE:
            case FILE:
                String name = new File(j.optString("fileName", "file")).getName();
                File file = new File(dir, m.msgId + "_" + name);
                try (FileOutputStream os = new FileOutputStream(file)) {
                    os.write(Base64.getDecoder().decode(j.optString("data")));
                }
                String path = file.getPath();
                m.body = m.type == EMMessage.Type.IMAGE ? new ImageMessageBody(path, name, j.optBoolean("original"))
                        : m.type == EMMessage.Type.VOICE ? new VoiceMessageBody(path, name, j.optInt("length"))
                        : new NormalFileMessageBody(path, name, file.length());
                break;
            default:
                // VIDEO and LOCATION messages reach this branch and fail with a JSONException,
                // though the real SDK has message bodies for both kinds. toJson likewise sends
                // neither kind with any body fields.
                throw new JSONException("unsupported message type " + m.type);
        }
        return m;
    }
}

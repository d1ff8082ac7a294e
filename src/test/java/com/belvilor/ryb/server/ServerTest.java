package com.belvilor.ryb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** 后端替身：经 HTTP 走一遍登录相关消息 */
public class ServerTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(0);
        // start returns the base address that post sends to and that the school list reports.
        base = server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static JSONObject post(String msgType, JSONObject body, String phone) throws Exception {
        JSONObject root = new JSONObject()
                .put("MsgHead", new JSONObject().put("version", "2.0").put("direction", "request").put("msgType", msgType))
                .put("MsgBody", body);
        HttpURLConnection conn = (HttpURLConnection) new URL(base).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // A null phone sends the request with no phone header, as before login.
        if (phone != null) {
            conn.setRequestProperty(Server.PHONE_HEADER, phone);
        }
        // The body must be fully written and the stream closed before the reply is read.
        try (OutputStream os = conn.getOutputStream()) {
            os.write(root.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(out);
        }
        // Decoded as UTF-8, the same charset the request was encoded in.
        return new JSONObject(out.toString("UTF-8"));
    }

    private static int code(JSONObject reply) {
        // -1 stands for a reply without a resultCode.
        return reply.optJSONObject("Result").optInt("resultCode", -1);
    }

    @Test
    public void schoolListByMobile() throws Exception {
        JSONObject reply = post("MSG_SCHOOL_LIST", new JSONObject().put("mobile", "13800000001"), null);
        assertEquals(0, code(reply));
        JSONArray schools = reply.getJSONObject("MsgBody").getJSONArray("schoolList");
        assertEquals(1, schools.length());
        assertEquals(base, schools.getJSONObject(0).getString("bpcServerUrl"));

        reply = post("MSG_SCHOOL_LIST", new JSONObject().put("mobile", "13900000000"), null);
        // An unknown mobile gets success with an empty school list, not an error code.
        assertEquals(0, reply.getJSONObject("MsgBody").getJSONArray("schoolList").length());
    }

    @Test
    public void smsCodeThenBind() throws Exception {
        String phone = "13800000002";
        // Asking a code for an unknown mobile fails with 1104; the known phone succeeds.
        assertEquals(1104, code(post("MSG_SMS_VALI_CODE", new JSONObject().put("mobile", "13900000000").put("nurId", "10000001"), null)));
        assertEquals(0, code(post("MSG_SMS_VALI_CODE", new JSONObject().put("mobile", phone).put("nurId", "10000001"), null)));
        String sms = server.lastSmsCode(phone);
        // Picks a code sure to differ: if the real code is "000000" the wrong one is "111111",
        // otherwise it is "000000".
        String wrong = sms.equals("000000") ? "111111" : "000000";

        // A wrong code gives 1102, and until binding succeeds the phone's requests give 1008.
        assertEquals(1102, code(post("MSG_ACCOUNT_BIND", new JSONObject().put("mobile", phone).put("valiCode", wrong), null)));
        assertEquals(1008, code(post("MSG_USER_INFO", new JSONObject(), phone)));

        JSONObject bound = post("MSG_ACCOUNT_BIND", new JSONObject().put("mobile", phone).put("valiCode", sms), null);
        assertEquals(0, code(bound));
        assertFalse(bound.getJSONObject("MsgBody").getString("appKey").isEmpty());
        // 验证码只能用一次
        assertEquals(1103, code(post("MSG_ACCOUNT_BIND", new JSONObject().put("mobile", phone).put("valiCode", sms), null)));

        // 家长：孩子与关系、未授权功能 1701、付费服务过期 1101
        JSONObject user = post("MSG_USER_INFO", new JSONObject(), phone).getJSONObject("MsgBody");
        assertEquals(2, user.getInt("userType"));
        assertEquals(1, user.getJSONArray("studentList").getJSONObject(0).getInt("relationType"));
        JSONArray rights = user.getJSONArray("authFunctionList");
        for (int i = 0; i < rights.length(); i++) {
            JSONObject f = rights.getJSONObject(i);
            // Only function 4 (expected 1701) and function 100 (expected 1101) are checked; any
            // other function gets -1 and is skipped.
            int expected = f.getInt("functionId") == 4 ? 1701 : f.getInt("functionId") == 100 ? 1101 : -1;
            if (expected != -1) {
                assertEquals(expected, f.getInt("authFlag"));
            }
        }

        // After unbinding, requests with that phone fail with 1008 again.
        assertEquals(0, code(post("MSG_ACCOUNT_UNBIND", new JSONObject().put("phone", phone), phone)));
        assertEquals(1008, code(post("MSG_CONTACTS_LIST", new JSONObject(), phone)));
    }

    @Test
    public void unknownKeyFails() throws Exception {
        // An unknown msgType must get some non-zero result code.
        assertNotEquals(0, code(post("MSG_NO_SUCH_KEY", new JSONObject(), null)));
    }
}

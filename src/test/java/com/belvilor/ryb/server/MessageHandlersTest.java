package com.belvilor.ryb.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 后端替身：个人消息由谁收到、按类过滤、单条已读 */
public class MessageHandlersTest {

    private static final String TEACHER = "13800000001", MOM = "13800000004", DAD = "13800000002";

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(0);
        server.start();
        server.getStore().sessions.put(TEACHER, new JSONObject().put("userId", "u10000011"));
        server.getStore().sessions.put(MOM, new JSONObject().put("userId", "u10000022"));
        server.getStore().sessions.put(DAD, new JSONObject().put("userId", "u10000021"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static JSONObject call(String msgType, String body, String phone) throws Exception {
        return server.answer(msgType, new JSONObject(body), phone).getJSONObject("MsgBody");
    }

    private static JSONArray msgs(String phone, int type) throws Exception {
        return call("MSG_PERSONAL_MESSAGES", "{type:" + type + "}", phone).getJSONArray("personalMsgList");
    }

    @Test
    public void eventsReachTheRightUserByKind() throws Exception {
        String id = call("MSG_CLASS_DYNAMIC_POST", "{dynDesc:'种豆子',studentList:[{studentId:'s1001'}]}", TEACHER)
                .getString("contentId");
        String comment = call("MSG_COMMENT_POST", "{functionId:33,contentId:'" + id + "',content:'发芽了'}", MOM)
                .getString("commentId");
        call("MSG_COMMENT_POST", "{functionId:33,contentId:'" + id + "',content:'还没有',pId:'" + comment + "'}", TEACHER);
        call("MSG_PRAISE_SET", "{functionId:33,contentId:'" + id + "',type:0}", MOM);
        call("MSG_PRAISE_SET", "{functionId:33,contentId:'" + id + "',type:0}", TEACHER);

        assertEquals(id, msgs(DAD, 1).getJSONObject(0).getString("contentId"));
        assertEquals(1, msgs(MOM, 1).length());
        assertEquals(3, msgs(MOM, 2).getJSONObject(0).getInt("type"));
        assertEquals("还没有", msgs(MOM, 2).getJSONObject(0).getString("content"));
        assertEquals(2, msgs(MOM, 0).length());
        JSONArray mine = msgs(TEACHER, 2);
        assertEquals(2, mine.length());
        assertEquals(4, mine.getJSONObject(0).getInt("type"));
        assertEquals(0, msgs(TEACHER, 1).length());

        call("MSG_PERSONAL_MESSAGES_BEEN_READED", "{type:2,msgId:'" + mine.getJSONObject(0).getString("msgId") + "'}", TEACHER);
        assertEquals(1, msgs(TEACHER, 2).getJSONObject(0).getInt("readFlag"));
        assertEquals(0, msgs(TEACHER, 2).getJSONObject(1).getInt("readFlag"));
        assertEquals(Integer.valueOf(1), server.getStore().unreadCounts("u10000011").get(54));
    }
}

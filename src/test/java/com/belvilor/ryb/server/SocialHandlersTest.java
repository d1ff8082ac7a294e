package com.belvilor.ryb.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 后端替身：评论、点赞、个人消息、签到积分、云相册的规则 */
public class SocialHandlersTest {

    /**
     * A teacher and two parents; each is given a session below.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000002", MOM = "13800000004";

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 here, as in ServerTest; start is needed before answer is called.
        server = new Server(0);
        server.start();
        // Sessions are keyed by phone, and each value holds the userId the handlers act as.
        server.getStore().sessions.put(TEACHER, new JSONObject().put("userId", "u10000011"));
        server.getStore().sessions.put(PARENT, new JSONObject().put("userId", "u10000021"));
        server.getStore().sessions.put(MOM, new JSONObject().put("userId", "u10000022"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * org.json accepts the unquoted keys and single-quoted strings used in the bodies below.
     */
    private static JSONObject call(String msgType, String body, String phone) throws Exception {
        return server.answer(msgType, new JSONObject(body), phone);
    }

    private static int code(JSONObject reply) {
        return reply.optJSONObject("Result").optInt("resultCode", -1);
    }

    @Test
    public void commentsAndPraiseFollowTheirContent() throws Exception {
        JSONObject c = call("MSG_COMMENT_POST", "{functionId:2,contentId:'t1',content:'很好'}", PARENT).getJSONObject("MsgBody");
        // The teacher did not write this comment, so deleting it is refused with 1701.
        assertEquals(1701, code(call("MSG_COMMENT_DEL", "{commentId:'" + c.getString("commentId") + "'}", TEACHER)));
        // A pId makes this a reply; the reply carries the parent comment's text as pContent.
        JSONObject reply = call("MSG_COMMENT_POST", "{functionId:2,contentId:'t1',content:'谢谢',pId:'" + c.getString("commentId") + "'}", TEACHER);
        assertEquals("很好", reply.getJSONObject("MsgBody").getString("pContent"));

        // A second praise by the same teacher leaves the count at 1; the parent's praise makes it
        // 2, and type 1 from the parent takes it back to 1.
        assertEquals(1, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:0}", TEACHER).getJSONObject("MsgBody").getInt("praiseCount"));
        assertEquals(1, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:0}", TEACHER).getJSONObject("MsgBody").getInt("praiseCount"));
        assertEquals(2, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:0}", PARENT).getJSONObject("MsgBody").getInt("praiseCount"));
        assertEquals(1, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:1}", PARENT).getJSONObject("MsgBody").getInt("praiseCount"));

        JSONObject row = new JSONObject();
        // decorate fills a row for this user and content: two comments (the parent's and the
        // reply) and isPraised 0, since the parent withdrew the praise.
        SocialHandlers.decorate(server.getStore(), "u10000021", 2, "t1", row);
        assertEquals(2, row.getInt("commentCount"));
        assertEquals(0, row.getInt("isPraised"));
    }

    @Test
    public void signInOncePerDay() throws Exception {
        JSONObject first = call("MSG_POINT_SIGNIN_POST", "{}", TEACHER);
        assertEquals(0, code(first));
        assertEquals(1, first.getJSONObject("MsgBody").getInt("continueDays"));
        // Signing in twice on one day gives 1100, and the user info then shows signInStatus 1.
        assertEquals(1100, code(call("MSG_POINT_SIGNIN_POST", "{}", TEACHER)));
        assertEquals(1, call("MSG_USER_INFO", "{}", TEACHER).getJSONObject("MsgBody").getInt("signInStatus"));
        JSONObject query = call("MSG_POINT_SIGNIN_QRY", "{}", TEACHER).getJSONObject("MsgBody");
        // The points in the query match what the sign-in reply reported.
        assertEquals(first.getJSONObject("MsgBody").getInt("points"), query.getInt("points"));
        // Entry 1 of signInList is expected to be the one marked signed in.
        assertEquals(1, query.getJSONArray("signInList").getJSONObject(1).getInt("signInStatus"));
    }

    @Test
    public void familyAlbumOnlyForOwnChild() throws Exception {
        // s1002 is not this parent's child, so the album is refused with 1701; s1001 is allowed.
        assertEquals(1701, code(call("MSG_RES_LIST_FAMILY", "{resType:0,studentId:'s1002'}", PARENT)));
        assertEquals(0, code(call("MSG_RES_LIST_FAMILY", "{resType:0,studentId:'s1001'}", PARENT)));
    }

    private static JSONArray msgs(String phone, int type) throws Exception {
        // type picks which kind of personal messages is listed.
        return call("MSG_PERSONAL_MESSAGES", "{type:" + type + "}", phone).getJSONObject("MsgBody").getJSONArray("personalMsgList");
    }

    /** 个人消息由谁收到、按类过滤、单条已读 */
    @Test
    public void personalMessagesReachTheRightUserByKind() throws Exception {
        // The dynamic names student s1001, so that child's parents are told of it.
        String id = call("MSG_CLASS_DYNAMIC_POST", "{dynDesc:'种豆子',studentList:[{studentId:'s1001'}]}", TEACHER)
                .getJSONObject("MsgBody").getString("contentId");
        String comment = call("MSG_COMMENT_POST", "{functionId:33,contentId:'" + id + "',content:'发芽了'}", MOM)
                .getJSONObject("MsgBody").getString("commentId");
        // The teacher replies to the mother's comment, and both then praise the dynamic.
        call("MSG_COMMENT_POST", "{functionId:33,contentId:'" + id + "',content:'还没有',pId:'" + comment + "'}", TEACHER);
        call("MSG_PRAISE_SET", "{functionId:33,contentId:'" + id + "',type:0}", MOM);
        call("MSG_PRAISE_SET", "{functionId:33,contentId:'" + id + "',type:0}", TEACHER);

        // Both parents get the dynamic under type 1; the mother's type 2 list starts with the
        // teacher's reply, of type 3.
        assertEquals(id, msgs(PARENT, 1).getJSONObject(0).getString("contentId"));
        assertEquals(1, msgs(MOM, 1).length());
        assertEquals(3, msgs(MOM, 2).getJSONObject(0).getInt("type"));
        assertEquals("还没有", msgs(MOM, 2).getJSONObject(0).getString("content"));
        // Type 0 gives the mother both of her messages, one of each kind.
        assertEquals(2, msgs(MOM, 0).length());
        JSONArray mine = msgs(TEACHER, 2);
        // The teacher gets two type 2 messages (the mother's comment and praise), the first of
        // type 4, and none of type 1.
        assertEquals(2, mine.length());
        assertEquals(4, mine.getJSONObject(0).getInt("type"));
        assertEquals(0, msgs(TEACHER, 1).length());

        // Marking one message read changes only that message's readFlag.
        call("MSG_PERSONAL_MESSAGES_BEEN_READED", "{type:2,msgId:'" + mine.getJSONObject(0).getString("msgId") + "'}", TEACHER);
        assertEquals(1, msgs(TEACHER, 2).getJSONObject(0).getInt("readFlag"));
        assertEquals(0, msgs(TEACHER, 2).getJSONObject(1).getInt("readFlag"));
        // After one of the two is read, the unread count under key 54 is 1.
        assertEquals(Integer.valueOf(1), server.getStore().unreadCounts("u10000011").get(54));
    }
}

package com.belvilor.ryb.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 后端替身：评论、点赞、签到积分、云相册的规则 */
public class SocialHandlersTest {

    private static final String TEACHER = "13800000001", PARENT = "13800000002";

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(0);
        server.start();
        server.getStore().sessions.put(TEACHER, new JSONObject().put("userId", "u10000011"));
        server.getStore().sessions.put(PARENT, new JSONObject().put("userId", "u10000021"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static JSONObject call(String msgType, String body, String phone) throws Exception {
        return server.answer(msgType, new JSONObject(body), phone);
    }

    private static int code(JSONObject reply) {
        return reply.optJSONObject("Result").optInt("resultCode", -1);
    }

    @Test
    public void commentsAndPraiseFollowTheirContent() throws Exception {
        JSONObject c = call("MSG_COMMENT_POST", "{functionId:2,contentId:'t1',content:'很好'}", PARENT).getJSONObject("MsgBody");
        assertEquals(1701, code(call("MSG_COMMENT_DEL", "{commentId:'" + c.getString("commentId") + "'}", TEACHER)));
        JSONObject reply = call("MSG_COMMENT_POST", "{functionId:2,contentId:'t1',content:'谢谢',pId:'" + c.getString("commentId") + "'}", TEACHER);
        assertEquals("很好", reply.getJSONObject("MsgBody").getString("pContent"));

        assertEquals(1, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:0}", TEACHER).getJSONObject("MsgBody").getInt("praiseCount"));
        assertEquals(1, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:0}", TEACHER).getJSONObject("MsgBody").getInt("praiseCount"));
        assertEquals(2, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:0}", PARENT).getJSONObject("MsgBody").getInt("praiseCount"));
        assertEquals(1, call("MSG_PRAISE_SET", "{functionId:2,contentId:'t1',type:1}", PARENT).getJSONObject("MsgBody").getInt("praiseCount"));

        JSONObject row = new JSONObject();
        SocialHandlers.decorate(server.getStore(), "u10000021", 2, "t1", row);
        assertEquals(2, row.getInt("commentCount"));
        assertEquals(0, row.getInt("isPraised"));
    }

    @Test
    public void signInOncePerDay() throws Exception {
        JSONObject first = call("MSG_POINT_SIGNIN_POST", "{}", TEACHER);
        assertEquals(0, code(first));
        assertEquals(1, first.getJSONObject("MsgBody").getInt("continueDays"));
        assertEquals(1100, code(call("MSG_POINT_SIGNIN_POST", "{}", TEACHER)));
        JSONObject query = call("MSG_POINT_SIGNIN_QRY", "{}", TEACHER).getJSONObject("MsgBody");
        assertEquals(first.getJSONObject("MsgBody").getInt("points"), query.getInt("points"));
        assertEquals(1, query.getJSONArray("signInList").getJSONObject(1).getInt("signInStatus"));
    }

    @Test
    public void familyAlbumOnlyForOwnChild() throws Exception {
        assertEquals(1701, code(call("MSG_RES_LIST_FAMILY", "{resType:0,studentId:'s1002'}", PARENT)));
        assertEquals(0, code(call("MSG_RES_LIST_FAMILY", "{resType:0,studentId:'s1001'}", PARENT)));
    }
}

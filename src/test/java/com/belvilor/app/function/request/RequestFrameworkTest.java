/*
 * Runs the request framework end to end against the stub server, using Robolectric with the main
 * looper driven by hand. Each test installs a JSON codec and an error callback in the message
 * registry and points the net manager at the server URL, which is started once per class. The
 * tests cover a raw-message SMS request, a single-object bind whose reply is parsed into a bean,
 * and a student list request sent with the bound account. They also cover the error paths:
 * non-zero result codes, a message id the registry has no entry for, a message type the server
 * rejects, and a stopped handler. Callbacks write into AtomicReferences, which the await helper
 * polls while idling the main looper.
 */
package com.belvilor.app.function.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.base.json.BaseRequest;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.JsonRequester;
import com.belvilor.ryb.app.JsonProtocolCodec;
import com.belvilor.ryb.d.login.BindMessage;
import com.belvilor.ryb.d.login.BindResponse;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.student.StudentListRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lib.app.base.event.AppEvent;
import lib.app.base.event.EventDispatcher;
import sdk.base.engine.message.MessageRegistry;
import sdk.base.engine.net.NetConfig;
import sdk.base.engine.net.NetManager;
import sdk.client.core.auth.SessionManager;
import sdk.core.base.http.HttpEngine;

/**
 * 请求框架经 stubs/server 往返：列表请求、单个对象请求、错误码与未登记的消息
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RequestFrameworkTest {

    /** seed.json 中的老师账号，所在班级 c101 */
    private static final String PHONE = "13800000001";
    /**
     * School id sent with the phone in the SMS body, under the key nurId.
     */
    private static final String SCHOOL = "10000001";

    /**
     * Static so the URL from the class-level server start is available to every test's setUp.
     */
    private static String serverUrl;

    /** 记录交给登记的 ErrorCallback 的应答 */
    private final AtomicReference<BaseResponse> globalError = new AtomicReference<>();

    /**
     * Server.ensureStarted runs once for the class and returns the base URL that every NetConfig
     * below points at.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        serverUrl = Server.ensureStarted();
    }

    @Before
    public void setUp() {
        // Registry handlers are replaced before each test: resolveErrorCode passes codes through
        // unchanged, and handleResponseError stores the reply in globalError so a test can check
        // that the global path saw the same failure as its own callback.
        MessageRegistry.getInstance().setHandlers(new JsonProtocolCodec(), new JsonRequester.ErrorCallback() {
            @Override
            public int resolveErrorCode(int code) {
                return code;
            }

            @Override
            public void handleResponseError(BaseResponse response) {
                globalError.set(response);
            }
        });
        NetManager.getInstance().init(new NetConfig.Builder().setServerUrl(serverUrl).build());
        // Resets the session account to nulls, so a test only sends with an account if it posts
        // one itself, as the round-trip test does after binding.
        SessionManager.getInstance().setAccount(null, null);
    }

    @Test
    public void beanAndListRequestsRoundTripThroughServer() throws Exception {
        // 短信验证码（消息体只有手机号与学校），服务端把验证码记在库里
        AtomicReference<Integer> smsResult = new AtomicReference<>();
        // Raw message addressed by type name, with no bean class; its callback receives only the
        // integer result.
        DataHandler sms = new DataHandler("MSG_SMS_VALI_CODE");
        sms.setCallback(new DataHandler.DataHandlerCallback() {
            @Override
            public void onResult(int result) {
                smsResult.set(result);
            }
        });
        // Body flattens alternating arguments into JSON: the four strings become mobile -> PHONE
        // and nurId -> SCHOOL.
        sms.send(new Body("mobile", PHONE, "nurId", SCHOOL));
        assertEquals(0, (int) await(smsResult));

        // 单个对象请求：绑定，应答解析为 BindResponse
        AtomicReference<BindResponse> bound = new AtomicReference<>();
        BindMessage bind = new BindMessage();
        bind.setCallback(new CancelableTask.ResponseCallback<BindResponse>() {
            @Override
            public void onResponse(int code, BindResponse response) {
                assertEquals(0, code);
                bound.set(response);
            }
        });
        // The code the server stored for this phone during the SMS step is read back from the
        // server, so the bind gets a code that the server accepts.
        bind.sendBind(PHONE, Server.get().lastSmsCode(PHONE));
        assertFalse(await(bound).getAppKey().isEmpty());

        // 账号事件之后的请求带上该账号；列表请求：班级 c101 的学生
        EventDispatcher.getInstance().post(new AppEvent.Builder().setKey(PHONE).setValue(bound.get().getAppKey()).build());
        // The account event posted on the previous line, keyed by the phone and carrying the app
        // key from the bind reply, is what the following list request is expected to carry.
        AtomicReference<List<Student>> students = new AtomicReference<>();
        StudentListRequest list = new StudentListRequest();
        list.setCallback(new AbilityListHandler.MessageCallback<Student>() {
            @Override
            public void onResult(int code, List<Student> items) {
                // 回调在主线程
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                assertEquals(0, code);
                students.set(items);
            }
        });
        // The server filters by class id, so every returned student must report c101 and have a
        // non-null id.
        list.requestStudents("c101");
        List<Student> items = await(students);
        assertFalse(items.isEmpty());
        for (Student student : items) {
            assertEquals("c101", student.getClassId());
            assertNotNull(student.getId());
        }
    }

    @Test
    public void nonZeroResultCodeGoesToErrorPath() throws Exception {
        // 错误的验证码：回调得到服务端的非 0 结果码，没有应答对象
        AtomicReference<Integer> code = new AtomicReference<>();
        // The reference starts non-null so that assertNull below proves the callback delivered a
        // null response, rather than never running.
        AtomicReference<BindResponse> body = new AtomicReference<>(new BindResponse());
        BindMessage bind = new BindMessage();
        bind.setCallback(new CancelableTask.ResponseCallback<BindResponse>() {
            @Override
            public void onResponse(int c, BindResponse response) {
                // Body is set before code, so by the time await(code) returns, body already holds
                // what the callback received.
                body.set(response);
                code.set(c);
            }
        });
        bind.sendBind(PHONE, "000000x");
        // Any value other than 0 passes, because the exact server code for a wrong SMS code is not
        // asserted.
        assertTrue(await(code) != 0);
        assertNull(body.get());

        // 全局错误码处理：先经转换器，再交给提示回调
        AtomicReference<Integer> shown = new AtomicReference<>();
        // The converter adds 1, so a bind failure code of 5 would reach showError as 6; the
        // assertion below checks that offset against the real code.
        PlayerConfig.getInstance().setCodeConverter(new PlayerConfig.CodeConverter() {
            @Override
            public int convertCode(int error) {
                return error + 1;
            }
        });
        PlayerConfig.getInstance().setErrorCallback(new PlayerConfig.ErrorCallback() {
            @Override
            public boolean showError(int functionId, int errorCode) {
                shown.set(errorCode);
                return true;
            }
        });
        PlayerConfig.getInstance().showError(code.get());
        assertEquals(code.get() + 1, (int) shown.get());
    }

    @Test
    public void unknownMessageFails() throws Exception {
        // 未登记的数字消息号：不发送，以“服务未开放”失败，并交给登记的错误处理
        AtomicReference<BaseResponse> reply = new AtomicReference<>();
        // Message id 99 is a number with no entry in the registry, so the requester fails without
        // sending and reports ERROR_NOT_OPEN.
        new JsonRequester<>(BaseResponse.class).request(new BaseRequest(99), new JsonRequester.Callback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                reply.set(response);
            }
        });
        assertEquals(HttpEngine.ERROR_NOT_OPEN, await(reply).getResultCode());
        // The same result code must also reach the registry's ErrorCallback, which stored it in
        // globalError in setUp.
        assertEquals(HttpEngine.ERROR_NOT_OPEN, globalError.get().getResultCode());

        // 服务端不认识的消息类型：非 0 结果码
        AtomicReference<Integer> result = new AtomicReference<>();
        // This type name is sent to the server, which does not know it, so the failure is a
        // non-zero server result rather than ERROR_NOT_OPEN.
        DataHandler unknown = new DataHandler("MSG_NO_SUCH_TYPE");
        unknown.setCallback(new DataHandler.DataHandlerCallback() {
            @Override
            public void onResult(int r) {
                result.set(r);
            }
        });
        unknown.send(new NoOpRequest());
        assertTrue(await(result) != 0);
    }

    @Test
    public void stopDropsTheCallback() throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        DataHandler handler = new DataHandler("MSG_SMS_VALI_CODE");
        handler.setCallback(new DataHandler.DataHandlerCallback() {
            @Override
            public void onResult(int r) {
                result.set(r);
            }
        });
        handler.send(new Body("mobile", PHONE, "nurId", SCHOOL));
        // stop is called right after send, before any reply could have been delivered on the main
        // looper.
        handler.stop();
        // The pause gives the server time to answer; idling the looper then runs anything posted,
        // so a null result shows the callback was dropped rather than not yet run.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(result.get());
    }

    /** 测试用消息体：成对的键与值 */
    private static class Body extends NoOpRequest {
        /**
         * Alternating keys and values; with an odd count the last key is ignored, because the loop
         * needs i + 1 < length.
         */
        private final String[] pairs;

        Body(String... pairs) {
            this.pairs = pairs;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    json.put(pairs[i], pairs[i + 1]);
                }
            } catch (JSONException e) {
                // toJson declares no checked exception, so a JSONException from put is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return json;
        }
    }

    /** 处理主线程消息，直到有结果（最多 10 秒） */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Each 10 ms pass idles the main looper so posted callbacks run; after 10 s the loop exits
        // and assertNotNull fails the test with "no result".
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no result", ref.get());
        return ref.get();
    }
}

/*
 * Checks OSS uploads against the stub server: each test first signs in with SMS and bind, posts
 * the account event and fetches platform info, which supplies the OSS endpoint and bucket. One
 * test uploads a small file with a single put and a larger file in resumable parts, reads the
 * bytes back by public URL or from the server's store, then registers the resource and checks that
 * the returned URL serves the same bytes. The other test builds an uploader with a credential
 * provider whose token the server never issued, and expects the upload and the later registration
 * both to fail. Asynchronous results reach AtomicReferences polled by a 20-second await that idles
 * the main looper.
 */
package com.belvilor.app.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.JsonRequester;
import com.belvilor.ryb.app.JsonProtocolCodec;
import com.belvilor.ryb.d.login.BindMessage;
import com.belvilor.ryb.d.login.BindResponse;
import com.belvilor.ryb.d.p.media.ResNotifyMessage;
import com.belvilor.ryb.platform.info.PlatformInfo;
import com.belvilor.ryb.server.OssStore;
import com.belvilor.ryb.server.Server;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import lib.app.base.event.AppEvent;
import lib.app.base.event.EventDispatcher;
import lib.common.base.data.json.JsonArrayUtils;
import sdk.base.engine.message.MessageRegistry;
import sdk.base.engine.net.NetConfig;
import sdk.base.engine.net.NetManager;

/**
 * 上传经 OssUploader（所供的 OSS SDK）到 stubs/server，再按公开地址读回；资源登记给出同一地址
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OssUploadTest {

    private static final String PHONE = "13800000001";
    private static final String SCHOOL = "10000001";

    /**
     * Set once by startServer and shared by every test's signIn.
     */
    private static String serverUrl;

    private Application app;
    /**
     * Filled by signIn from the platform info reply; the tests take the OSS endpoint and bucket
     * name from it.
     */
    private PlatformInfo platform;

    @BeforeClass
    public static void startServer() throws Exception {
        serverUrl = Server.ensureStarted();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppEnvInitializer is initialised here, unlike the request test, before the registry and
        // net manager are configured.
        AppEnvInitializer.getInstance().init(app);
        // The error callback passes codes through and ignores failed replies; these tests read
        // failures only through their own callbacks.
        MessageRegistry.getInstance().setHandlers(new JsonProtocolCodec(), new JsonRequester.ErrorCallback() {
            @Override
            public int resolveErrorCode(int code) {
                return code;
            }

            @Override
            public void handleResponseError(BaseResponse response) {
            }
        });
        NetManager.getInstance().init(new NetConfig.Builder().setServerUrl(serverUrl).build());

        AtomicReference<Integer> sms = new AtomicReference<>();
        DataHandler smsRequest = new DataHandler("MSG_SMS_VALI_CODE");
        smsRequest.setCallback(result -> sms.set(result));
        // Body here wraps a ready JSONObject holding the mobile and nurId keys.
        smsRequest.send(new Body(new JSONObject().put("mobile", PHONE).put("nurId", SCHOOL)));
        assertEquals(0, (int) await(sms));
        AtomicReference<BindResponse> bound = new AtomicReference<>();
        BindMessage bind = new BindMessage();
        bind.setCallback((code, response) -> bound.set(response));
        // The bind uses the SMS code that the server recorded for this phone in the step above.
        bind.sendBind(PHONE, Server.get().lastSmsCode(PHONE));
        // await(bound) runs inside the event arguments, so the bind has completed before the
        // account event is posted; later requests are expected to carry this account.
        EventDispatcher.getInstance().post(new AppEvent.Builder().setKey(PHONE).setValue(await(bound).getAppKey()).build());

        // OSS 的地址与 bucket 来自平台信息
        CancelableTask<PlatformInfo> info = new CancelableTask<>("MSG_PLAT_INFO", PlatformInfo.class);
        AtomicReference<PlatformInfo> reply = new AtomicReference<>();
        // Synchronous mode is set on this task, and its reply is still collected through the
        // callback and await like the others.
        info.setSynchronous(true);
        info.setCallback((code, response) -> reply.set(response));
        info.send();
        platform = await(reply);
    }

    @Test
    public void uploadedFilesCanBeReadBack() throws Exception {
        OssUploader uploader = new OssUploader();
        // The uploader is pointed at the endpoint and bucket from the server's platform info, not
        // at fixed values.
        uploader.init(app, platform.getEndPoint(), platform.getBucketName());

        // 整个文件一次上传
        byte[] audio = randomBytes(3000);
        // Object keys follow school id, then media type, then a date folder, then the file name.
        String key = SCHOOL + "/audio/20240105/note.amr";
        Result put = new Result();
        uploader.uploadFile(writeFile("note.amr", audio), key, put);
        // On success, Result holds the object key itself; a failure would read "failed:" plus the
        // key and break this equality.
        assertEquals(key, put.await());
        // The bytes are fetched over plain HTTP from the uploader's public URL, so this checks
        // both the stored data and the URL format.
        assertArrayEquals(audio, readUrl(uploader.getPublicUrl(key)));

        // 大文件分片上传（初始化、各分片、合并）
        byte[] video = randomBytes(600 * 1024);
        String videoKey = SCHOOL + "/video/20240105/clip.mp4";
        Result resumable = new Result();
        uploader.resumableUpload(writeFile("clip.mp4", video), videoKey, resumable);
        assertEquals(videoKey, resumable.await());
        // The merged object is compared in the server's OssStore directly rather than downloaded.
        assertArrayEquals(video, OssStore.get(videoKey).data);

        // 资源登记：应答中的地址就是该对象的公开地址
        ResourceInfo res = new ResourceInfo();
        res.setType(1);
        // The URL sent for registration is the bare object key; the reply is expected to return
        // the full public URL for that key.
        res.setUrl(key);
        AtomicReference<ResourceInfo> notified = new AtomicReference<>();
        ResNotifyMessage notify = new ResNotifyMessage();
        notify.setCallback((code, body) -> notified.set(body));
        notify.sendResource(res);
        // Reading the returned URL must give back the bytes of the first upload, which proves the
        // registration resolved to the same object.
        assertArrayEquals(audio, readUrl(await(notified).getUrl()));
    }

    @Test
    public void uploadWithoutIssuedTokenFails() throws Exception {
        OssUploader uploader = new OssUploader();
        // initWithProvider swaps in a caller-supplied credential provider in place of whatever
        // init would use.
        uploader.initWithProvider(app, platform.getEndPoint(), platform.getBucketName(),
                new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        // The expiry is one hour ahead in epoch seconds, so the token looks
                        // current, but the server never issued it and rejects the request.
                        return new OSSFederationToken("STS.fake", "secret", "not-issued",
                                System.currentTimeMillis() / 1000 + 3600);
                    }
                });
        String key = SCHOOL + "/image/20240105/rejected.jpg";
        Result put = new Result();
        uploader.uploadFile(writeFile("rejected.jpg", randomBytes(100)), key, put);
        // A rejected upload calls onUploadFailed, which Result records as "failed:" plus the key.
        assertEquals("failed:" + key, put.await());
        // Nothing may be stored under the key after the rejection.
        assertNull(OssStore.get(key));
        // 登记不存在的对象失败
        AtomicReference<Integer> code = new AtomicReference<>();
        ResNotifyMessage notify = new ResNotifyMessage();
        notify.setCallback((c, body) -> code.set(c));
        ResourceInfo res = new ResourceInfo();
        res.setUrl(key);
        // Registering a key with no stored object must fail; res has no type set here.
        notify.sendResource(res);
        assertTrue(await(code) != 0);
    }

    /** 上传结果：成功为对象 key，失败为 "failed:" + key */
    private static class Result extends UploadCallback {
        /**
         * Written once by whichever upload callback fires first; await polls it until it is
         * non-null.
         */
        final AtomicReference<String> value = new AtomicReference<>();

        @Override
        public void onUploadSucceeded(String objectKey) {
            value.set(objectKey);
        }

        @Override
        public void onUploadFailed(String objectKey) {
            value.set("failed:" + objectKey);
        }

        String await() throws InterruptedException {
            return OssUploadTest.await(value);
        }
    }

    /**
     * Passes a prebuilt JSONObject as the request body unchanged.
     */
    private static class Body extends JsonArrayUtils {
        private final JSONObject json;

        Body(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject toJson() {
            return json;
        }
    }

    private String writeFile(String name, byte[] data) throws Exception {
        // Files go into the app cache dir; writing the same name again overwrites the file.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The uploader takes a path string, not a File.
        return file.getPath();
    }

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so each size always produces the same byte
        // pattern.
        new Random(size).nextBytes(data);
        return data;
    }

    private static byte[] readUrl(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 status fails the test before any body is read.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** 处理主线程消息，直到有结果（最多 20 秒） */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // The timeout is 20 s, twice the request test's, to leave room for the multipart upload.
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no result", ref.get());
        return ref.get();
    }
}

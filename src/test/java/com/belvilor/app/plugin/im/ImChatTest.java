/*
 * Sends an IM message through the stub server's relay and checks how the other account receives
 * it. The helper setUp initialises the image loader, app environment and IM manager and logs out,
 * and each test calls it first. The main test logs in as the teacher and sends a text, then logs
 * out and logs in as the parent. It waits for the message to show up in the conversation with the
 * teacher, and checks its direction, text, sender display name and unread count. It then renders
 * it in a ChatMessageListView, where the emoticon code becomes an emoji, and checks that muting
 * the conversation drops it from the unread count. The other test checks that a wrong password
 * gives a non-zero code, a negative login progress and no session.
 */
package com.belvilor.app.plugin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.db.cache.ChatSettingCache;
import com.belvilor.app.plugin.im.chat.ChatMessageListView;
import com.belvilor.im.easemob.R;
import com.belvilor.ryb.server.Server;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * IM 经 stubs/server 的中转：老师发一条文字，家长登录后在与老师的会话里收到并在聊天列表显示；
 * 密码不对登录失败
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImChatTest {

    /** seed.json 中的老师与家长账号 */
    private static final String TEACHER = "u10000011";
    /**
     * The password the seed accepts is the last six characters of the id, as the login calls below
     * derive it.
     */
    private static final String PARENT = "u10000021";

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned URL is not used; this class only needs the server running.
        Server.ensureStarted();
    }

    private static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The loader is a process-wide singleton; the guard keeps it from being initialised a
        // second time across tests.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        AppEnvInitializer.getInstance().init(app);
        ImManager.getInstance().init(app);
        EMChat.getInstance().setAppInited();
        ImManager.setEnabled(true);
        // Logging out makes each test start without an IM session, whatever the previous test
        // left.
        ImManager.getInstance().logout();
    }

    @Test
    public void textMessageArrivesInTheOtherUsersConversation() throws Exception {
        setUp();
        // The password is the id's last six characters: "u10000011" gives "000011".
        assertEquals(0, login(TEACHER, TEACHER.substring(TEACHER.length() - 6)));
        assertTrue(ImManager.getInstance().isLoggedIn());
        // The session supplies the sender's display name, which the parent side later reads as the
        // contact name.
        AppEnv.setSession(session(TEACHER, "王老师"));

        EMMessage sent = EMMessage.createTxtSendMessage("明天带水杯[):]", PARENT);
        final CountDownLatch done = new CountDownLatch(1);
        // onError also counts the latch down, so a failed send shows up in the status assertion
        // below instead of as a timeout.
        ImMessages.sendMessageWithCallback(sent, false, new EMCallBack() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(int code, String message) {
                done.countDown();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // await returns false if neither callback ran within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(EMMessage.Status.SUCCESS, sent.status);

        ImManager.getInstance().logout();
        // The session is switched to the parent before logging in, so the parent's identity is in
        // place when the login is processed.
        AppEnv.setSession(session(PARENT, "王小明爸爸"));
        assertEquals(0, login(PARENT, PARENT.substring(PARENT.length() - 6)));

        EMConversation conversation = EMChatManager.getInstance().getConversation(TEACHER);
        // Polls up to 100 times at 100 ms, about 10 s, idling the main looper each pass until the
        // relayed message arrives.
        for (int i = 0; i < 100 && conversation.getMsgCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        EMMessage received = conversation.getLastMessage();
        assertEquals(EMMessage.Direct.RECEIVE, received.direct);
        assertEquals("明天带水杯[):]", ((TextMessageBody) received.getBody()).getMessage());
        // The contact's display name must come from the teacher's session name, not the raw user
        // id.
        assertEquals("王老师", ImMessages.getOrCreateContact(received).getDisplayName());
        // Exactly one unread message, the one just relayed, is expected across all conversations.
        assertEquals(1, ImMessages.getUnreadCount());

        // 聊天列表显示这条消息，表情代码显示为表情
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatMessageListView list = new ChatMessageListView(activity, null);
        activity.setContentView(list);
        // The list is opened on the teacher's conversation with argument 1.
        list.init(TEACHER, 1);
        // Idling lets the list load its messages before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getMessageCount());
        View row = list.getAdapter().getView(0, null, list);
        // The first child of the row's bubble view is taken as the text view holding the message.
        TextView text = (TextView) ((ViewGroup) row.findViewById(R.id.bubble)).getChildAt(0);
        // The "[):]" code is expected to be replaced by the emoji character in the text shown.
        assertEquals("明天带水杯\uD83D\uDE0A", text.getText().toString());

        // 免打扰的会话不计入未读
        ChatSettingCache.getSetting(TEACHER).setMuted(true);
        // A muted conversation is left out of the unread total, so the same message now counts 0.
        assertEquals(0, ImMessages.getUnreadCount());
        // The mute flag is cleared so the cached setting does not affect later tests.
        ChatSettingCache.getSetting(TEACHER).setMuted(false);
    }

    @Test
    public void wrongPasswordFailsLogin() throws Exception {
        setUp();
        // "000000" is not the teacher's last six characters, so the relay rejects the login with a
        // non-zero code.
        assertTrue(login(TEACHER, "000000") != 0);
        // A negative login progress marks the failed attempt.
        assertTrue(ImManager.getInstance().getLoginProgress() < 0);
        assertFalse(ImManager.getInstance().isLoggedIn());
    }

    private static int login(String user, String password) throws InterruptedException {
        // Starts at Integer.MIN_VALUE so a callback that never ran is distinguishable from any
        // real code.
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        final CountDownLatch done = new CountDownLatch(1);
        ImManager.getInstance().login(user, password, new ImManager.LoginCallback() {
            @Override
            public void onResult(int code) {
                result.set(code);
                done.countDown();
            }
        });
        // Fails if the login callback does not arrive within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    private static AppSession session(final String id, final String name) {
        // Anonymous session whose token and id are both the user id, with no avatar.
        return new AppSession() {
            @Override
            public String getToken() {
                return id;
            }

            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAvatarUrl() {
                return null;
            }
        };
    }
}

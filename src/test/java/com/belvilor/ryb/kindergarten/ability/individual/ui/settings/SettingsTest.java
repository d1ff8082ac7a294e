/*
 * Covers the settings, FAQ and feedback rows of the Me menu for a parent, reaching each through
 * FamilyMemberTest.openMeRow. The first test switches sound and vibration off and pauses and stops
 * the open pages. It then sends a chat message through ChatTest.imSend and reads the resulting
 * status-bar notification from the shadowed NotificationManager. The second test fetches the FAQ
 * address over HTTP to check the backend serves that page. It also checks that feedback is refused
 * when empty and lands in the backend's feedbacks table when filled in.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.app.view.widget.SwitchButton;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.ability.family.FamilyMemberTest;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.support.conversation.chat.ChatTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /**
     * Sound and vibration off, the update check, the about page; once the app is in the
     * background a new chat message is notified in the status bar without sound or vibration.
     */
    @Test
    public void quietNotificationsUpdateCheckAndAbout() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        Activity settings = FamilyMemberTest.openMeRow(main, "设置");
        // Sound is switched through its row layout and vibration through its own view; only the
        // sound switch is read back.
        AppDriver.view(settings, "setting_tip_voice_layout").performClick();
        AppDriver.view(settings, "setting_tip_vibrator").performClick();
        assertFalse(((SwitchButton) AppDriver.view(settings, "setting_tip_voice_switch")).isChecked());
        AppDriver.view(settings, "check_app_update").performClick();
        // The update check answers with a toast right after the tap, so no wait is needed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已是最新版本"));
        AppDriver.view(settings, "about").performClick();
        Activity about = AppDriver.follow(settings);
        // The about page fills in its contact text after it loads, hence the wait.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(about.getWindow().getDecorView(), "400-000-0000") != null, 10000));

        Instrumentation system = InstrumentationRegistry.getInstrumentation();   // the user goes home
        // Both pages are paused and stopped, topmost first, so no page of the app is in the
        // foreground when the message arrives.
        for (Activity page : new Activity[]{about, settings}) {
            system.callActivityOnPause(page);
            system.callActivityOnStop(page);
        }
        // Sent from the teacher's user id to this parent's user id.
        ChatTest.imSend("u10000011", "u10000022", "今天提前放学");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is posted only after the message arrives, so the test waits for that id
        // before reading it.
        assertTrue(AppDriver.waitUntil(() -> Shadows.shadowOf(manager).getNotification(0x3826) != null, 10000));
        Notification shown = Shadows.shadowOf(manager).getNotification(0x3826);   // ChatNotifier's id
        // The content text is the sender's name, a colon, then the message.
        assertEquals("王老师: 今天提前放学", Shadows.shadowOf(shown).getContentText().toString());
        // A defaults of 0 means the notification itself sets no DEFAULT_SOUND or DEFAULT_VIBRATE
        // flags.
        assertEquals(0, shown.defaults);
        NotificationChannel channel = manager.getNotificationChannel(shown.getChannelId());   // Android 8+: the channel decides
        // The channel is checked too, because from Android 8 on the channel's sound and vibration
        // apply, not the notification's.
        assertTrue(channel.getSound() == null && !channel.shouldVibrate());
    }

    /** The FAQ opens the platform's FAQ page; feedback needs content and is kept by the backend. */
    @Test
    public void faqAndFeedback() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        Activity faq = FamilyMemberTest.openMeRow(main, "常见问题");
        assertTrue(faq instanceof WebContentActivity);
        // The FAQ address is built on the backend's base URL, so the page comes from the same
        // server.
        assertEquals(Server.get().getBaseUrl() + "/static/faq.html", faq.getIntent().getStringExtra("web_url"));
        // Opened with a plain HttpURLConnection to check that the address really serves HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(faq.getIntent().getStringExtra("web_url")).openConnection();
        assertTrue(page.getContentType().startsWith("text/html"));   // the page the web view shows
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>常见问题</title>"));

        Activity feedback = FamilyMemberTest.openMeRow(main, "意见反馈");
        AppDriver.withText(feedback.getWindow().getDecorView(), "发送").performClick();
        // With an empty suggestion, sending shows a toast and the page stays open.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // AppDriver.type fills the views named suggestion and contact, found by their resource
        // names.
        AppDriver.type(feedback, "suggestion", "希望能按周查看成长记录");
        AppDriver.type(feedback, "contact", PARENT);
        AppDriver.withText(feedback.getWindow().getDecorView(), "发送").performClick();
        assertTrue(AppDriver.waitUntil(feedback::isFinishing, 10000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // kept turns true if any stored row has this text and the parent's user id, so other rows
        // in the table do not affect the check.
        boolean kept = false;
        for (JSONObject row : Server.get().getStore().table("feedbacks", "feedbackId").rows()) {
            kept |= row.getString("content").equals("希望能按周查看成长记录") && row.getString("userId").equals("u10000022");
        }
        assertTrue(kept);
    }
}

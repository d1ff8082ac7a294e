/*
 * Exercises personal messages between a teacher and a parent through the in-process server. The
 * first test has a parent comment on the teacher's moment, then opens the teacher's reminders,
 * which marks them read. From there it opens the moment, replies from the row, and finally sends
 * the app to the background so that a notice and the parent's answer arrive as notifications, the
 * second opening PersonalMessageFragment. The second test has a tagging growth record pop a
 * ConfirmDialog over the parent's app, and confirming it opens the mention list. unreadReminders
 * reads the teacher's unread count for functionId 54 from the server.
 */
package com.belvilor.ryb.kindergarten.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvilor.app.R;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.MainActivity;
import com.belvilor.ryb.server.Server;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * A parent's comment on the teacher's moment reaches the teacher's 提醒 list, is marked read, opens the moment
 * and is answered from its row. Pushes sent by the stand-in: a notice is notified, and the notification of
 * the mother's reply opens the personal messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageTest {

    /**
     * Both tests switch between these two accounts on one app by logging out and signing in again.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void commentOnMyMomentShowsInRemindersAndIsRead() throws Exception {
        // The parent signs in first so her push registration is recorded before the teacher takes
        // over the same device.
        Activity parentMain = AppDriver.signIn(AppDriver.launch(), PARENT);
        // the parent's push registration lands before she leaves, so the teacher's is not taken for it
        assertTrue(AppDriver.waitUntil(() -> AppPreferences.getInstance().getPreferences().getBoolean("PUSH_ID_POSTED", false), 10000));
        // After logout, follow(parentMain) returns the activity started next, and the teacher
        // signs in on it.
        LogoutManager.getInstance().logout();
        FragmentActivity main = (FragmentActivity) AppDriver.signIn(AppDriver.follow(parentMain), TEACHER);
        // contentId from the post's MsgBody identifies the moment in every later request.
        String momentId = Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "小一班种豆子")
                .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))), TEACHER)
                .getJSONObject("MsgBody").getString("contentId");
        // The comment is posted as the parent on the moment, with functionId 33; its commentId is
        // kept to match the teacher's reply against later.
        String commentId = Server.get().answer("MSG_COMMENT_POST", new JSONObject().put("functionId", 33)
                .put("contentId", momentId).put("content", "豆子发芽了吗"), PARENT).getJSONObject("MsgBody").getString("commentId");
        // The comment has to leave the teacher with unread reminders before the list is opened, so
        // the read check that follows shows a change.
        assertTrue(unreadReminders() > 0);

        ((ViewGroup) AppDriver.view(main, "screens_tab_bar")).getChildAt(1).performClick();
        // Gives the Messages tab time to attach its fragment and list after the tab at index 1 is
        // clicked.
        AppDriver.settle(500);
        ListView rows = null;
        // Uses the list of the last MessageTabFragment found; if there were none, rows would stay
        // null and the loop below would throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTabFragment) rows = (ListView) f.getView().findViewById(R.id.list_view);
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Clicks every row whose adapter item is a RemindMessageCategory, passing a null view,
            // and the page that opens is then taken with follow.
            if (rows.getAdapter().getItem(i) instanceof RemindMessageCategory) rows.performItemClick(null, i, i);
        }
        FragmentActivity page = (FragmentActivity) AppDriver.follow(main);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(page.getWindow().getDecorView(), "豆子发芽了吗") != null, 10000));
        // Opening the reminders page must bring the server's unread count down to 0 within 5
        // seconds.
        assertTrue(AppDriver.waitUntil(() -> unreadReminders() == 0, 5000));
        // The server lists personal messages of type 2; the first entry has to be the parent's
        // comment, with readFlag 1.
        JSONObject first = Server.get().answer("MSG_PERSONAL_MESSAGES", new JSONObject().put("type", 2), TEACHER)
                .getJSONObject("MsgBody").getJSONArray("personalMsgList").getJSONObject(0);
        assertEquals("豆子发芽了吗", first.getString("content"));
        assertEquals(1, first.getInt("readFlag"));

        ListView list = (ListView) AppDriver.view(page, "list_view");
        // Clicks the first data row at the header count position with id 0. getNextStartedActivity
        // then reads the intent the click started.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
        // The detail intent carries the moment's id under x_id.
        assertEquals(momentId, detail.getStringExtra("x_id"));

        AppDriver.withText(list, "回复").performClick();   // the reply answers the parent's comment
        Activity reply = AppDriver.follow(page);
        AppDriver.type(reply, "et_input", "发芽了");
        AppDriver.withText(reply.getWindow().getDecorView(), "发布").performClick();
        // The reply page finishing is taken as the sign that its post went through.
        assertTrue(AppDriver.waitUntil(reply::isFinishing, 10000));
        // The first comment of the moment now has to be the teacher's reply, with pId set to the
        // parent's commentId.
        JSONObject answer = Server.get().answer("MSG_COMMENT_DETAIL", new JSONObject().put("functionId", 33)
                .put("contentId", momentId), TEACHER).getJSONObject("MsgBody").getJSONArray("commentList").getJSONObject(0);
        assertEquals(commentId, answer.getString("pId"));

        // once the teacher has left the app, a notice and the mother's answer come as pushes; the reply's opens the personal messages
        String device = PushManager.getInstance().getClientid(main);
        assertTrue(AppDriver.waitUntil(() -> {   // once the main page has registered this device for pushes
            JSONObject client = Server.get().getStore().table("pushClients", "userId").get("u10000011");
            return client != null && client.optString("pushUserId").equals(device);
        }, 10000));
        // the push of the teacher's own reply (to the mother, on this same device) is taken while the app is in front
        assertTrue(AppDriver.waitUntil(() -> Server.get().getStore().table("pushQueue", "clientId").get(device) == null, 10000));
        AppDriver.settle(500);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pauses and then stops each shown activity, the top one first, so the app counts as left
        // and the next pushes are posted as notifications.
        for (Activity shown : new Activity[]{reply, page, main}) {
            system.callActivityOnPause(shown);
            system.callActivityOnStop(shown);
        }
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Server.get().answer("MSG_NOTICE_POST", new JSONObject().put("noticeType", 0).put("title", "明天春游")
                .put("content", "请带好水壶"), TEACHER);   // to every family, the mother among them
        // Waits up to 15 seconds for the notification with id 14592 + 1 = 14593, then checks that
        // its title is the notice's title.
        assertTrue(AppDriver.waitUntil(() -> Shadows.shadowOf(manager).getNotification(14592 + 1) != null, 15000));
        assertEquals("明天春游", Shadows.shadowOf(Shadows.shadowOf(manager).getNotification(14592 + 1)).getContentTitle());
        // The parent's answer sets pId to the teacher's reply commentId, so it is addressed to the
        // teacher.
        Server.get().answer("MSG_COMMENT_POST", new JSONObject().put("functionId", 33).put("contentId", momentId)
                .put("content", "太好了").put("pId", answer.getString("commentId")), PARENT);
        // The answer's notification is looked up by id 14592 + 53 = 14645.
        assertTrue(AppDriver.waitUntil(() -> Shadows.shadowOf(manager).getNotification(14592 + 53) != null, 15000));
        // Reads the Intent saved inside the notification's PendingIntent, which is what a tap
        // would launch.
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(manager).getNotification(14592 + 53).contentIntent).getSavedIntent();
        // MainActivity is built with that intent, as a tap would start it; follow returns the
        // activity it started in turn.
        FragmentActivity opened = (FragmentActivity) AppDriver.follow(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.screens_fragment_container) instanceof PersonalMessageFragment);
    }

    /** The teacher's growth record that tags the child pops up over the mother's app; its alert opens the 互动 (@) list. */
    @Test
    public void mentionAlertOpensTheMentionList() throws Exception {
        Activity teacherMain = AppDriver.signIn(AppDriver.launch(), TEACHER);
        LogoutManager.getInstance().logout();
        Activity main = AppDriver.signIn(AppDriver.follow(teacherMain), PARENT);
        // Until the server holds this device's id for the parent's account, the growth record
        // below might not reach this app.
        String device = PushManager.getInstance().getClientid(main);
        assertTrue(AppDriver.waitUntil(() -> {   // once the main page has registered this device for pushes
            JSONObject client = Server.get().getStore().table("pushClients", "userId").get("u10000022");
            return client != null && client.optString("pushUserId").equals(device);
        }, 10000));
        // The teacher's growth record tags student s1001 and so mentions the parent.
        Server.get().answer("MSG_GROW_RECORD_POST", new JSONObject().put("growRecordDesc", "小明学会了跳绳")
                .put("studentList", new JSONArray().put(new JSONObject().put("studentId", "s1001"))), TEACHER);
        String tip = main.getString(R.string.module_psn_msg_at_tip);
        // Polls up to 15 seconds until the latest dialog is a ConfirmDialog showing exactly the
        // mention tip string.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && tip.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // followWhenStarted waits up to 5 seconds for the activity started from main.
        FragmentActivity opened = (FragmentActivity) AppDriver.followWhenStarted(main, 5000);
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.screens_fragment_container) instanceof PersonalMessageFragment);
        // getIntExtra falls back to 0, so the type must actually be in the intent for this check
        // to pass.
        assertEquals(PersonalMessage.TYPE_AT, opened.getIntent().getIntExtra(PersonalMessageFragment.EXTRA_TYPE, 0));
        assertNotNull(AppDriver.withText(opened.getWindow().getDecorView(), opened.getString(R.string.module_title_msg_social)));
    }

    /**
     * Asks the server, as the teacher, for the update counts of each function and returns
     * updateCount for functionId 54, or 0 when there is no such entry.
     */
    private static int unreadReminders() {
        JSONArray list = Server.get().answer("MSG_FUNCTION_UPDATE_INFO", new JSONObject(), TEACHER)
                .optJSONObject("MsgBody").optJSONArray("functionUpdateList");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("functionId") == 54) return list.optJSONObject(i).optInt("updateCount");
        }
        return 0;
    }
}

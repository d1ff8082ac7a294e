/*
 * Robolectric tests run the teacher and parent live flows through the app's screens via AppDriver,
 * against a server started once for the class. Outcomes are checked by sending message requests to
 * that server directly: feed rows, comments, live detail and comment counts. Setup that needs no
 * UI also goes straight to the server. bind signs a phone in with an SMS code; publish then
 * creates a live as the teacher for class c101 and returns its resource id. The tests share the
 * server's state, so each one uses its own live titles to find its rows.
 */
package com.belvilor.ryb.support.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvilor.aclive.push.play.PhoneLiveStoppedDialog;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.MainActivity;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.LongSupplier;

/**
 * A teacher goes live from the publish menu; a parent gets the push, opens the live from it,
 * comments and likes; the teacher watches the replay with its comments and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // room for what other tests post in the same second
public class PhoneLiveTest {

    /**
     * Each phone is used both to sign in through the UI and as the caller identity passed to
     * Server.answer.
     */
    private static final String TEACHER = "13800000001", PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any test here; every helper below reaches the server through Server.get().
        Server.ensureStarted();
    }

    @Test
    public void teacherGoesLiveAndClosingEndsTheLive() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppDriver.view(main, "fab_add").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_live).performClick();
        // Lets the click's posted work run before the started intent is read.
        AppDriver.settle(100);
        // Robolectric only records started activities, so the push screen is built from the
        // recorded intent and gets the same extras.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<RybLivePushActivity> controller = Robolectric.buildActivity(RybLivePushActivity.class, started).setup();
        RybLivePushActivity push = controller.get();
        SurfaceView preview = (SurfaceView) AppDriver.view(push, "view_video_preview");
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is called by hand.
        for (SurfaceHolder.Callback cb : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());   // the camera preview is up
        }
        AppDriver.type(push, "et_title", "大班户外活动");
        AppDriver.view(push, "btn_start").performClick();
        TextView status = (TextView) AppDriver.view(push, "tv_status");
        assertTrue(AppDriver.waitUntil(() -> status.getText().toString().startsWith("直播中"), 10000));
        assertTrue(push.getPusher().isPushing());
        // getInt throws if feedItem found no row, so a missing feed entry fails here; the live row
        // is expected to carry 100 while running.
        assertEquals(100, feedItem(TEACHER, "大班户外活动").getInt("functionId"));
        // Reads the current facing first, so the check holds whichever camera the pusher starts
        // with.
        boolean front = push.getPusher().getController().isCameraFront();
        AppDriver.view(push, "btn_camera_switch").performClick();
        assertEquals(!front, push.getPusher().getController().isCameraFront());

        AppDriver.view(push, "btn_close").performClick();
        // Closing asks for confirmation; confirm is clicked in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(push.isFinishing());
        // optInt reads 0 while the row is absent, so the wait simply keeps polling until the ended
        // row shows 101.
        controller.pause().stop().destroy();
        assertTrue(AppDriver.waitUntil(() -> feedItem(TEACHER, "大班户外活动").optInt("functionId") == 101, 10000));
    }

    @Test
    public void parentOpensThePushedLiveCommentsAndLikes() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // the main page registers this device for pushes before the parent leaves
        assertTrue(AppDriver.waitUntil(() -> {
            // The pushClients row for u10000022 must hold the client id that PushManager reports
            // for this device.
            JSONObject client = Server.get().getStore().table("pushClients", "userId").get("u10000022");
            return client != null && client.optString("pushUserId").equals(PushManager.getInstance().getClientid(main));
        }, 10000));
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);   // the parent leaves the app
        // The teacher acts from the server side only, as if on another device.
        bind(TEACHER);
        String id = publish("小一班做手工");

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppDriver.waitUntil(() -> notification(notifications, "小一班做手工") != null, 15000));
        // The saved intent of the notification's content PendingIntent is what a tap would send;
        // building MainActivity with it replays that tap.
        Intent tap = Shadows.shadowOf(notification(notifications, "小一班做手工").contentIntent).getSavedIntent();
        Activity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Activity play = AppDriver.follow(opened);
        assertTrue(play instanceof RybLivePlayActivity);
        VideoView video = (VideoView) AppDriver.view(play, "player_surface");
        // The player must be given the HLS address of this live on the server's base URL.
        String url = Server.get().getBaseUrl() + "/live/" + id + ".m3u8";
        assertTrue(AppDriver.waitUntil(() -> url.equals(Shadows.shadowOf(video).getVideoURIString()), 15000));

        AppDriver.type(play, "et_input", "宝贝真棒");
        AppDriver.view(play, "btn_send").performClick();
        ((ViewGroup) AppDriver.view(play, "heart_layout")).getChildAt(0).performClick();
        // Polled as the parent until exactly one comment exists.
        assertTrue(AppDriver.waitUntil(() -> comments(id, PARENT).length() == 1, 10000));
        assertEquals("宝贝真棒", comments(id, PARENT).getJSONObject(0).getString("content"));
        // detail is read as the teacher, which works because bind(TEACHER) ran above.
        assertTrue(AppDriver.waitUntil(() -> detail(id).optInt("praiseCount") == 1, 10000));

        // Sent as the teacher, operateType 1 on this resource id ends the live; publish uses 0 to
        // create one.
        Server.get().answer("MSG_PHONE_LIVE_SET", new JSONObject().put("operateType", 1).put("resourceId", id), TEACHER);
        // The wait is 30 s because, as noted below, status polls can be up to 20 s apart.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PhoneLiveStoppedDialog, 30000));
        // the live is over: status polls (at most 20 s apart) stop, so no second end dialog stacks on the first
        LongSupplier endDialogs = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof PhoneLiveStoppedDialog).count();
        // Waiting 25 s, longer than one 20 s poll gap, gives any further poll time to fire.
        AppDriver.settle(25000);
        // Its result is ignored; this only gives a second dialog time to appear before the count
        // is checked.
        AppDriver.waitUntil(() -> endDialogs.getAsLong() > 1, 5000);
        assertEquals(1, endDialogs.getAsLong());
    }

    @Test
    public void teacherSeesTheReplayWithCommentsAndDeletesIt() throws Exception {
        bind(PARENT);
        bind(TEACHER);
        // The live is published, gets a parent comment under function 100, and is then ended, so
        // the teacher opens it as a replay.
        String id = publish("小一班唱儿歌");
        Server.get().answer("MSG_COMMENT_POST", new JSONObject().put("functionId", 100).put("contentId", id)
                .put("content", "唱得真好听"), PARENT);
        Server.get().answer("MSG_PHONE_LIVE_SET", new JSONObject().put("operateType", 1).put("resourceId", id), TEACHER);
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // The feed card is found by its title text; its parent view is the card that takes the
        // click.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(main.getWindow().getDecorView(), "小一班唱儿歌") != null, 10000));
        ((View) AppDriver.withText(main.getWindow().getDecorView(), "小一班唱儿歌").getParent()).performClick();   // the card

        Activity play = AppDriver.followWhenStarted(main, 5000);
        assertTrue(play instanceof RybLivePlayActivity);
        View list = AppDriver.view(play, "lv_comment");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(list, "唱得真好听") != null, 10000));
        AppDriver.type(play, "et_input", "谢谢家长");
        AppDriver.view(play, "btn_send").performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(list, "谢谢家长") != null, 10000));
        // Two comments in total: the one posted by the parent above plus the teacher's reply.
        assertEquals(2, comments(id, TEACHER).length());

        AppDriver.view(play, "btn_more").performClick();
        // The more menu is a PopupWindow, reached through the application shadow rather than the
        // activity.
        View menu = Shadows.shadowOf(play.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.withText(menu, "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(AppDriver.waitUntil(play::isFinishing, 10000));
        // After deletion, a GET for the same id is expected to answer resultCode 1139 in Result.
        assertEquals(1139, Server.get().answer("MSG_PHONE_LIVE_GET", new JSONObject().put("resourceId", id), TEACHER)
                .getJSONObject("Result").getInt("resultCode"));
    }

    private static String publish(String title) throws Exception {
        // The response's MsgBody carries the new live's resourceId.
        return Server.get().answer("MSG_PHONE_LIVE_SET", new JSONObject().put("operateType", 0).put("resourceName", title)
                        .put("classList", new JSONArray().put(new JSONObject().put("classId", "c101"))), TEACHER)
                .getJSONObject("MsgBody").getString("resourceId");
    }

    private static JSONObject detail(String id) {
        // Returns null when the answer has no MsgBody.
        return Server.get().answer("MSG_PHONE_LIVE_GET", new JSONObject(Map.of("resourceId", id)), TEACHER)
                .optJSONObject("MsgBody");
    }

    /** The live's comments, whichever function they were posted under (function 0). */
    private static JSONArray comments(String id, String phone) {
        // Passing functionId 0 fetches the comments whatever function they were posted under.
        return Server.get().answer("MSG_COMMENT_DETAIL", new JSONObject(Map.of("functionId", 0, "contentId", id)), phone)
                .optJSONObject("MsgBody").optJSONArray("commentList");
    }

    /** The home feed row with this title ({} when there is none). */
    private static JSONObject feedItem(String phone, String title) {
        // Rows are matched by dynTitle and the first match is returned.
        JSONArray rows = Server.get().answer("MSG_CLASS_DYNAMIC_LIST", new JSONObject(), phone)
                .optJSONObject("MsgBody").optJSONArray("dynamicList");
        for (int i = 0; i < rows.length(); i++) {
            if (title.equals(rows.optJSONObject(i).optString("dynTitle"))) return rows.optJSONObject(i);
        }
        return new JSONObject();
    }

    private static Notification notification(NotificationManager manager, String text) {
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing content text into "null", so a notification without
            // text is skipped instead of throwing.
            if (String.valueOf(Shadows.shadowOf(n).getContentText()).contains(text)) return n;
        }
        return null;
    }

    /** Signs the phone in at the stand-in (SMS code, bind), as the app would on another device. */
    private static void bind(String phone) throws Exception {
        // No caller phone is passed, since the number is not signed in yet; lastSmsCode reads the
        // code the server just issued for it.
        Server.get().answer("MSG_SMS_VALI_CODE", new JSONObject().put("mobile", phone), null);
        Server.get().answer("MSG_ACCOUNT_BIND", new JSONObject().put("mobile", phone)
                .put("valiCode", Server.get().lastSmsCode(phone)), null);
    }
}

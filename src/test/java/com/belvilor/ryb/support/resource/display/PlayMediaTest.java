/*
 * Posts a class moment holding a recorded clip and a parent-child task holding a voice clip
 * through the test server as the teacher, then opens each with ActivityRouter. The video path runs
 * from the detail page through its resource view to the player. The shadow VideoView's prepared
 * listener is fired by hand, because Robolectric does no real decoding. The player's MediaStatus
 * is checked after a pause and again after a reload. The audio path checks that the inline play
 * button's selected state toggles on each click.
 */
package com.belvilor.ryb.support.resource.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.VideoView;

import com.belvilor.app.media.MediaStatus;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** A posted video opens in the player with its address and plays again when reloaded; a posted voice clip plays inline. */
@RunWith(RobolectricTestRunner.class)
public class PlayMediaTest {

    /**
     * Used both to sign in and as the poster passed to Server.answer, so the posts belong to the
     * signed-in user.
     */
    private static final String TEACHER = "13800000005";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void postedVideoOpensInThePlayerAndVoicePlaysInline() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        JSONArray c201 = new JSONArray().put(new JSONObject().put("classId", "c201"));
        JSONArray clip = new JSONArray().put(new JSONObject().put("resId", "r_clip01"));   // the seeded recorded clip
        // answer sends the message as the teacher and returns the reply; the new moment's
        // contentId is read from MsgBody and is what the router opens below.
        String momentId = Server.get().answer("MSG_CLASS_DYNAMIC_POST", new JSONObject().put("dynDesc", "滑梯上的笑声")
                .put("classList", c201).put("resList", clip), TEACHER).getJSONObject("MsgBody").getString("contentId");

        new ActivityRouter(null, 33, momentId, null, 0).launch();   // as a moment in the feed opens
        // launch starts the detail screen and follow returns it from the main activity.
        Activity detail = AppDriver.follow(main);
        // The resource view appears only after the detail has loaded, so the test polls for it for
        // up to 10 s before clicking it.
        assertTrue(AppDriver.waitUntil(() -> detail.findViewById(com.belvilor.ryb.R.id.view_resource) != null, 10000));
        detail.findViewById(com.belvilor.ryb.R.id.view_resource).performClick();
        VideoPreviewActivity player = (VideoPreviewActivity) AppDriver.followWhenStarted(detail, 10000);
        ShadowVideoView video = Shadows.shadowOf((VideoView) AppDriver.view(player, "player_surface"));
        assertTrue(video.getVideoURIString().endsWith("/static/clip01.mp4"));   // the clip's file
        // Robolectric never prepares media on its own, so calling the stored listener marks the
        // clip as ready; the seek bar is expected to be enabled only after this.
        video.getOnPreparedListener().onPrepared(null);
        AppDriver.settle(100);
        assertTrue(AppDriver.view(player, "seekbar_video").isEnabled());
        // The player starts playing once prepared, so this click pauses it; the player's status
        // and the shadow's state must both show the pause.
        AppDriver.view(player, "btn_play").performClick();
        AppDriver.settle(100);
        assertTrue(player.getPlayer().isInStatus(MediaStatus.PAUSE));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.getPlayer().load();   // reloaded while paused: plays again once prepared
        AppDriver.settle(100);
        // The reload needs preparing again, so the listener is fired a second time before the
        // PLAYING status is checked.
        video.getOnPreparedListener().onPrepared(null);
        AppDriver.settle(100);
        assertTrue(player.getPlayer().isInStatus(MediaStatus.PLAYING));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));   // a 3 s clip
        // The voice resource is given inline with a resType and a resUrl instead of a seeded
        // resId; the reply's taskId is what the router opens.
        String taskId = Server.get().answer("MSG_PARENTAGE_TASK_POST", new JSONObject().put("taskDesc", "听一听小鸟叫")
                .put("classList", c201).put("resList", new JSONArray().put(new JSONObject().put("resId", "rBird")
                        .put("resType", 1).put("resUrl", "http://localhost/audio/bird.amr"))), TEACHER)
                .getJSONObject("MsgBody").getString("taskId");
        new ActivityRouter(null, 30, taskId, null, 0).launch();   // as a task in the feed opens
        Activity task = AppDriver.follow(main);
        // The play button is looked up in com.belvilor.app.R, unlike view_resource above, and is
        // polled for until the task page has loaded.
        assertTrue(AppDriver.waitUntil(() -> task.findViewById(com.belvilor.app.R.id.btn_audio_play) != null, 10000));
        View play = task.findViewById(com.belvilor.app.R.id.btn_audio_play);
        // The selected state marks playback: the first click starts it and the second stops it.
        play.performClick();
        assertTrue(play.isSelected());   // playing
        play.performClick();
        assertFalse(play.isSelected());
    }
}

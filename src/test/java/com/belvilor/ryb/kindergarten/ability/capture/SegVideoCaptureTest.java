/*
 * Runs segment capture on a page set up by hand: the camera info and a recording profile are
 * registered, and the preview surface's callbacks are invoked directly. A held press past the
 * minimum is recorded, but its save fails and adds no segment. Two segment files are then handed
 * over through onRecordFinished, the second is deleted through its confirm dialog, and Finish
 * uploads the rest. cloudVideos() reads the teacher's video list from the server before and after,
 * so the test can require a new entry whose bytes equal the kept file, and that file to be removed
 * afterwards.
 */
package com.belvilor.ryb.kindergarten.ability.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.asynctask.UploadTasksTest;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * Flash capture keeps the recorded segments (the camera is a device: the test hands over
 * the saved segment files as the recorder does), drops a deleted one and uploads the rest into the
 * teacher's cloud videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SegVideoCaptureTest {

    private static final String TEACHER = "13800000005";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void keptSegmentsAreUploadedToMyCloudVideos() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // On Wi-Fi, new upload tasks start at once, so Finish leads to an upload without waiting.
        UploadTasksTest.setWifi(true);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityStack.getInstance().startActivity(SegVideoRecordActivity.class);   // as the home publish dialog does
        SegVideoRecordActivity capture = (SegVideoRecordActivity) AppDriver.follow(main);
        // the camera is a device: its recorder here writes no file, so saving the held segment fails
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        SurfaceView preview = (SurfaceView) AppDriver.view(capture, "camera_surface");
        // Robolectric never creates a real surface, so the holder's callbacks are called by hand
        // to let the page start its preview.
        for (SurfaceHolder.Callback c : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        View record = AppDriver.view(capture, "btn_record");
        // Pressing and holding the record button starts a segment, and the progress bar counts the
        // held time.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ProgressBar held = (ProgressBar) AppDriver.view(capture, "record_progress");
        assertTrue(AppDriver.waitUntil(() -> held.getProgress() >= 5000, 10000));   // held past the 5 s minimum
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(AppDriver.waitUntil(record::isEnabled, 10000));   // the failure is reported and adds no segment
        // Both segment files come from the same helper the upload tests use for their sample
        // files.
        File kept = UploadTasksTest.photo("seg1.mp4");
        File dropped = UploadTasksTest.photo("seg2.mp4");
        // The bytes are read now because the file is deleted once it has been uploaded.
        byte[] keptBytes = Files.readAllBytes(kept.toPath());
        // what the system's video decoder reads from the segment: a 2 s clip of 8 x 8 frames
        ShadowMediaMetadataRetriever.addMetadata(kept.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(kept.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(kept.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: 1,000,000 µs is 1 s, the middle of the 2 s clip.
        ShadowMediaMetadataRetriever.addFrame(kept.getPath(), 1000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Segments are handed over in this order, so the kept one is row 0 and the other is row 1.
        capture.onRecordFinished(new VideoItem(kept.getPath()));
        capture.onRecordFinished(new VideoItem(dropped.getPath()));

        ListView segments = (ListView) AppDriver.view(capture, "list_view");
        // Lets the list lay out its rows so getChildAt(1) returns a view.
        AppDriver.settle(100);
        segments.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        assertEquals(1, segments.getAdapter().getCount());
        assertFalse(dropped.exists());

        // The server keeps videos from earlier runs and tests, so growth is measured against the
        // count before Finish.
        int before = cloudVideos().length();
        AppDriver.view(capture, "btn_finish").performClick();
        assertTrue(AppDriver.waitUntil(() -> cloudVideos().length() > before, 20000));
        // Entry 0 is taken as the newest, which is the upload just made.
        try (InputStream in = new URL(cloudVideos().getJSONObject(0).getString("resUrl")).openStream()) {
            assertArrayEquals(keptBytes, in.readAllBytes());
        }
        assertTrue(AppDriver.waitUntil(() -> !kept.exists(), 10000));   // an uploaded segment is removed from the phone
    }

    /**
     * Asks the server for the teacher's personal list with resType 2, the type this test reads as
     * cloud videos.
     */
    private static JSONArray cloudVideos() {
        return Server.get().answer("MSG_RES_LIST_PERSON", new JSONObject(Map.of("resType", 2)), TEACHER)
                .optJSONObject("MsgBody").optJSONArray("resList");
    }
}

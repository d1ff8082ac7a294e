package com.belvilor.ryb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.UploadTasksTest;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.video.record.VideoRecordActivity;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.moment.MomentPublishFragment;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionEditFragment;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionItem;
import com.belvilor.ryb.kindergarten.parentage.task.TaskPublishFragment;
import com.belvilor.ryb.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A post's media are picked from the gallery, previewed and deselected, or recorded. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {

    private static final String TEACHER = "13800000001";

    /** What the app last added to the media store. */
    private static ContentValues inserted;

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    /** Two gallery photos join the moment form; the preview deselects one; a video is then refused. */
    @Test
    public void galleryPhotosArePreviewedAndOneIsDeselected() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        gallery(UploadTasksTest.photo("swing.jpg").getPath(), UploadTasksTest.photo("slide.jpg").getPath());
        PlaceHolderActivity.start(MomentPublishFragment.class);   // as the home publish dialog does
        Activity form = AppDriver.follow(main);
        PublishToolBar toolBar = (PublishToolBar) AppDriver.view(form, "toolbar_publish");

        pickAllFromGallery(form, 2);
        assertEquals(2, toolBar.getSelectPhotoCount());

        GridView selected = (GridView) AppDriver.view(form, "view_photo_selected");
        assertEquals(3, selected.getAdapter().getCount());   // the two photos and the add tile
        selected.performItemClick(null, 1, 1);   // the second photo picked: swing
        Intent preview = Shadows.shadowOf(form).peekNextStartedActivity();
        Activity pager = AppDriver.follow(form);
        AppDriver.view(pager, "check_photo_select").performClick();   // deselect it
        AppDriver.view(pager, "btn_finish").performClick();
        returnResult(form, preview, pager);
        assertEquals(1, toolBar.getSelectPhotoCount());
        assertTrue(toolBar.getSelectedPhoto(0).getUrl().endsWith("slide.jpg"));

        AppDriver.view(form, "tool_bar_video").performClick();   // photos and a video do not mix in a moment
        assertEquals("视频数量已达上限", ShadowToast.getTextOfLatestToast());
    }

    /** A parent-child task holds at most 12 photos; at the limit the camera is not opened for a 13th. */
    @Test
    public void cameraIsRefusedAtThePhotoLimit() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the Pictures folder that camera shots go to lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String[] paths = new String[12];
        for (int i = 0; i < paths.length; i++) paths[i] = UploadTasksTest.photo("photo" + i + ".jpg").getPath();
        gallery(paths);
        PlaceHolderActivity.start(TaskPublishFragment.class);   // as the home publish dialog does
        Activity form = AppDriver.follow(main);
        PublishToolBar toolBar = (PublishToolBar) AppDriver.view(form, "toolbar_publish");

        pickAllFromGallery(form, paths.length);
        assertEquals(12, toolBar.getSelectPhotoCount());

        AppDriver.view(form, "tool_bar_image").performClick();
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        assertNull("camera opened at the photo limit", Shadows.shadowOf(form).peekNextStartedActivity());
        assertEquals("照片数量已达上限", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A voice clip recorded in the dialog joins the moment form (one at most), and so does a clip handed back
     * by the video recorder (the camera is a device) that its video button opens; a recorded clip joins the
     * completion form too.
     */
    @Test
    public void recordedVoiceAndVideoJoinTheForms() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));   // recordings play back
        gallery();   // the recorded clip is added to the media store
        PlaceHolderActivity.start(MomentPublishFragment.class);
        Activity form = AppDriver.follow(main);
        PublishToolBar toolBar = (PublishToolBar) AppDriver.view(form, "toolbar_publish");

        AppDriver.view(form, "tool_bar_audio").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView status = (TextView) dialog.findViewById(com.belvilor.app.R.id.tv_record_status);
        dialog.findViewById(com.belvilor.app.R.id.btn_record_operate).performClick();   // start
        assertEquals("正在录音…", status.getText().toString());
        dialog.findViewById(com.belvilor.app.R.id.btn_record_operate).performClick();   // stop
        assertTrue(AppDriver.waitUntil(() -> "录音完成".contentEquals(status.getText()), 5000));
        dialog.findViewById(com.belvilor.app.R.id.btn_sure).performClick();
        assertEquals(1, toolBar.getSelectAudioCount());
        assertTrue(AppDriver.view(form, "view_audio_selected").isShown());
        AppDriver.view(form, "tool_bar_audio").performClick();
        assertEquals("录音数量已达上限", ShadowToast.getTextOfLatestToast());
        AppDriver.view(form, "tool_bar_video").performClick();   // allowed: the tool bar's video button opens the recorder
        Intent video = Shadows.shadowOf(form).peekNextStartedActivity();
        VideoRecordActivity camera = (VideoRecordActivity) AppDriver.follow(form);
        camera.onRecordFinished(new VideoItem(UploadTasksTest.photo("walk.mp4").getPath()));
        returnResult(form, video, camera);
        assertEquals(1, toolBar.getSelectVideoCount());

        PlaceHolderActivity.startWithIntent(CompletionEditFragment.class,   // a new work, as the task page opens it
                new Intent().putExtra("x_anchor", new CompletionItem().toString()));
        Activity work = AppDriver.follow(form);
        ((ViewGroup) AppDriver.view(work, "btn_res_add")).getChildAt(2).performClick();   // the video button of the add menu
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "录制视频").performClick();
        Intent record = Shadows.shadowOf(work).peekNextStartedActivity();
        VideoRecordActivity recorder = (VideoRecordActivity) AppDriver.follow(work);
        AppDriver.view(recorder, "btn_finish").performClick();
        assertEquals("还没有录制视频", ShadowToast.getTextOfLatestToast());
        // the camera is a device: the recorder reports a clip saved from it
        File clip = UploadTasksTest.photo("clip.mp4");
        recorder.onRecordFinished(new VideoItem(clip.getPath()));
        returnResult(work, record, recorder);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.view(work, "view_resource").isShown(), 5000));
        // the clip joins the media store, dated in seconds as the store's readers expect, and the scanner is told its file
        long added = inserted.getAsLong(MediaStore.Video.Media.DATE_ADDED);
        assertTrue("DATE_ADDED " + added + " is not in seconds", Math.abs(added - System.currentTimeMillis() / 1000) < 60);
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(Uri.fromFile(clip), scan.getData());
    }

    /** Hands the finished page's result back to the page that started it, as the system does. */
    /** The form's image button, "from the album": the gallery shows these many photos, and all are picked. */
    private static void pickAllFromGallery(Activity form, int count) {
        AppDriver.view(form, "tool_bar_image").performClick();
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Intent pick = Shadows.shadowOf(form).peekNextStartedActivity();
        Activity gallery = AppDriver.follow(form);
        GridView grid = (GridView) AppDriver.view(gallery, "grid_photo_select");
        assertEquals(count, grid.getAdapter().getCount());
        for (int i = 0; i < count; i++) grid.performItemClick(null, i, i);
        AppDriver.withText(gallery.getWindow().getDecorView(), "完成").performClick();
        returnResult(form, pick, gallery);
    }

    private static void returnResult(Activity caller, Intent request, Activity finished) {
        Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Puts the files in the system gallery (the media store) as the pickers read it. */
    static void gallery(String... paths) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                for (String path : paths) cursor.addRow(new Object[]{path});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                inserted = values;
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}

/*
 * Drives the app under Robolectric against the test server, from sign-in through the cloud album,
 * the photo browser, the video page and the completion form's picker. Each test launches and signs
 * in, then calls upload(), which reads the newest resource URL, starts an upload task and polls
 * newest() until a different URL heads the list. That URL is the one the tests later expect to
 * find in the browser's first photo or in the picker's result intent. newest() sends the list
 * message straight to the server as the given phone: the family list for the child when the phone
 * is PARENT, and the personal list otherwise.
 */
package com.belvilor.ryb.cloudalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.asynctask.UploadTasksTest;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.image.display.BasePhotoActivity;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.ability.cloud.CloudPageActivity;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionEditFragment;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionItem;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** My cloud album shows what I uploaded; a photo opens full screen; forms pick from it. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumTest {

    private static final String TEACHER = "13800000001";
    /**
     * Besides signing in, this phone switches newest() to the family list with the child's student
     * id, so the parent's uploads are read from the child's album.
     */
    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class. The server keeps its resources between tests, so upload()
        // compares against the previous newest URL rather than expecting an empty list.
        Server.ensureStarted();
    }

    /**
     * The newest photo heads the album; the browser shows it and saves it to the gallery.
     * A video of the video page opens in the player.
     */
    @Test
    public void myPhotoOpensFullScreenAndIsSavedToTheGallery() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        String url = upload(main, TEACHER);

        // Starting through ActivityStack records a started intent on the main page, which follow()
        // then builds and sets up.
        ActivityStack.getInstance().startActivity(CloudPageActivity.class);   // as the "Me" row (function 41) does
        CloudPageActivity cloud = (CloudPageActivity) AppDriver.follow(main);
        GridView grid = (GridView) AppDriver.view(cloud, "grid_view_sticky");
        // The album loads asynchronously; waitUntil idles the main looper while the reply comes
        // in.
        assertTrue(AppDriver.waitUntil(() -> grid.getAdapter().getCount() > 0, 10000));
        // Header rows report isEnabled false. If position 0 is a header, the loop stops at 1, the
        // first photo of the newest day.
        int first = 0;
        while (!grid.getAdapter().isEnabled(first)) first++;   // after the day's header row
        grid.performItemClick(null, first, 0);
        Activity browser = AppDriver.follow(cloud);
        // The newest photo sorts first, so the browser's first photo must be the one just
        // uploaded.
        assertEquals(url, ((BasePhotoActivity<?>) browser).getPhotos().get(0).getUrl());

        // The permission is granted before the save click, so saving reaches the file write.
        Shadows.shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppDriver.waitUntil(() -> !AppDriver.view(browser, "layout_progress").isShown(), 10000));   // downloaded
        AppDriver.view(browser, "iv_download").performClick();
        // The toast reads the prefix followed by the saved path, so removing the prefix leaves the
        // file path that is compared below.
        String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到", "");
        try (InputStream in = new URL(url).openStream()) {
            // The bytes saved to the gallery must match the bytes the server serves at that URL.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(saved).toPath()));
        }

        AppDriver.withText(cloud.getWindow().getDecorView(), "云视频").performClick();
        // The grid is looked up inside the current page's view because each page has a grid with
        // this id, and an activity-wide lookup could return the photo page's grid.
        GridView videos = (GridView) cloud.getCurrentPage().getView().findViewById(com.belvilor.ryb.R.id.grid_view_sticky);
        assertTrue(AppDriver.waitUntil(() -> videos.getAdapter().getCount() > 0, 10000));
        int video = 0;
        while (!videos.getAdapter().isEnabled(video)) video++;
        videos.performItemClick(null, video, 0);   // the seeded recording of the teacher
        // The player gets the clip's address in the "v_url" extra.
        assertTrue(AppDriver.follow(cloud).getIntent().getStringExtra("v_url").endsWith(".mp4"));
    }

    /** A parent adds a photo of the child's cloud album to a task completion through the "cloud" source. */
    @Test
    public void parentPicksAPhotoFromTheCloudAlbumIntoTheForm() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        String url = upload(main, PARENT);
        // The fragment is hosted by PlaceHolderActivity. The extra carries a new, empty
        // CompletionItem as a string.
        PlaceHolderActivity.startWithIntent(CompletionEditFragment.class,   // a new work, as the task page opens it
                new Intent().putExtra("x_anchor", new CompletionItem().toString()));
        Activity form = AppDriver.follow(main);
        ViewGroup add = (ViewGroup) AppDriver.view(form, "btn_res_add");
        add.getChildAt(1).performClick();   // the photo button of the add menu
        AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从云相册选择").performClick();
        // peek leaves the intent queued, so follow() still starts the picker. The same intent is
        // later handed to receiveResult as the request.
        Intent pick = Shadows.shadowOf(form).peekNextStartedActivity();
        Activity cloud = AppDriver.follow(form);
        GridView grid = (GridView) AppDriver.view(cloud, "grid_view_sticky");
        // A checkbox appears only once a photo cell has been bound, so this waits for the album to
        // load.
        assertTrue(AppDriver.waitUntil(() -> grid.findViewById(com.belvilor.ryb.R.id.check_photo_select) != null, 10000));
        // findViewById returns the first match in the grid, which is the cell of the newest photo.
        grid.findViewById(com.belvilor.ryb.R.id.check_photo_select).performClick();   // the newest: mine
        AppDriver.withText(cloud.getWindow().getDecorView(), "完成").performClick();

        Intent picked = Shadows.shadowOf(cloud).getResultIntent();
        // The picker returns a JSON array of resources in the "data" extra, and the first entry's
        // resUrl must be the uploaded photo.
        assertEquals(url, new JSONArray(picked.getStringExtra("data")).getJSONObject(0).getString("resUrl"));
        // Delivers the picker's result to the form, as the system would when the picker finishes.
        Shadows.shadowOf(form).receiveResult(pick, Shadows.shadowOf(cloud).getResultCode(), picked);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.view(form, "view_resource").isShown(), 5000));
    }

    /** Uploads a new photo as the signed-in user, on Wi-Fi; returns its address once it is in the user's cloud. */
    private static String upload(Activity main, String phone) throws Exception {
        UploadTasksTest.setWifi(true);
        // Can be null when the list is empty; the wait below then accepts any URL that appears.
        String old = newest(phone);
        EditableTask task = new EditableTask(409);
        task.addSubTask(new UploadTask(new ImageResource(UploadTasksTest.photo("cloud.jpg").getPath())));
        TaskManager.getInstance().startTask(task);
        AppDriver.follow(main);
        // A one-element array lets the lambda store the URL it read, because locals captured by a
        // lambda must be effectively final.
        String[] url = new String[1];
        // Finishes once the head of the list is a URL other than the one read before the upload.
        // For example, an old value of null with a new value "x" passes.
        assertTrue(AppDriver.waitUntil(() -> (url[0] = newest(phone)) != null && !url[0].equals(old), 15000));
        return url[0];
    }

    private static String newest(String phone) {
        try {
            // putOpt skips a null value, so the teacher's request carries resType alone.
            JSONObject body = new JSONObject().put("resType", 0).putOpt("studentId", PARENT.equals(phone) ? "s1001" : null);
            String key = PARENT.equals(phone) ? "MSG_RES_LIST_FAMILY" : "MSG_RES_LIST_PERSON";
            JSONArray list = Server.get().answer(key, body, phone).getJSONObject("MsgBody").getJSONArray("resList");
            // Index 0 is taken as the newest. An empty list yields null, which the wait in
            // upload() treats as not yet done.
            return list.length() > 0 ? list.getJSONObject(0).getString("resUrl") : null;
        } catch (Exception e) {
            // Wraps the checked JSON exceptions so the method can be called inside BooleanSupplier
            // lambdas.
            throw new IllegalStateException(e);
        }
    }
}

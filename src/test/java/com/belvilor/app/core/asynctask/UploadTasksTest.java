/*
 * Robolectric tests that drive the app against the test Server to check publish tasks. On Wi-Fi a
 * moment task uploads its photo and the server then lists the moment. Off Wi-Fi, tasks wait behind
 * a prompt and are deleted, continued and retried from the task list page. Helpers build moment
 * tasks the way the form does, write small JPEG files, find a task's row in the list, look up a
 * moment on the server by its text, and switch the shadow network type.
 */
package com.belvilor.app.core.asynctask;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.moment.MomentExtraInfo;
import com.belvilor.ryb.kindergarten.moment.MomentPostMessage;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/** Publish tasks upload their media in the background and are managed in the task list. */
@RunWith(RobolectricTestRunner.class)
public class UploadTasksTest {

    /**
     * Account used for sign-in and for the moment lookups on class c201.
     */
    private static final String TEACHER = "13800000005";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so server data persists across both tests; each test looks
        // moments up by a text the other does not post.
        Server.ensureStarted();
    }

    /** On Wi-Fi a moment task uploads its photo at once, then posts the moment with it. */
    @Test
    public void momentPhotoIsUploadedAndPostedInTheBackground() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        // Wi-Fi is set before startTask so the task uploads at once instead of prompting.
        setWifi(true);
        File photo = photo("moment.jpg");
        TaskManager.getInstance().startTask(moment("中一班的向日葵", photo));
        Activity detail = AppDriver.follow(main);

        // Polls the server until the moment appears, for up to 15 seconds.
        assertTrue(AppDriver.waitUntil(() -> moment("中一班的向日葵") != null, 15000));
        JSONObject res = moment("中一班的向日葵").getJSONArray("resList").getJSONObject(0);
        try (InputStream in = new URL(res.getString("resUrl")).openStream()) {
            byte[] jpeg = in.readAllBytes();   // the photo as uploaded (re-encoded by the app)
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the served bytes are an image and
            // not an error page.
            assertTrue(jpeg.length > 100 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        }
        TextView progress = (TextView) AppDriver.view(detail, "tv_progress");
        assertTrue(AppDriver.waitUntil(() -> progress.getText().toString().endsWith("成功"), 5000));
    }

    /** Off Wi-Fi new tasks wait (the task page asks first); the task list deletes, continues and retries them. */
    @Test
    public void waitingTasksAreContinuedRetriedAndDeleted() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), TEACHER);
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.jpg");
        // Deleted so the first continue fails; photo("later.jpg") later recreates it at the same
        // path for the retry.
        missing.delete();
        EditableTask toRetry = moment("中一班去秋游", missing);
        TaskManager.getInstance().startTask(toRetry);
        Activity detail = AppDriver.follow(main);
        ConfirmDialog notWifi = (ConfirmDialog) ShadowDialog.getLatestDialog();   // continue over mobile data?
        // Cancelling the prompt leaves the task waiting rather than sending it now.
        notWifi.findViewById(R.id.cancel).performClick();
        EditableTask toDelete = moment("中一班去郊游", photo("deleted.jpg"));
        TaskManager.getInstance().startTask(toDelete);
        Activity second = AppDriver.follow(detail);
        // Dismissing the second prompt leaves that task waiting too.
        ShadowDialog.getLatestDialog().dismiss();

        ActivityStack.getInstance().startActivity(AsyncTaskActivity.class);   // as the "Me" row (function 1002) does
        Activity list = AppDriver.follow(second);
        ListView rows = (ListView) AppDriver.view(list, "list_view");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(row(rows, toDelete), "已暂停") != null, 5000));
        // Clicking the row opens that task's page, where the delete button is.
        rows.performItemClick(null, position(rows, toDelete), 0);
        Activity page = AppDriver.follow(list);
        AppDriver.view(page, "btn_delete").performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        // Confirming the delete removes the task from TaskManager.
        assertNull(TaskManager.getInstance().findTaskById(toDelete.getId()));

        row(rows, toRetry).findViewById(R.id.btn_operate).performClick();   // continue: the photo is not there
        // Continuing with the photo missing ends in the failed state.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.withText(row(rows, toRetry), "上传失败") != null, 10000));
        photo("later.jpg");
        row(rows, toRetry).findViewById(R.id.btn_operate).performClick();   // retry
        // Success both posts the moment and drops the task's row from the list.
        assertTrue(AppDriver.waitUntil(() -> moment("中一班去秋游") != null && row(rows, toRetry) == null, 15000));
        // The deleted task never reached the server.
        assertNull(moment("中一班去郊游"));
    }

    /**
     * Matches adapter items by identity; returns -1 when the task is absent.
     */
    private static int position(ListView rows, EditableTask task) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == task) return i;
        }
        return -1;
    }

    /** The task's row as the list shows it, or null once the task has left the list. */
    private static View row(ListView rows, EditableTask task) {
        int i = position(rows, task);
        // getChildAt takes a visible index, so the first visible position is subtracted; an index
        // out of range gives null.
        return i < 0 ? null : rows.getChildAt(i - rows.getFirstVisiblePosition());
    }

    /** A moment task for the teacher's class, built as the moment form builds it. */
    static MomentPostMessage moment(String text, File photo) {
        MomentExtraInfo bean = new MomentExtraInfo();
        bean.setTitle(text);
        // nanoTime gives each built task its own id.
        bean.setTaskId(String.valueOf(System.nanoTime()));
        bean.setClasses(InfoManager.getInstance().getAccountInfo().getClassList());
        MomentPostMessage task = new MomentPostMessage();
        task.setBean(bean);
        task.addSubTask(new UploadTask(new ImageResource(photo.getPath())));
        return task;
    }

    /** The teacher's moment with the text, or null. */
    private static JSONObject moment(String text) {
        JSONArray list = Server.get().answer("MSG_CLASS_DYNAMIC_LIST", new JSONObject(Map.of("classId", "c201")), TEACHER)
                .optJSONObject("MsgBody").optJSONArray("dynamicList");
        // The null check lets a reply without dynamicList give null instead of throwing.
        for (int i = 0; list != null && i < list.length(); i++) {
            if (text.equals(list.optJSONObject(i).optString("dynDesc"))) return list.optJSONObject(i);
        }
        return null;
    }

    public static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap compressed as JPEG at quality 90 makes a small valid image; an
            // existing file is overwritten.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static void setWifi(boolean wifi) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        // Replaces the active network with a connected one of the chosen type.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}

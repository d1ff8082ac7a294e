/*
 * Builds a batch import task as the import page would: an upload sub-task for one photo, plus a
 * bean carrying the category code. It then starts the task through the TaskManager and polls
 * filed(), which scans the teacher's personal photo list for any entry with that category. The
 * test ends once the queue no longer reports a running task.
 */
package com.belvilor.ryb.kindergarten.ability.cloud;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.support.nursery.MomentClassify;
import com.belvilor.ryb.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/** A batch import, built as the import page builds it, uploads the photo and files it under its category. */
@RunWith(RobolectricTestRunner.class)
public class ResImportTest {

    private static final String TEACHER = "13800000005";

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void importedPhotoIsInTheCloudUnderItsCategory() throws Exception {
        // Signing in sets the teacher's session, so the upload and the list query run as the same
        // user.
        AppDriver.signIn(AppDriver.launch(), TEACHER);
        // on Wi-Fi, where new upload tasks start at once (elsewhere they wait in the task list)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is set as the active one before the task starts.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An 8 x 8 JPEG is written to the cache directory, so the upload has a real file to read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "import.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ResImportMessage task = new ResImportMessage();
        task.addSubTask(new UploadTask(new ImageResource(photo.getPath())));
        ResImportBean bean = new ResImportBean();
        // The category travels in the bean, and the server files the uploaded photo under it.
        bean.setClassify(MomentClassify.FESTIVAL.code());
        task.setBean(bean);
        TaskManager.getInstance().startTask(task);

        // Passes as soon as any resource in the list has the category, however many others there
        // are.
        assertTrue(AppDriver.waitUntil(() -> filed(MomentClassify.FESTIVAL.code()), 15000));
        // the one upload queue of the process is free again for later publishing
        assertTrue(AppDriver.waitUntil(() -> !TaskManager.getInstance().isInStatus(TaskStatus.RUNNING), 5000));
    }

    private static boolean filed(int classify) {
        try {
            JSONArray list = Server.get().answer("MSG_RES_LIST_PERSON", new JSONObject().put("resType", 0), TEACHER)
                    .getJSONObject("MsgBody").getJSONArray("resList");
            for (int i = 0; i < list.length(); i++) {
                // optInt yields -1 when "classify" is absent, and no category code checked here is
                // -1.
                if (list.getJSONObject(i).optInt("classify", -1) == classify) return true;
            }
            return false;
        } catch (Exception e) {
            // Wraps the checked JSON exceptions so filed() can be used inside the waitUntil
            // lambda.
            throw new IllegalStateException(e);
        }
    }
}

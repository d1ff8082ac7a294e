/*
 * Runs the face import page end to end against the in-process server. The test signs in as the
 * parent and seeds two stored photos plus a face-info notification for one child. It then opens
 * the child's info page and follows to the face page, deletes the second slot and finishes. Last,
 * it reads the child's face list back from the server. Each screen is reached by following from
 * the one before, so the steps only work in this order. query() asks the server directly, so the
 * final check sees whatever the finish step stored.
 */
package com.belvilor.ryb.kindergarten.b.faceimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.individual.ui.StudentInfoFragment;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

/** The face import page loads the child's face photos; finishing after deleting one keeps the others. */
@RunWith(RobolectricTestRunner.class)
public class FaceImportTest {

    /**
     * Used both to sign in and as the sender of every seeded server message, so the seeded face
     * list is tied to the signed-in account.
     */
    private static final String PARENT = "13800000004";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the class's tests; the server and its store are shared by every test
        // that calls it.
        Server.ensureStarted();
    }

    @Test
    public void reimportKeepsTheRemainingPhotos() throws Exception {
        Activity main = AppDriver.signIn(AppDriver.launch(), PARENT);
        // two photos uploaded at an earlier import
        Store.Table resources = Server.get().getStore().table("resources", "resId");
        JSONArray earlier = new JSONArray();
        // Each id gets a resource row and a list entry whose resSeq is its 1-based position.
        // earlier.length() is read before the put, so rL1a gets 1 and rL1b gets 2.
        for (String id : new String[]{"rL1a", "rL1b"}) {
            resources.put(new JSONObject().put("resId", id).put("resType", 0).put("resUrl", "http://localhost/" + id + ".jpg"));
            earlier.put(new JSONObject().put("resId", id).put("resSeq", earlier.length() + 1));
        }
        Server.get().answer("MSG_FACE_INFO_NOTIFY", new JSONObject().put("studentId", "s1001").put("resList", earlier), PARENT);

        // The permissions are granted on the application shadow before the info page is started,
        // because the face page is reached only after this.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlaceHolderActivity.startWithIntent(StudentInfoFragment.class, new Intent().putExtra("extra_stu_id", "s1001"));
        Activity info = AppDriver.follow(main);
        AppDriver.view(info, "layout_identify").performClick();
        Activity faces = AppDriver.follow(info);
        TextView indicator = (TextView) AppDriver.view(faces, "snap_indicator");
        // The 2 matches the two seeded photos. The wait allows up to 10 s for the page to load
        // them.
        assertTrue(AppDriver.waitUntil(() -> "2/3".contentEquals(indicator.getText()), 10000));

        RecyclerView slots = (RecyclerView) AppDriver.view(faces, "face_list_view");
        // Child index 1 is the second slot, which by resSeq holds rL1b, so rL1a is the photo
        // expected to remain.
        slots.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        AppDriver.view(faces, "btn_finish").performClick();

        // The server is polled until the list has one entry, because finishing updates it
        // asynchronously.
        assertTrue(AppDriver.waitUntil(() -> query().length() == 1, 10000));
        assertEquals("rL1a", query().getJSONObject(0).getString("resId"));
    }

    /**
     * Asks the server for the same student as the parent and takes MsgBody.resList from the
     * answer. The opt getters give null for an absent key instead of throwing.
     */
    private static JSONArray query() {
        JSONObject body = new JSONObject(Collections.singletonMap("studentId", "s1001"));
        return Server.get().answer("MSG_FACE_INFO_QUERY", body, PARENT).optJSONObject("MsgBody").optJSONArray("resList");
    }
}

/*
 * Checks the confirmation dialog for a face-detect growth record. The record is written into the
 * store with verifyStatus 0 and two photos that carry face ids. The parent then opens it from the
 * timeline, and the test waits for PhotoIdentifyDialog. It answers yes for the first photo and no
 * for the second, checking that the finish button stays hidden until both have an answer. It then
 * polls the row returned by put until the record counts as confirmed with only the kept photo.
 */
package com.belvilor.ryb.kindergarten.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.belvilor.ryb.kindergarten.AppDriver;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growrecord.PhotoIdentifyDialog;
import com.belvilor.ryb.server.Server;
import com.belvilor.ryb.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opening a face-detect record that awaits confirmation asks about each photo (完成 shows once all have an answer); only the kept ones stay. */
@RunWith(RobolectricTestRunner.class)
public class PhotoIdentifyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.ensureStarted();
    }

    @Test
    public void confirmingKeepsTheChosenPhotos() throws Exception {
        // what face recognition writes for a moment's photos: a function-61 record awaiting the family's confirmation
        Store.Table records = Server.get().getStore().table("growRecords", "growRecordId");
        // The row returned by put is kept, and the final checks read verifyStatus and resList from
        // it.
        JSONObject record = records.put(new JSONObject().put("growRecordId", Server.get().getStore().newId("g"))
                .put("functionId", 61).put("growRecordDesc", "运动会上的小明").put("userId", "u10000011")
                .put("recordTime", "2024-05-21 09:00:00").put("verifyStatus", 0)
                .put("s", new JSONArray().put(new JSONObject().put("studentId", "s1001")))
                .put("resList", new JSONArray().put(photo("rE5a")).put(photo("rE5b"))));
        StudentGrowthTest.openRecord(StudentGrowthTest.openTimeline(AppDriver.signIn(AppDriver.launch(),
                StudentGrowthTest.PARENT)), "运动会上的小明");
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PhotoIdentifyDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View finish = dialog.findViewById(R.id.btn_finish);
        assertEquals(View.GONE, finish.getVisibility());   // every photo needs an answer first
        // Answers the first photo, rE5a. With one of two answered, finish must still be gone.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.GONE, finish.getVisibility());
        dialog.findViewById(R.id.btn_no).performClick();
        // The second answer, no, makes finish visible.
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();

        // The write happens after the dialog closes, so the row is polled for up to 10 s.
        assertTrue(AppDriver.waitUntil(() -> record.optInt("verifyStatus") == 1, 10000));
        // Only the photo answered yes remains.
        assertEquals(1, record.getJSONArray("resList").length());
        assertEquals("rE5a", record.getJSONArray("resList").getJSONObject(0).getString("resId"));
    }

    /**
     * Builds a resource whose faceId is the id prefixed with f, so rE5a gets frE5a.
     */
    private static JSONObject photo(String id) throws Exception {
        return new JSONObject().put("resId", id).put("resType", 0).put("resUrl", "http://localhost/" + id + ".jpg")
                .put("faceId", "f" + id);
    }
}
